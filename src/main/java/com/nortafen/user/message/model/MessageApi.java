/*
 * Builds Volley requests for the user's message screens against one API host. The private list, a
 * single conversation, the official list and unread article replies are GET requests whose
 * parseNetworkResponse decodes the body as JSON into a value object, so the ResponseListener gets
 * typed data. Sending a private message is a POST with a JSON body, and its reply reaches the
 * listener as a raw JSONObject. Each method calls RequestHelper.prepare() before building its
 * request, and every request sends MainApplication.instance.getAuthParams() as its headers.
 */
package com.nortafen.user.message.model;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import com.nortafen.user.message.model.vo.ArticleReplySubVO;
import com.nortafen.user.message.model.vo.ArticleReplyVO;
import com.nortafen.user.message.model.vo.MessageThreadVO;
import com.nortafen.user.message.model.vo.OfficialMessageSubVO;
import com.nortafen.user.message.model.vo.OfficialMessageVO;
import com.nortafen.user.message.model.vo.PrivateMessageReplyVO;
import com.nortafen.user.message.model.vo.PrivateMessageSubVO;
import com.nortafen.user.message.model.vo.PrivateMessageVO;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state: each static method builds a fresh request, so calls do not depend on each other.
 */
public class MessageApi {

    /**
     * Fetches the private message list, with the page as the last path segment. Parsing happens on
     * Volley's worker thread inside parseNetworkResponse, so the listener receives a finished
     * PrivateMessageVO.
     */
    public static Request getPrivateMessages(int page, final ResponseListener<PrivateMessageVO> listener) {
        // Called first in every method, before the URL and the request are built; keep that order
        // when adding new calls.
        RequestHelper.prepare();

        // The page number is appended as text, e.g. page 2 gives .../board/list/2; no query string
        // is used.
        String url = "https://api.forum-host.example/ares/board/list/" + page;

        return new JsonBodyRequest(Request.Method.GET, url, null, listener) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes the body with the charset named in the Content-Type header, or UTF-8
                    // when the header names none; an unknown charset name raises
                    // UnsupportedEncodingException, caught below.
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONObject jsonResponse = new JSONObject(jsonString);

                    PrivateMessageVO privateMessageVO = new PrivateMessageVO();
                    // The opt getters do not throw for a missing key: optString gives an empty
                    // string and optInt gives 0, so absent fields leave blanks or zeros instead of
                    // failing the parse.
                    privateMessageVO.memberId = jsonResponse.optString("member_id");
                    privateMessageVO.page = jsonResponse.optString("page");
                    // The top-level count field is stored as unreadCount; optInt also accepts a
                    // numeric string, e.g. "5" becomes 5, while a non-numeric value becomes 0.
                    privateMessageVO.unreadCount = jsonResponse.optInt("count");

                    JSONArray jsonMessageArray = jsonResponse.optJSONArray("item");
                    // Items are appended in the order the server lists them, so rows appear in
                    // that order.
                    for (int i = 0; i < jsonMessageArray.length(); i++) {
                        // getJSONObject throws JSONException when an entry is not an object, which
                        // fails the whole response rather than skipping that entry.
                        JSONObject jsonMessage = jsonMessageArray.getJSONObject(i);

                        PrivateMessageSubVO privateMessageSubVO = new PrivateMessageSubVO();
                        privateMessageSubVO.userId = jsonMessage.optString("member_id");
                        privateMessageSubVO.nickname = jsonMessage.optString("nickname");
                        privateMessageSubVO.content = jsonMessage.optString("content");
                        privateMessageSubVO.date = jsonMessage.optString("date");
                        privateMessageSubVO.newCount = jsonMessage.optInt("new");
                        privateMessageSubVO.avatarUrl = jsonMessage.optString("avatar");
                        privateMessageVO.messages.add(privateMessageSubVO);
                    }

                    // The cache entry is built from this response's own headers, so Volley's cache
                    // follows what the server sends for this URL.
                    return Response.success(privateMessageVO, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    // A decoding or JSON failure becomes a ParseError response, so the request
                    // fails instead of delivering a half-built object.
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Replaces Volley's default empty header map; Volley asks for headers each time it
                // sends the request.
                return MainApplication.instance.getAuthParams();
            }
        };
    }

    /**
     * Fetches one conversation. memberId is put into the path without encoding, so it must already
     * be URL-safe.
     */
    public static Request getPrivateMessageContent(String memberId, int page, final ResponseListener<MessageThreadVO> listener) {
        RequestHelper.prepare();

        // Both path segments are joined as given, e.g. memberId "42" and page 1 give
        // .../board/content/42/1.
        String url = "https://api.forum-host.example/ares/board/content/" + memberId + "/" + page;

        return new JsonBodyRequest(Request.Method.GET, url, null, listener) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONObject jsonResponse = new JSONObject(jsonString);
                    MessageThreadVO messageThreadVO = new MessageThreadVO();
                    messageThreadVO.userId = jsonResponse.optString("member_id");
                    // A missing key leaves otherMemberId as an empty string rather than null.
                    messageThreadVO.otherMemberId = jsonResponse.optString("othersize_member_id");
                    JSONArray jsonMessageArray = jsonResponse.optJSONArray("item");

                    // Each entry becomes one reply, in server order; a non-object entry fails the
                    // whole thread with a ParseError.
                    for (int i = 0; i < jsonMessageArray.length(); i++){
                        JSONObject jsonMessage = jsonMessageArray.getJSONObject(i);
                        PrivateMessageReplyVO messageVO = new PrivateMessageReplyVO();
                        messageVO.nickname = jsonMessage.optString("nickname");
                        messageVO.content = jsonMessage.optString("content");
                        messageVO.date = jsonMessage.optString("date");
                        messageVO.avatarUrl = jsonMessage.optString("avatar");
                        // MessageReplyAdapter shows self 0 on the left and any other value on the
                        // right.
                        messageVO.self = jsonMessage.optInt("self");
                        messageThreadVO.replies.add(messageVO);
                    }
                    // Success carries the thread with its reply list; cache headers are parsed the
                    // same way as for the message list.
                    return Response.success(messageThreadVO, HttpHeaderParser.parseCacheHeaders(response));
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
     * Posts a message as a JSON body. uid comes from getUid() and ip from
     * getLocalIpAddress(true).
     */
    public static Request sendPrivateMessage(final int memberId, final int toMemberId,
                                             final String message, final ResponseListener<JSONObject> listener) {
        RequestHelper.prepare();

        String url = "https://api.forum-host.example/ares/board";

        // Integers are boxed into the map, so member_id and to_member_id go out as JSON numbers
        // rather than strings.
        Map<String, Object> postParams = new HashMap<>();
        postParams.put("member_id", memberId);
        postParams.put("to_member_id", toMemberId);
        // uid and ip are read when the request is built, not when it is sent, so a later change on
        // the device does not reach a request already created.
        postParams.put("uid", MainApplication.instance.getUid());
        postParams.put("content", message);
        postParams.put("ip", MainApplication.getLocalIpAddress(true));
        // The map is copied into a JSONObject; JsonObjectRequest sends it as a JSON body and
        // parses the reply as a JSONObject.
        JSONObject postObject = new JSONObject(postParams);

        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, url, postObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Success is passed straight through; the caller must read the
                                // server's fields from the raw object itself.
                                listener.onResponse(response);
                                Log.i("", "");
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.i("", "");
                                // Errors are forwarded unchanged, so timeouts, HTTP errors and
                                // reply parse failures all reach onErrorResponse.
                                listener.onErrorResponse(error);
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Same auth headers as the GET requests.
                        return MainApplication.instance.getAuthParams();
                    }
                };

        // Allows up to 30000 ms for the single attempt with zero retries, so a send that times out
        // is reported as an error and not posted again; the backoff multiplier has no effect when
        // no retry happens.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return jsonObjectRequest;
    }

    public static Request getOfficialMessages(int page, final ResponseListener<OfficialMessageVO> listener) {
        RequestHelper.prepare();

        // Official messages, with the page as the last path segment. The response is turned into an
        // OfficialMessageVO, with the same failure rules as the private list.
        String url = "https://api.forum-host.example/ares/board/official/" + page;

        return new JsonBodyRequest(Request.Method.GET, url, null, listener) {

            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONObject jsonResponse = new JSONObject(jsonString);

                    OfficialMessageVO officialMessageVO = new OfficialMessageVO();
                    officialMessageVO.memberId = jsonResponse.optString("member_id");
                    // The same page key is read twice, as text for page and as a number for
                    // pageNumber, e.g. 3 gives "3" and 3, while a missing key gives "" and 0.
                    officialMessageVO.page = jsonResponse.optString("page");
                    officialMessageVO.pageNumber = jsonResponse.optInt("page");
                    officialMessageVO.pageSize = jsonResponse.optInt("perpage");

                    JSONArray jsonMessageArray = jsonResponse.optJSONArray("item");
                    // Each item becomes one OfficialMessageSubVO; brief is stored beside content,
                    // and OfficialMessageAdapter displays brief.
                    for (int i = 0; i < jsonMessageArray.length(); i++) {
                        JSONObject jsonMessage = jsonMessageArray.getJSONObject(i);

                        OfficialMessageSubVO officialMessageSubVO = new OfficialMessageSubVO();
                        officialMessageSubVO.userId = jsonMessage.optString("member_id"); //使用者ID
                        officialMessageSubVO.nickname = jsonMessage.optString("nickname"); //暱稱
                        officialMessageSubVO.content = jsonMessage.optString("content"); //內容
                        officialMessageSubVO.date = jsonMessage.optString("date"); //日期
                        officialMessageSubVO.brief = jsonMessage.optString("brief"); //前言
                        officialMessageSubVO.avatarUrl = jsonMessage.optString("avatar"); //大頭貼
                        officialMessageVO.messages.add(officialMessageSubVO);
                    }

                    // An empty item array still succeeds, giving an object with no messages.
                    return Response.success(officialMessageVO, HttpHeaderParser.parseCacheHeaders(response));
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

    //文章評論
    public static Request getArticleReplies(int page, final ResponseListener<ArticleReplyVO> listener){
        RequestHelper.prepare();

        // Unread article replies, with the page as the last path segment.
        String url = "https://api.forum-host.example/ares/unread_article_reply/" + page;

        return new JsonBodyRequest(Request.Method.GET, url, null, listener){
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONObject jsonResponse = new JSONObject(jsonString);

                    ArticleReplyVO articleReplyVO = new ArticleReplyVO();
                    // The four paging numbers are taken as sent and not checked against each other
                    // or against the item count; any missing one is 0.
                    articleReplyVO.totalCount = jsonResponse.optInt("total");
                    articleReplyVO.pageNumber = jsonResponse.optInt("page");
                    articleReplyVO.totalPages = jsonResponse.optInt("total_page");
                    articleReplyVO.pageSize = jsonResponse.optInt("perpage");
                    JSONArray jsonArray = jsonResponse.optJSONArray("item");

                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        ArticleReplySubVO articleReplySubVO = new ArticleReplySubVO();
                        // Numeric fields use optInt and text fields optString, so a missing or
                        // mistyped field does not fail the parse; it becomes 0 or an empty string.
                        articleReplySubVO.from = jsonObject.optInt("from");
                        articleReplySubVO.articleId = jsonObject.optInt("article_id");
                        articleReplySubVO.repliesCount = jsonObject.optInt("replies_count");
                        articleReplySubVO.pageViews = jsonObject.optInt("pv");
                        articleReplySubVO.notification = jsonObject.optInt("notification");
                        articleReplySubVO.articleType = jsonObject.optString("article_type");
                        articleReplySubVO.articleTitle = jsonObject.optString("article_title");
                        articleReplySubVO.editDate = jsonObject.optString("edit_date");

                        articleReplyVO.replies.add(articleReplySubVO);
                    }

                    // ArticleReplyAdapter shows only the title and edit date of each reply; the
                    // other fields are parsed but not displayed there.
                    return Response.success(articleReplyVO, HttpHeaderParser.parseCacheHeaders(response));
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
