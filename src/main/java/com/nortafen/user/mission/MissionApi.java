/*
 * Builds Volley requests for today's missions, the daily sign-in and the score history. Each
 * factory calls RequestHelper.prepare and returns a request whose headers come from
 * MainApplication.getAuthParams, and the caller adds that request to a queue. The two GET requests
 * turn the response body into MissionItem or HistoryDay lists inside parseNetworkResponse. An
 * encoding or JSON failure there becomes a ParseError delivered as an error instead of a result.
 * signIn passes the raw JSON object through to the listener.
 */
package com.nortafen.user.mission;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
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

public class MissionApi {
    private static final String API_HOST = "https://api.example";

    public static Request fetchTodayMissions(final ResponseListener<ArrayList<MissionItem>> listener){
        RequestHelper.prepare();

        String url = API_HOST+"/ares/mission_today";
        return new JsonBodyRequest(JsonBodyRequest.Method.GET, url,
                null, listener) {
            @Override
            protected Response<ArrayList<MissionItem>> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes the body with the charset named in the response headers, and uses
                    // UTF-8 when the headers name none.
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONObject jsonObj = new JSONObject(json);
                    ArrayList<MissionItem> items = new ArrayList<MissionItem>();
                    // Expects the day's missions as an array under the "item" key of the top-level
                    // object.
                    JSONArray itemsArray = jsonObj.optJSONArray("item");
                    for (int i = 0; i < itemsArray.length(); i++) {
                        // getJSONObject throws JSONException for an element that is not an object,
                        // which fails the whole response as a ParseError.
                        JSONObject itemObj = itemsArray.getJSONObject(i);
                        MissionItem item = new MissionItem();
                        // The opt getters fill defaults for missing fields, so an item with some
                        // keys absent still parses instead of failing.
                        item.missionId = itemObj.optInt("id");
                        item.limit = itemObj.optInt("limit");
                        item.missionName = itemObj.optString("mission_name");
                        item.action = itemObj.optString("action");
                        item.gscore = itemObj.optInt("gscore");
                        item.times = itemObj.optInt("times");
                        item.type = itemObj.optInt("type");
                        items.add(item);
                    }
                    // parseCacheHeaders lets Volley cache this list according to the response's
                    // cache headers.
                    return Response.success(items, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Read again each time the request builds its headers, so the headers reflect the
                // auth state at send time.
                return MainApplication.instance.getAuthParams();
            }
        };
    }

    public static Request signIn(final ResponseListener<JSONObject> listener){
        RequestHelper.prepare();

        String url = API_HOST+"/ares/sign";
        // A POST with no body. Both outcomes are forwarded to the one ResponseListener, so the
        // caller reads the sign-in result from the raw JSON.
        return new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return MainApplication.instance.getAuthParams();
            }
        };
    }

    public static Request fetchGScoreHistory(final ResponseListener<ArrayList<HistoryDay>> listener){
        RequestHelper.prepare();

        String url = API_HOST+"/ares/gscore_history";
        return new JsonBodyRequest(JsonBodyRequest.Method.GET, url,
                null, listener) {
            @Override
            protected Response<ArrayList<HistoryDay>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONObject jsonObj = new JSONObject(json);
                    ArrayList<HistoryDay> items = new ArrayList<HistoryDay>();
                    // Each element of the top-level "item" array is one day.
                    JSONArray itemsArray = jsonObj.optJSONArray("item");
                    for (int i=0; i<itemsArray.length(); i++){
                        JSONObject itemObj = itemsArray.getJSONObject(i);
                        HistoryDay historyDay = new HistoryDay();
                        historyDay.date = itemObj.optString("date");
                        historyDay.total = itemObj.optInt("total");
                        // Each day nests its missions under its own "item" key. Only gscore and
                        // mission_name are read, so the other MissionItem fields keep their
                        // defaults.
                        JSONArray missionArray = itemObj.optJSONArray("item");
                        for (int j=0; j<missionArray.length(); j++) {
                            MissionItem item = new MissionItem();
                            JSONObject missionObj = missionArray.optJSONObject(j);
                            item.gscore = missionObj.optInt("gscore");
                            item.missionName = missionObj.optString("mission_name");
                            historyDay.missions.add(item);
                        }
                        // Days keep the server's order, and the adapter shows them in that order.
                        items.add(historyDay);
                    }
                    return Response.success(items, HttpHeaderParser.parseCacheHeaders(response));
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
}
