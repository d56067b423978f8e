/*
 * Builds two Volley GET requests and parses each response into a plain Java list. The event-list
 * request reads the "item" array into ShakeEvent objects and sends the given token as its only
 * header. The session request appends member_id and event to the given path. It returns a
 * four-element list of quest URL, message, session string and raw Set-Cookie header, and takes its
 * headers from the application's auth parameters. Both call RequestHelper.prepare() before
 * building the request. Both also turn encoding or JSON failures into a ParseError response
 * instead of throwing.
 */
package com.nortafen.user.shake.model;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.nortafen.MainApplication;
import com.nortafen.network.JsonBodyRequest;
import com.nortafen.network.RequestHelper;
import com.nortafen.network.ResponseListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionRequest {

    /**
     * Each element of "item" must carry every key read below, because getInt and getString throw
     * on a missing or mistyped key, and that one entry then fails the whole list as a ParseError.
     */
    public static Request newEventListRequest(ResponseListener<ArrayList<ShakeEvent>> listener, final String token) {
        RequestHelper.prepare();
        return new JsonBodyRequest(
                Request.Method.GET,
                "https://api.example/ares/mission_special/3",
                null,
                listener) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    // The charset comes from the Content-Type header and falls back to UTF-8 when
                    // the header names none.
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONObject responseJson = new JSONObject(jsonString);
                    JSONArray array = responseJson.optJSONArray("item");

                    ArrayList<ShakeEvent> obtainInfoList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        // A new ShakeEvent already owns its own EventContent, so the content loop
                        // below writes into that object in place.
                        ShakeEvent info = new ShakeEvent();

                        info.getContent();
                        info.id = object.getInt("id");
                        info.missionName = object.getString("mission_name");
                        info.limit = object.getInt("limit");
                        info.gscore = object.getInt("gscore");
                        info.action = object.getString("action");
                        info.type = object.getInt("type");
                        info.subType = object.getInt("sub_type");
                        info.times = object.getInt("times");

                        // the last entry of "content" wins
                        JSONArray contentJsonArray = object.getJSONArray("content");
                        // An empty content array leaves all four EventContent fields null. A
                        // missing key in any entry fails the parse, even in an entry that a later
                        // one would overwrite.
                        for(int j = 0; j < contentJsonArray.length() ; j++){
                            JSONObject jsonObject = contentJsonArray.getJSONObject(j);
                            info.content.describe = jsonObject.getString("desc");
                            info.content.picUrl = jsonObject.getString("pic");
                            info.content.actionBtn = jsonObject.getString("action_btn");
                            info.content.shareUrl = jsonObject.getString("share_url");
                        }


                        obtainInfoList.add(info);
                    }

                    // Cache headers are parsed from this response so that Volley's normal caching
                    // applies to the parsed list.
                    return Response.success(
                            obtainInfoList,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }

            // The header map holds just one entry, the token under the name "token".
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                return params;
            }
        };
    }

    /**
     * The query string is built by plain concatenation, so path must not already contain a '?'. On
     * success the result is an ArrayList<String> ordered quest URL, message, session, cookie.
     */
    public static Request newSessionRequest(String path, int member_id, int event, ResponseListener listener) {
        RequestHelper.prepare();

        return new JsonBodyRequest(
                Request.Method.GET,
                path + "?member_id=" + member_id + "&event=" + event,
                null,
                listener) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    // Map.get returns null when the response sets no cookie, and that null is then
                    // stored as the fourth list element.
                    String cookie = response.headers.get("Set-Cookie"); //取得cookie
                    // No default charset is passed here, unlike the event list, so Volley's own
                    // default applies when the header names none.
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    JSONObject responseJson = new JSONObject(jsonString);

                    // optString gives an empty string instead of throwing when quest_url or
                    // message is absent.
                    String questUrl = responseJson.optString("quest_url");
                    String message = responseJson.optString("message");

                    // cut the PHPSESSID part out of the joined header values
                    String obtainSession = String.valueOf(response.headers.values());

                    int startPosition = obtainSession.indexOf("PHPSESSID");
                    int endPosition = obtainSession.indexOf("; path");
                    Log.e("TestSession", "error is : " + startPosition + "::" +endPosition);
                    String session = obtainSession.substring(startPosition,endPosition);

                    // The list is positional: quest URL at 0, message at 1, session at 2 and
                    // cookie at 3, so a consumer must index it in that order.
                    ArrayList<String> result = new ArrayList<>();
                    result.add(questUrl);
                    result.add(message);
                    result.add(session);
                    result.add(cookie);

                    return Response.success(
                           result,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }

            // An error whose response has a body is rewrapped as a base VolleyError around that
            // response, which replaces any error subclass but keeps the response reachable. An
            // error without a body passes through unchanged.
            @Override
            protected VolleyError parseNetworkError(VolleyError te) {
                if (te.networkResponse != null && te.networkResponse.data != null) {
                    return new VolleyError(te.networkResponse);
                }
                return te;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley reads the headers when it sends the request, so the auth parameters
                // current at that moment are used.
                return MainApplication.instance.getAuthParams();
            }
        };
    }

}
