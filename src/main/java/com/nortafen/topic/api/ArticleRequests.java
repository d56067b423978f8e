/*
 * Builds Volley requests for an article's detail, neighbors, replies and related articles, its
 * collection status, and the collect and report actions. The GET builders subclass JsonBodyRequest
 * and decode the body in parseNetworkResponse. They take the charset from the response headers,
 * fall back to UTF-8, and hand the JSON to ArticleParser; decoding or JSON errors become a
 * ParseError result. The POST actions build a JSON body from the ArticleDetail and forward
 * Volley's success and error callbacks to the given ResponseListener. Each method returns its
 * request without adding it to a queue, so the caller decides when it is sent.
 */
package com.nortafen.topic.api;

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
import com.nortafen.topic.reply2.Reply;
import com.nortafen.topic.reply2.ReplyThread;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleRequests {


    /**
     * type and articleId become the last two path segments of the URL; the parsed ArticleDetail is
     * the success result.
     */
    public static Request fetchArticle(String type, int articleId, ResponseListener<ArticleDetail> listener) {
        // The queue this returns is not used in this method.
        RequestHelper.getRequestQueue();
        String url = "https://api.example/ares/article/" + type + "/" + articleId;

        JsonBodyRequest request = new JsonBodyRequest(Request.Method.GET, url, null, listener) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    ArticleDetail article = new ArticleDetail();

                    // parseCharset reads the charset from Content-Type and falls back to utf-8. An
                    // unknown charset name makes the String constructor throw
                    // UnsupportedEncodingException.
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(
                            response.headers, "utf-8"));
                    JSONObject json = new JSONObject(jsonString);

                    //parse member and article object.
                    ArticleParser.parseMember(article, json);
                    // parseArticle runs on the same object after parseMember. The two set separate
                    // fields, so their order does not change the result.
                    ArticleParser.parseArticle(article, json);

                    if (json.optString("vote") != null) {
                        // A response without an "options" array makes parseVotes catch and print
                        // the error, so the article still succeeds with only voteUser set.
                        ArticleParser.parseVotes(article, json);
                    }

                    // parseCacheHeaders builds the cache entry for this result from the response's
                    // caching headers.
                    return Response.success(article, HttpHeaderParser.parseCacheHeaders(response));
                }  catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException e) {
                    // A body that is not a JSON object ends here and reaches Volley's error path
                    // as a ParseError.
                    return Response.error(new ParseError(e));
                }
            }
        };

        return request;
    }


    /**
     * categoryId is sent as the third path segment, after type and articleId.
     */
    public static Request fetchNextPrev(String type, int articleId, int categoryId, ResponseListener<ArticlePrevNext> listener) {
        RequestHelper.getRequestQueue();
        String url = "https://api.example/ares/article/next_prev/" + type + "/" + articleId + "/" + categoryId;

        JsonBodyRequest request = new JsonBodyRequest(Request.Method.GET, url, null, listener) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(
                            response.headers, "utf-8"));
                    JSONObject json = new JSONObject(jsonString);

                    ArticlePrevNext articlePrevNext = new ArticlePrevNext();
                    // optJSONObject gives null for an absent "prev" or "next", and parseNeighbor
                    // then leaves that summary empty: title and type null, id 0. Example: a
                    // response holding only "next" yields prev.id 0.
                    ArticleParser.parseNeighbor(articlePrevNext.prev, json.optJSONObject("prev"));
                    ArticleParser.parseNeighbor(articlePrevNext.next, json.optJSONObject("next"));
                    return Response.success(articlePrevNext, HttpHeaderParser.parseCacheHeaders(response));
                }  catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };

        return request;
    }

    /**
     * page is the last path segment; the thread's own page and totalPages come from the response.
     */
    public static Request fetchReplies(String type, int articleId, int page, ResponseListener<ReplyThread> listener) {
        RequestHelper.getRequestQueue();
        String url = "https://api.example/ares/reply/" + type + "/" + articleId + "/" + page;

        JsonBodyRequest request = new JsonBodyRequest(Request.Method.GET, url, null, listener) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    ReplyThread thread = new ReplyThread();
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(
                            response.headers, "utf-8"));
                    JSONObject json = new JSONObject(jsonString);
                    ArticleParser.parseThread(thread, json);

                    // A thread without an "item" array, as of an article with no replies, is empty.
                    JSONArray items = json.optJSONArray("item");
                    // Replies are flattened in order: each item adds its top-level reply and then
                    // its nested replies. Example: item A with replies [a1, a2], then item B, give
                    // A, a1, a2, B.
                    for (int i = 0; items != null && i < items.length(); i++) {
                        // Top-level replies are created as Reply(0); nested ones are created as
                        // Reply(1) inside parseReplies.
                        Reply reply = new Reply(0);
                        JSONObject item = items.optJSONObject(i);
                        // A missing "replies" array gives null here, which parseReplies turns into
                        // an empty list.
                        JSONArray replies = item.optJSONArray("replies");
                        ArticleParser.parseReply(reply, item);
                        thread.replies.add(reply);
                        ArrayList<Reply> nested = ArticleParser.parseReplies(replies);
                        thread.replies.addAll(nested);
                    }

                    return Response.success(thread, HttpHeaderParser.parseCacheHeaders(response));
                }  catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };

        return request;
    }

    public static Request fetchRelation(String type, int articleId, ResponseListener<ArrayList<RelatedArticle>> listener) {
        RequestHelper.getRequestQueue();
        String url = "https://api.example/ares/search/relation/" + type + "/" + articleId;

        JsonBodyRequest request = new JsonBodyRequest(Request.Method.GET, url, null, listener) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    ArrayList<RelatedArticle> articles = new ArrayList<RelatedArticle>();

                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(
                            response.headers, "utf-8"));
                    JSONObject json = new JSONObject(jsonString);

                    // A missing "item" array yields an empty list rather than an error.
                    JSONArray relations = json.optJSONArray("item");
                    if(relations != null){
                        for (int i = 0; i < relations.length(); i++) {
                            RelatedArticle article = new RelatedArticle();
                            // getJSONObject throws when an element is not an object, which fails
                            // the whole response with a ParseError instead of skipping that entry.
                            JSONObject relation = relations.getJSONObject(i);
                            article.title = relation.optString("article_title");
                            article.id = relation.optInt("article_id");
                            article.type = relation.optString("article_type");
                            article.cover = relation.optString("post_cover");
                            articles.add(article);
                        }
                    }

                    return Response.success(articles, HttpHeaderParser.parseCacheHeaders(response));
                }  catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };

        return request;
    }


    /**
     * Collect Article
     *
     * A user-defined json body request that execute collecting article
     * request by CallBack hook.
     *
     * @param detail the detail of an ArticleDetail object
     * @param listener callback when complete
     * @return the collect request
     */
    public static JsonObjectRequest collectArticle(ArticleDetail detail, final ResponseListener listener) {
        // member_id comes from the current profile, not from the article. The body is built as a
        // string and passed to JsonObjectRequest as a JSONObject.
        RequestHelper.getRequestQueue();
        String url = "https://api.example/ares/user/collect";
        // article_id, member_id and category_id are written as bare numbers and article_type as a
        // quoted string.
        String body = "{\"article_id\":" + detail.articleId + ",\"member_id\":" + MainApplication.instance.getProfile().memberId
                + ",\"article_type\":\"" + detail.articleType + "\",\"category_id\":" + detail.categoryId + "}";

        JSONObject json = null;
        // If the body fails to parse, the exception is printed and json stays null.
        try { json = new JSONObject(body); } catch (JSONException e) { e.printStackTrace(); }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both Volley callbacks forward unchanged to the one ResponseListener, so
                        // listener must not be null.
                        listener.onResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorResponse(error);
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each attempt sends the application's authentication parameters as HTTP headers.
                return MainApplication.instance.getAuthParams();
            }
        };

        // A 30000 ms timeout, 0 retries and backoff 1.0, so the POST is sent once and fails after
        // 30 seconds without a reply.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));

        return req;
    }


    /**
     * Check collected
     *
     * A user-defined json body request that query if the current user
     * has collected this article.
     *
     * @param type the type of an ArticleDetail object
     * @param articleId the id of an ArticleDetail object
     * @return the check request
     */
    public static Request checkCollected(String type, int articleId, final ResponseListener<Integer> listener) {
        RequestHelper.getRequestQueue();
        String url = "https://api.example/ares/user/collect_check/" + type + "/" + articleId;

        JsonBodyRequest request = new JsonBodyRequest(Request.Method.GET, url, null, listener) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(
                            response.headers, "utf-8"));
                    JSONObject json = new JSONObject(jsonString);
                    // optInt gives 0 when "is_collected" is absent, so a missing flag reads the
                    // same as a 0 value.
                    Integer isCollected = json.optInt("is_collected");
                    return Response.success(isCollected, HttpHeaderParser.parseCacheHeaders(response));
                }  catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return Response.error(new ParseError(e));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Unlike the other GET builders in this class, this one sends the authentication
                // headers.
                return MainApplication.instance.getAuthParams();
            }
        };

        return request;
    }


    /**
     * Report Article
     *
     * A user-defined json body request that report article request by
     * CallBack hook.
     *
     * @param detail the detail to report
     * @param listener callback when complete
     * @return the report request
     */
    public static JsonObjectRequest reportArticle(ArticleDetail detail, final ResponseListener listener) {
        RequestHelper.getRequestQueue();
        String url = "https://api.example/ares/article_report";
        // member_id here is the article's member id set by parseMember, not the current profile's
        // id as in collectArticle; uid comes from the application.
        String body = "{\"member_id\":" + detail.memberId + ",\"article_type\":\"" + detail.articleType + "\",\"uid\":\""
                + MainApplication.instance.getUid() + "\",\"article_id\":" + detail.articleId + "}";

        JSONObject json = null;
        try { json = new JSONObject(body); } catch (JSONException e) { e.printStackTrace(); }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, json,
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
                }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return MainApplication.instance.getAuthParams();
            }
        };

        // Same single-attempt policy as collectArticle: no retries within the 30-second timeout.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));

        return req;
    }


}
