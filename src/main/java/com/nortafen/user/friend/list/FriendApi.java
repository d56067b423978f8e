/*
 * Builds, without sending, the Volley requests for one page of the following list and one page of
 * the follower list; the caller must add the returned Request to a queue. Both are authenticated
 * GETs. Their anonymous JsonBodyRequest decodes the body with the charset from the response
 * headers (UTF-8 if none), parses it as JSON and hands it to parseFriendPage, so both lists
 * produce the same FriendPage shape. Any decoding or JSON failure becomes a Volley ParseError
 * instead of a FriendPage.
 */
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
import com.nortafen.user.feed.model.FriendItem;
import com.nortafen.user.feed.model.FriendPage;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests for the following and follower lists. Both parse into the same FriendPage.
 */
public class FriendApi {

    /**
     * 我追蹤的人
     */
    public static Request getFriendList(int page, ResponseListener<FriendPage> listener) {
        RequestHelper.prepare();
        // The page number is the last path segment, so page 2 ends the path in friend_list/2.
        String url = "https://api.shop.example/ares/friend/friend_list/" + page;
        // A Volley GET, sent with no body.
        return new JsonBodyRequest(Request.Method.GET, url, null, listener) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONObject json = new JSONObject(jsonStr);
                    FriendPage page = parseFriendPage(json);
                    // The response's cache headers are passed on with the result, so Volley's
                    // caching follows what the server sent.
                    return Response.success(page, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The request headers are exactly the map returned by getAuthParams, read each
                // time Volley asks for headers.
                return MainApplication.instance.getAuthParams();
            }
        };
    }

    /**
     * 追蹤我的人
     */
    public static Request getFansList(int page, ResponseListener<FriendPage> listener) {
        RequestHelper.prepare();
        // Same request as getFriendList except for the path; parsing and headers are identical.
        String url = "https://api.shop.example/ares/friend/fans_list/" + page;
        return new JsonBodyRequest(Request.Method.GET, url, null, listener) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONObject json = new JSONObject(jsonStr);
                    FriendPage page = parseFriendPage(json);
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
     * This maps friend JSON onto FriendItem. Missing numbers read as 0. The "item" array and each
     * "identity" array are expected to be present.
     */
    private static FriendPage parseFriendPage(JSONObject json) {
        // Fills one FriendPage: total, page and total_page (stored as lastPage) come from the top
        // level, and each element of item becomes one FriendItem in array order.
        FriendPage page = new FriendPage();
        page.total = json.optInt("total");
        page.page = json.optInt("page");
        page.lastPage = json.optInt("total_page");
        JSONArray list = json.optJSONArray("item");
        for (int i = 0; i < list.length(); i++) {
            JSONObject data = list.optJSONObject(i);
            FriendItem item = new FriendItem();
            // The member id is kept as a string.
            item.memberId = data.optString("member_id");
            item.nickname = data.optString("nickname");
            item.avatar = data.optString("avatar");
            item.level = data.optInt("level");
            item.unreadCount = data.optInt("notification");
            // Identity codes are appended in the order the server lists them; the list adapter
            // reads only the first one.
            JSONArray identityArray = data.optJSONArray("identity");
            for (int j = 0; j < identityArray.length(); j++) {
                int identity = identityArray.optInt(j);
                item.identities.add(identity);
            }

            page.items.add(item);
        }
        return page;
    }
}
