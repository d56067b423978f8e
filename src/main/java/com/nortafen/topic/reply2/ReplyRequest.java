/*
 * Builds a Volley POST that sends one reply as JSON, with auth headers from the application, and
 * relays the server's JSON answer or its error to the given listener.
 */
package com.nortafen.topic.reply2;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nortafen.MainApplication;
import com.nortafen.network.RequestHelper;
import com.nortafen.network.ResponseListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyRequest
{
    public static JsonObjectRequest createReplyRequest(ReplyBody body, final ResponseListener listener)
    {
        RequestHelper.prepare();
        // The body is built as a string first and then parsed back into a JSONObject for the
        // request.
        String jsonString = buildReplyJson(body);
        JSONObject json = null;
        try { json = new JSONObject(jsonString); } catch (JSONException e) { e.printStackTrace(); }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://apollo.reply.example/ares/reply", json, new Response.Listener<JSONObject>()
        {
            public void onResponse(JSONObject jsonObject)
            {
                jsonObject.toString();
                listener.onResponse(jsonObject);
            }
        },
                new Response.ErrorListener()
                {
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        listener.onErrorResponse(volleyError);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers are read from the application on each send, not when the request is
                // built.
                return MainApplication.instance.getAuthParams();
            }
        };
        // Timeout of 30 seconds with zero retries, so each send is attempted once.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));

        return request;
    }

    private static String buildReplyJson(ReplyBody r)
    {
        StringBuilder sb = new StringBuilder();
        // Fields are written in a fixed order. For example, articleId 5 and articleType t start
        // the text as {"article_id":5,"article_type":"t". Numbers go in raw, and articleType and
        // createDate go inside quotes without escaping.
        sb.append("{\"article_id\":");
        sb.append(r.articleId);
        sb.append(",\"article_type\":\"");
        sb.append(r.articleType);
        sb.append("\",\"parent_reply_id\":");
        sb.append(r.parentReplyId);
        sb.append(",\"from\":");
        sb.append(r.from);
        sb.append(",\"content\":");
        // user text is escaped so quotes or line breaks keep the JSON valid
        sb.append(JSONObject.quote(String.valueOf(r.content)));
        sb.append(",\"member_id\":");
        sb.append(r.memberId);
        sb.append(",\"nickname\":");
        // String.valueOf turns a null nickname, like a null content above, into the four-letter
        // text null before quoting.
        sb.append(JSONObject.quote(String.valueOf(r.nickname)));
        sb.append(",\"uid\":");
        sb.append(r.uid);
        sb.append(",\"show_identity\":");
        sb.append(r.showIdentity);
        sb.append(",\"create_date\":\"");
        sb.append(r.createDate);
        sb.append("\"}");

        return sb.toString();
    }
}
