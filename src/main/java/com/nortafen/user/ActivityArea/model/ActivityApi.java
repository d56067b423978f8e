/*
 * Builds the three Volley requests for the activity area: the mission list for a group, one
 * event's detail, and the mission-completion post. Each call runs RequestHelper.prepare first,
 * sends the application's auth params as headers, decodes the body with the charset from the
 * response headers (UTF-8 when none is given) and turns it into the listener's type inside
 * parseNetworkResponse. Any JSON or encoding problem fails the whole request with a ParseError,
 * and a successful result carries cache metadata taken from the response headers. The caller must
 * add the returned request to a queue.
 */
package com.nortafen.user.ActivityArea.model;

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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityApi {
    /**
     * The group is appended to the path as given, so group "1,2" ends the path with /1,2. Each
     * element of the item array becomes one ActivityItem, kept in the same order.
     */
    public static Request getActivityItems(String activityGroup, ResponseListener<ArrayList<ActivityItem>> responseListener) {
        String url = "https://api.shop.example/ares/mission_special/" + activityGroup;
        RequestHelper.prepare();
        return new JsonBodyRequest(Request.Method.GET, url, null, responseListener) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                Response result;

                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONObject object = new JSONObject(json);

                    JSONArray array = object.optJSONArray("item");
                    ArrayList<ActivityItem> items = new ArrayList<>();

                    for(int i = 0; i < array.length(); i++){
                        JSONObject itemObject = array.getJSONObject(i);
                        ActivityItem item = new ActivityItem();

                        // id, mission_name, limit, gscore, action, type, times and content are
                        // required: a missing key throws JSONException and the whole list fails,
                        // not only this item.
                        item.id = itemObject.getInt("id");
                        item.missionName = itemObject.getString("mission_name");
                        item.limit = itemObject.getInt("limit");
                        item.gScore = itemObject.getInt("gscore");
                        item.action = itemObject.getString("action");
                        item.type = itemObject.getInt("type");
                        // A missing or null sub_type becomes -1 so the int field can mark its
                        // absence.
                        item.subType = itemObject.isNull("sub_type") ? -1 : itemObject.getInt("sub_type");
                        item.times = itemObject.getInt("times");

                        JSONArray contentArray = itemObject.getJSONArray("content");

                        // Writes go into the item's own preallocated content object; with an empty
                        // content array its four strings stay null.
                        ItemContent itemContent = item.content;

                        // Each entry overwrites the same content, so the last one is kept.
                        for (int j = 0; j < contentArray.length(); j++){
                            JSONObject contentObject = contentArray.getJSONObject(j);

                            // A missing or null desc, pic, action_btn or share_url is stored as an
                            // empty string.
                            itemContent.describe = contentObject.isNull("desc") ? "" : contentObject.getString("desc");
                            itemContent.picUrl = contentObject.isNull("pic") ? "" : contentObject.getString("pic");
                            itemContent.actionBtn = contentObject.isNull("action_btn") ? "" : contentObject.getString("action_btn");
                            itemContent.shareUrl = contentObject.isNull("share_url") ? "" : contentObject.getString("share_url");
                        }

                        items.add(item);
                    }

                    result = Response.success(items, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                } catch (JSONException e){
                    result = Response.error(new ParseError(e));
                }

                return result;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return MainApplication.instance.getAuthParams();
            }
        };
    }

    /**
     * The event id is appended to the events path, so id 42 ends it with /42. Text fields fall
     * back to an empty string when missing or null; is_enable is required, so a detail without it
     * fails as a ParseError.
     */
    public static Request getEventDetail(int eventId, ResponseListener<EventDetail> responseListener){
        String url = "https://api.shop.example/ares/events/" + eventId;
        RequestHelper.prepare();

        return new JsonBodyRequest(Request.Method.GET, url, null, responseListener){
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                Response result;
                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONObject object = new JSONObject(json);

                    EventDetail content = new EventDetail();
                    content.image = object.isNull("image") ? "" : object.getString("image");
                    content.text = object.isNull("text") ? "" : object.getString("text");
                    content.fb_text = object.isNull("fb_text") ? "" : object.getString("fb_text");
                    content.line_text = object.isNull("line_text") ? "" : object.getString("line_text");
                    content.share_url = object.isNull("share_url") ? "" : object.getString("share_url");
                    content.is_enable = object.getInt("is_enable");
                    content.message = object.isNull("message") ? "" : object.getString("message");

                    result = Response.success(content, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e){
                    result = Response.error(new ParseError(e));
                } catch (JSONException e){
                    result = Response.error(new ParseError(e));
                }

                return result;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return MainApplication.instance.getAuthParams();
            }
        };
    }

    /**
     * params becomes the POST body; DetailPresenter passes a single event_id entry. The reply is
     * returned as a raw JSONObject, leaving status_code and message to the caller.
     */
    public static Request postCompleteMission(Map params, ResponseListener<JSONObject> responseListener){
        String url = "https://api.shop.example/ares/mission_complete";
        RequestHelper.prepare();

        return new JsonBodyRequest(Request.Method.POST,
                url,
                params,
                responseListener){
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                Response result;

                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONObject object = new JSONObject(json);

                    result = Response.success(object, HttpHeaderParser.parseCacheHeaders(response));

                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                } catch (JSONException e) {
                    result = Response.error(new ParseError(e));
                }

                return result;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return MainApplication.instance.getAuthParams();
            }
        };
    }

}
