package com.nortafen.user.friend.list;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.nortafen.MainApplication;
import com.nortafen.network.JsonBodyRequest;
import com.nortafen.network.RequestHelper;
import com.nortafen.network.ResponseListener;
import com.nortafen.user.feed.model.FeedItem;
import com.nortafen.user.feed.model.FeedPage;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests for the following and follower lists. Both parse into the same FeedPage.
 */
public class FriendApi {

    /**
     * 我追蹤的人
     */
    public static Request getFriendList(int memberId, ResponseListener<FeedPage> listener) {
        // prepare runs before each request is built.
        RequestHelper.prepare();
        String url = "https://api.shop.example/ares/friend/friend_list/" + memberId;
        // Method 0 is a Volley GET, sent with no body.
        return new JsonBodyRequest(0, url, null, listener) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    // The charset comes from the Content-Type header and falls back to utf-8. Bad
                    // encoding or bad JSON becomes a ParseError.
                    String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONObject json = new JSONObject(jsonStr);
                    FeedPage page = parseFriendPage(json);
                    return Response.success(page, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The auth params are sent as headers on every request.
                return MainApplication.instance.getAuthParams();
            }
        };
    }

    /**
     * 追蹤我的人
     */
    public static Request getFansList(int memberId, ResponseListener<FeedPage> listener) {
        RequestHelper.prepare();
        String url = "https://api.shop.example/ares/friend/fans_list/" + memberId;
        return new JsonBodyRequest(0, url, null, listener) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONObject json = new JSONObject(jsonStr);
                    FeedPage page = parseFriendPage(json);
                    return Response.success(page, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return MainApplication.instance.getAuthParams();
            }
        };
    }

    /**
     * This maps friend JSON onto FeedItem. Missing numbers read as 0. The "item" array and each
     * "identity" array are expected to be present.
     */
    private static FeedPage parseFriendPage(JSONObject json) {
        FeedPage page = new FeedPage();
        page.total = json.optInt("total");
        page.page = json.optInt("page");
        page.lastPage = json.optInt("total_page");
        JSONArray list = json.optJSONArray("item");
        for (int i = 0; i < list.length(); i++) {
            JSONObject data = list.optJSONObject(i);
            FeedItem item = new FeedItem();
            // The member id is kept as a string in title.
            item.title = data.optString("member_id");
            item.author = data.optString("nickname");
            item.imageUrl = data.optString("avatar");
            item.likeCount = data.optInt("level"); // NOTE: likeCount represent user level in FriendPage
            item.commentCount = data.optInt("notification"); // NOTE: commentCount represent unread message number
            JSONArray tagArray = data.optJSONArray("identity");
            for (int j = 0; j < tagArray.length(); j++) {
                int tagId = tagArray.optInt(j);
                item.tagIds.add(tagId);
            }

            page.items.add(item);
        }
        return page;
    }
}
