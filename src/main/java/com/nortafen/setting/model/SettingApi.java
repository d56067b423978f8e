/*
 * Builds Volley requests for the member settings screens: reading and updating member info,
 * sending feedback, and listing all cities and the regions of one city. Each factory method
 * returns the built request. Each parser decodes the body with the charset named in the response
 * headers, falling back to UTF-8. It turns the body into model objects or a JSONObject and
 * attaches cache headers taken from the response. Decoding or JSON failures become a ParseError
 * result instead of an exception. The member, city and region reads send no body, while update and
 * feedback pass the given map as the request body.
 */
package com.nortafen.setting.model;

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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingApi {
    /**
     * GET of the member profile, authenticated by sending the given token as a "token" header; the
     * parsed Member goes to the listener handed to JsonBodyRequest.
     */
    public static Request getMemberInfo(ResponseListener<Member> listener, final String token) {
        RequestHelper.getRequestQueue();
        JsonBodyRequest request = new JsonBodyRequest(Request.Method.GET,
                "https://api.service.example/ares/member_info",
                null, listener) {
            @Override
            protected Response<Member> parseNetworkResponse(NetworkResponse response) {
                Response<Member> result;
                try {
                    // parseCharset takes the charset from Content-Type and uses utf-8 only when
                    // none is given; an unknown charset name throws UnsupportedEncodingException,
                    // caught below.
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                    JSONObject body = new JSONObject(json);

                    // Every key is read with getInt or getString, which throw when the key is
                    // absent, so one missing field turns the whole response into a ParseError
                    // rather than a partly filled Member.
                    Member member = new Member();
                    member.memberId = body.getInt("member_id");
                    member.name = body.getString("name");
                    member.nickname = body.getString("nickname");
                    // Only the exact string "1" counts as editable; "0", "true" or an empty string
                    // all give false. The same rule sets epaper below.
                    member.nicknameEditable = "1".equals(body.getString("nickname_edit"));
                    member.birthday = body.getString("birthday");
                    member.mobile = body.getString("mobilephone");
                    member.city = body.getString("city");
                    member.address = body.getString("address");
                    member.sex = body.getString("sex");
                    member.career = body.getString("job");
                    member.marriage = body.getString("marry");
                    member.child = body.getString("child");
                    member.epaper = "1".equals(body.getString("epaper"));

                    // Cache headers from the response decide how long Volley may reuse this entry.
                    result = Response.success(member, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                } catch (JSONException e) {
                    result = Response.error(new ParseError(e));
                }
                return result;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The token is captured from the factory argument; this map replaces Volley's
                // default empty header map.
                params.put("token", token);
                return params;
            }
        };
        return request;
    }

    /**
     * POSTs the payload map, wrapped as a JSONObject, as the body and forwards Volley's success
     * and error callbacks to the single ResponseListener, so both outcomes reach the same object.
     */
    public static Request sendFeedback(Map payload, final String token, final ResponseListener listener) {
        RequestHelper.getRequestQueue();
        final Request request = new JsonObjectRequest(Request.Method.POST,
                "https://api.service.example/ares/user/feedback",
                new JSONObject(payload),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorResponse(error);
                    }
                }) {

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> result;
                try {
                    String json = new String(
                            response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    // The reply is passed on as a raw JSONObject; no fields are checked.
                    result = Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    result = Response.error(new ParseError(je));
                }
                return result;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                return params;
            }
        };

        return request;
    }

    /**
     * GET of all cities, parsed from the array under "item" into City objects.
     */
    public static Request getCityList(ResponseListener<ArrayList<City>> listener) {
        RequestHelper.getRequestQueue();
        JsonBodyRequest request = new JsonBodyRequest(Request.Method.GET,
                "https://api.service.example/ares/city",
                null, listener) {
            @Override
            protected Response<ArrayList<City>> parseNetworkResponse(NetworkResponse response) {
                Response<ArrayList<City>> result;
                try {
                    String json = new String(
                            response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                    JSONObject obj = new JSONObject(json);

                    ArrayList<City> list = new ArrayList<City>();
                    // A missing "item" key or a value that is not an array throws here and fails
                    // the whole response, unlike a bad entry inside the array.
                    JSONArray array = obj.getJSONArray("item");
                    if (array.length() != 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            // A city missing id or name is logged and skipped while the rest are
                            // kept: for [{"id":1,"name":"A"},{"id":2}] the list holds one City. An
                            // element that is not an object fails earlier, in getJSONObject, and
                            // aborts the whole parse.
                            try {
                                City city = new City();
                                city.id = item.getInt("id");
                                city.name = item.getString("name");
                                list.add(city);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // An empty array still succeeds, with an empty list.
                    result = Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                } catch (JSONException e) {
                    result = Response.error(new ParseError(e));
                }
                return result;
            }
        };
        return request;
    }

    /**
     * GET of the regions of one city; the id is appended to the path, so cityId 5 requests
     * .../region/5. Parsing matches getCityList, but every region field is kept as a string, the
     * ids included.
     */
    public static Request getRegionList(int cityId, ResponseListener<ArrayList<RegionVO>> listener) {
        RequestHelper.getRequestQueue();
        JsonBodyRequest request = new JsonBodyRequest(Request.Method.GET,
                "https://api.service.example/ares/region/" + cityId,
                null, listener) {
            @Override
            protected Response<ArrayList<RegionVO>> parseNetworkResponse(NetworkResponse response) {
                Response<ArrayList<RegionVO>> result;
                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                    JSONObject obj = new JSONObject(json);

                    ArrayList<RegionVO> list = new ArrayList<RegionVO>();
                    JSONArray array = obj.getJSONArray("item");
                    if (array.length() != 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            // Each entry needs all four keys; an entry missing any of them, say
                            // zip, is logged and left out.
                            try {
                                RegionVO region = new RegionVO();
                                region.id = item.getString("id");
                                region.cityId = item.getString("city_id");
                                region.name = item.getString("name");
                                region.zip = item.getString("zip");
                                list.add(region);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    result = Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                } catch (JSONException e) {
                    result = Response.error(new ParseError(e));
                }
                return result;
            }
        };
        return request;
    }

    /**
     * PUT of changed member fields. Unlike the other member calls it takes its headers from
     * MainApplication's auth parameters instead of a token argument. It also rewrites errors so
     * that the server's reply body reaches the listener.
     */
    public static Request updateMemberInfo(Map payload, ResponseListener<JSONObject> listener) {
        RequestHelper.getRequestQueue();
        final Request request = new JsonBodyRequest(Request.Method.PUT,
                "https://api.service.example/ares/member_info",
                payload, listener) {

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> result;
                try {
                    String json = new String(
                            response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    result = Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    result = Response.error(new ParseError(je));
                }
                return result;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // Only when the server replied with a body, the error becomes a new VolleyError
                // whose message is that body, decoded with the platform default charset. The new
                // error carries no networkResponse, so the status code is no longer on it; errors
                // without a body pass through unchanged.
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                }
                return volleyError;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The map comes straight from MainApplication; nothing is added here.
                return MainApplication.instance.getAuthParams();
            }
        };

        return request;
    }
}
