/*
 * Builds the Volley requests for the account endpoints: normal and Facebook login, merged login,
 * registration, nickname check, password reset and profile fetch. Each factory calls
 * RequestHelper.prepare() first and returns the request without queuing it, so the caller must add
 * it to a request queue, as MainActivity does. Response bodies are decoded with the charset from
 * the response headers, falling back to UTF-8. Most factories turn an error body into a
 * VolleyError whose message is the raw body text. The login and register paths also record the
 * login type in MainApplication: 1 after success, 0 after certain failures.
 */
package com.nortafen.login.model;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nortafen.MainApplication;
import com.nortafen.main.MainActivity;
import com.nortafen.network.JsonBodyRequest;
import com.nortafen.network.RequestHelper;
import com.nortafen.network.ResponseCallback;
import com.nortafen.network.ResponseListener;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRequests {

    /**
     * Posts params as a JSON object and reports either a Profile or an error to the callback. The
     * error is a Map when the server's error body is JSON, otherwise it is the VolleyError itself.
     */
    public static Request loginNormal(final Map params, final ResponseCallback<Object> callback) {
        RequestHelper.prepare();
        Request request = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.app.example/ares/user/login/normal",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MainApplication.instance.setLoginType(1);
                        callback.onSuccess(parseProfile(response));
                        // Runs after callback.onSuccess, so the badge reflects any profile the
                        // callback stored. It reads MainActivity's static tab view, so that
                        // activity's tabs must already be set up.
                        MainActivity.refreshNotifyBadge();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The message here is the raw error body that parseNetworkError below put
                        // there. For a body {"status_code":1,"message":"bad"} the callback gets
                        // {status="1", message="bad"} and the login type is reset to 0; a
                        // status_code of 2 would leave the login type unchanged.
                        try {
                            if (error.getMessage() != null) {
                                Map<String, String> errorMessage = new HashMap<>();
                                JSONObject errorObject = new JSONObject(error.getMessage());
                                errorMessage.put("status", errorObject.optString("status_code"));
                                errorMessage.put("message", errorObject.optString("message"));
                                if (errorObject.optInt("status_code") == 0 || errorObject.optInt("status_code") == 1)
                                    MainApplication.instance.setLoginType(0);
                                callback.onError(errorMessage);
                            } else
                                callback.onError(error);
                        } catch (JSONException e) {
                            // A body that is not JSON, such as an HTML error page, lands here, and
                            // the unconverted VolleyError is passed on instead of a Map.
                            e.printStackTrace();
                            callback.onError(error);
                            Log.e("errorJSONException", error.toString());
                        }
                    }
                }) {

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError error) {
                // Replacing the error with one built from the body is what lets onErrorResponse
                // parse it; the new error has no networkResponse, so the status code is lost
                // downstream. A failure that has no response body keeps the original error and
                // reaches the else branch above if its message is null.
                if (error.networkResponse != null && error.networkResponse.data != null)
                    return new VolleyError(new String(error.networkResponse.data));
                else
                    return error;
            }
        };

        return request;
    }

    /**
     * Sends a GET with no body and the token in a "token" header. The Profile is parsed inside
     * parseNetworkResponse, so the listener receives a Profile rather than JSON.
     */
    public static Request fetchProfile(ResponseListener<Profile> listener, final String token) {
        RequestHelper.prepare();
        Request request = new JsonBodyRequest(
                Request.Method.GET,
                "https://api.app.example/ares/user/information",
                null,
                listener) {

            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(parseProfile(new JSONObject(jsonString)), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null)
                    return new VolleyError(new String(error.networkResponse.data));
                else
                    return error;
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
     * Copies fields in the order they are read. The first missing or mistyped key throws and stops
     * the copy, leaving that field and every later one as new Profile() left them, yet the partly
     * filled Profile is still returned, never null. For example, a response without "level" yields
     * a profile with only token, memberId, name and identity set.
     */
    private static Profile parseProfile(JSONObject jsonObject) {
        Profile profile = new Profile();
        JSONObject notificationObject;
        try {
            profile.token = jsonObject.getString("token");
            profile.memberId = jsonObject.getInt("member_id");
            profile.name = jsonObject.getString("name");
            profile.identity = jsonObject.getInt("identity");
            profile.level = jsonObject.getString("level");
            profile.gcoin = jsonObject.getString("gcoin");
            profile.gscore = jsonObject.getString("gscore");
            profile.seniority = jsonObject.getString("seniority");
            profile.phoneVerification = jsonObject.getString("phone_verification");
            profile.avatars = jsonObject.getString("avatars");
            profile.coverPhoto = jsonObject.getString("cover_photo");
            profile.percent = jsonObject.getString("percent");

            // The four unread counts sit in a nested "notification" object;
            // MainActivity.refreshNotifyBadge later parses each of these strings as an int.
            notificationObject = jsonObject.getJSONObject("notification");
            profile.messages = notificationObject.getString("messages");
            profile.friends = notificationObject.getString("friends");
            profile.topics = notificationObject.getString("topics");
            profile.hadReplies = notificationObject.getString("had_replies");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return profile;
    }

    /**
     * Posts params through JsonBodyRequest with a form-encoded Content-Type header. The listener
     * gets the response's "status" field as a string.
     */
    public static Request forgotPassword(final Map params, ResponseListener<String> listener) {
        RequestHelper.prepare();
        Request request = new JsonBodyRequest(
                Request.Method.POST,
                "https://api.app.example/ares/user/forgot",
                params,
                listener) {

            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONObject responseJSONObject = new JSONObject(jsonString);
                    // optString is used so that a missing status yields an empty string rather
                    // than a ParseError.
                    return Response.success(responseJSONObject.optString("status"), HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return Response.error(new ParseError(e));
                } catch (JsonParseException e) {
                    return Response.error(new ParseError(e));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError error) {

                // A 401 keeps the original error with its networkResponse, so the listener can
                // still read that status code; any other error with a body becomes a VolleyError
                // carrying the body text.
                if (error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.statusCode != 401)
                    return new VolleyError(new String(error.networkResponse.data));
                else
                    return error;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        return request;

    }

    /**
     * Posts {"nickname": nickName} and passes the server's "exist" field to the callback as a
     * string, empty when the field is missing. Errors reach the callback unchanged because
     * parseNetworkError is not overridden here, so networkResponse stays available.
     */
    public static Request checkNickname(String nickName, final ResponseCallback<Object> callback) {
        RequestHelper.prepare();
        Map params = new HashMap();
        params.put("nickname", nickName);
        Request request = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.app.example/ares/user/check/nickname",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(response.optString("exist"));
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                }) {

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };

        return request;
    }

    /**
     * Same shape as loginNormal, but any failure resets the login type to 0 and passes the
     * VolleyError on as is, since no parseNetworkError override converts the body. Success does
     * not refresh the badge here.
     */
    public static Request register(final Map params, final ResponseCallback<Object> callback) {
        RequestHelper.prepare();
        Request request = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.app.example/ares/user/register/normal",
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        MainApplication.instance.setLoginType(1);
                        callback.onSuccess(parseProfile(response));
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MainApplication.instance.setLoginType(0);
                        callback.onError(error);
                    }
                }) {

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };

        return request;
    }

    /**
     * The listener receives one of two types: a Profile for a 200 response, or an Integer status
     * code. That code is 406 by way of deliverError, or 401 for any other status that reaches
     * parsing, so a handler must check the type before casting.
     */
    public static Request loginFacebook(Map params, ResponseListener listener) {
        RequestHelper.prepare();
        Request request = new JsonBodyRequest(
                Request.Method.POST,
                "https://api.app.example/ares/user/login/fb",
                params,
                listener) {

            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                Response result;
                if (response.statusCode == 200) {
                    try {
                        String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        result = Response.success(parseProfile(new JSONObject(jsonString)), HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        result = Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        result = Response.error(new ParseError(je));
                    }
                } else if (response.statusCode == 406)
                    result = Response.success(406, HttpHeaderParser.parseCacheHeaders(response));
                else
                    result = Response.success(401, HttpHeaderParser.parseCacheHeaders(response));

                return result;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError error) {
                // A 406 is left as the original error so that deliverError below still finds
                // networkResponse and its status code. Converting it would leave networkResponse
                // null, and the 406 check would never match.
                if (error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.statusCode != 406)
                    return new VolleyError(new String(error.networkResponse.data));
                else
                    return error;
            }

            // Volley delivers a 406 as an error, never to parseNetworkResponse: it is delivered as the 406 result.
            @Override
            public void deliverError(VolleyError error) {
                // deliverResponse passes the Integer 406 on as a normal response rather than as an
                // error.
                if (error.networkResponse != null && error.networkResponse.statusCode == 406) deliverResponse(406);
                else super.deliverError(error);
            }
        };

        return request;
    }

    /**
     * Posts params to the merge endpoint and gives the listener a parsed Profile; error bodies
     * become the message of a new VolleyError, as in the other requests.
     */
    public static Request mergeLogin(Map params, ResponseListener<Profile> listener) {
        RequestHelper.prepare();
        Request request = new JsonBodyRequest(
                Request.Method.POST,
                "https://api.app.example/ares/user/login/merge",
                params,
                listener) {

            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(parseProfile(new JSONObject(jsonString)), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null)
                    return new VolleyError(new String(error.networkResponse.data));
                else
                    return error;
            }
        };

        return request;
    }
}
