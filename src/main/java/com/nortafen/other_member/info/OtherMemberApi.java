/*
 * Builds a Volley GET request for one member's profile by numeric id and turns the JSON reply into
 * a MemberInfo object. fetchOtherMember calls RequestHelper.prepare, then builds an anonymous
 * JsonBodyRequest and returns it to the caller. Its parseNetworkResponse decodes the body using
 * the charset named in the headers and parses it as a JSONObject. parseMemberInfo then copies the
 * fields into MemberInfo, and the result is cached according to the response's cache headers.
 * parseNetworkError replaces any error that carries a response body with a VolleyError whose
 * message is that body.
 */
package com.nortafen.other_member.info;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.nortafen.network.JsonBodyRequest;
import com.nortafen.network.RequestHelper;
import com.nortafen.network.ResponseListener;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherMemberApi {
    /**
     * The id is appended to the path in decimal, so 42 gives ".../other_member_info/42"; the
     * request body is null because this is a GET.
     */
    public static Request fetchOtherMember(final int memberId, ResponseListener listener) {
        RequestHelper.prepare();
        String url = "https://members.example/ares/other_member_info/" + memberId;
        Request request =
                new JsonBodyRequest(Request.Method.GET, url, null, listener) {
                    @Override
                    protected Response parseNetworkResponse(NetworkResponse response) {
                        Response result;
                        try {
                            // The charset comes from the Content-Type header, with "utf-8" used
                            // when the header names none.
                            String jsonString =
                                    new String(response.data,
                                            HttpHeaderParser.parseCharset(response.headers,"utf-8"));
                            result = Response.success(
                                    parseMemberInfo(new JSONObject(jsonString)),
                                    HttpHeaderParser.parseCacheHeaders(response));
                        } catch (UnsupportedEncodingException e) {
                            result = Response.error(new ParseError(e));
                        } catch (JSONException je) {
                            result = Response.error(new ParseError(je));
                        }
                        return result;
                    }

                    @Override
                    protected VolleyError parseNetworkError(VolleyError error) {
                        VolleyError newError = error;
                        // The message is replaced only when the server sent a body; the body is
                        // decoded with the platform default charset, and errors without a
                        // response, such as timeouts, pass through unchanged.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            newError = new VolleyError(new String(error.networkResponse.data));
                        }
                        return newError;
                    }
                };

        return  request;
    }

    /**
     * Each getter throws JSONException on a missing or wrongly typed key, and one catch wraps them
     * all, so parsing stops at the first bad key. Fields assigned before it keep their values and
     * later ones keep defaults. For example, if "level" is missing, memberId, nickname and
     * identity are set but level through avatars are not. The returned object is never null.
     */
    private static MemberInfo parseMemberInfo(JSONObject memberJson) {
        MemberInfo result = new MemberInfo();
        try {
            result.memberId = memberJson.getInt("member_id");
            result.nickname = memberJson.getString("nickname");
            result.identity = memberJson.getInt("identity");
            result.level = memberJson.getInt("level");
            result.seniority = memberJson.getInt("seniority");
            result.fan = memberJson.getInt("fan");
            result.tracking = memberJson.getInt("tracking");
            result.coverPhoto = memberJson.getString("cover_photo");
            result.avatars = memberJson.getString("avatars");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
