/*
 * Builds Volley requests for two article lists, a draft list and the removal of a collected
 * article. Each method calls RequestHelper.prepare, then builds and returns its request; nothing
 * here adds the request to a queue. The GET requests parse the body inside the request into an
 * ArticlePage or DraftPage and hand the result, or a ParseError, to the ResponseListener. The
 * delete request passes the raw JSON response through. Every request sends the headers from
 * MainApplication.instance.getAuthParams.
 */
package com.nortafen.user.mytopic.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.JsonBodyRequest;
import com.nortafen.network.RequestHelper;
import com.nortafen.network.ResponseListener;
import com.nortafen.topic.main.model.ArticleCard;
import com.nortafen.user.model.ArticlePage;
import com.nortafen.user.model.DraftArticle;
import com.nortafen.user.model.DraftPage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApiRequests {
    /**
     * The list URLs end in a slash because the page number is appended as the last path segment.
     * COLLECT_URL has none and is used as it is for the delete.
     */
    private static final String COLLECT_ARTICLE_LIST_URL ="https://api.beautyboard.example/ares/user/collect/";
    private static final String DRAFT_LIST_URL ="https://api.beautyboard.example/ares/draft_list/";
    private static final String COLLECT_URL = "https://api.beautyboard.example/ares/user/collect";


    /**
     * page is not checked, so 0 or a negative number goes into the URL unchanged.
     */
    public static Request fetchCollectList(int page, final ResponseListener<ArticlePage> listener) {
        RequestHelper.prepare();
        // The page number is the last path segment. For example, page 2 gives
        // ".../ares/user/collect/2".
        String requestUrl = new StringBuilder(COLLECT_ARTICLE_LIST_URL).append(page).toString();

        // The GET is built with a null body, and the given listener receives the parsed
        // ArticlePage.
        return new JsonBodyRequest(Request.Method.GET, requestUrl, null, listener) {
            // Volley calls this off the main thread, so the whole card list is built before the
            // listener sees it. The body is decoded with the charset from the response headers, or
            // UTF-8 when none is given.
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                Response parsed;
                try {
                    String jsonstring = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONObject jsonobj = new JSONObject(jsonstring);
                    ArticlePage articlePage = new ArticlePage();
                    // optInt gives 0 and optString an empty string for a missing key, so a page
                    // with fields missing still parses. page is kept as a string, while total and
                    // total_page are ints.
                    articlePage.total = jsonobj.optInt("total");
                    articlePage.page = jsonobj.optString("page");
                    articlePage.lastPage = jsonobj.optInt("total_page");
                    JSONArray itemArr = jsonobj.optJSONArray("item");
                    for (int i = 0; i < itemArr.length(); i++) {
                        JSONObject jobj = itemArr.getJSONObject(i);
                        ArticleCard card = new ArticleCard();
                        card.articleId = jobj.optInt("article_id");
                        card.articleType = jobj.optString("article_type");
                        card.title = jobj.optString("article_title");
                        card.linkUrl = jobj.optString("link_url");
                        card.nickname = jobj.optString("nickname");
                        card.avatars = jobj.optString("avatars");
                        card.categoryId = jobj.optInt("category_id");
                        card.editDate = jobj.optString("edit_date");
                        card.replyCount = jobj.optString("replies_count");
                        // Only the first sub_category entry is used. A missing or empty array
                        // gives the no_subcategory_name string, so subCategoryName is never null,
                        // which ArticleCardAdapter needs when it takes the name's length.
                        JSONArray jsonCategories=jobj.optJSONArray("sub_category");
                        if(jsonCategories==null||jsonCategories.length()<=0){
                            card.subCategoryName = MainApplication.instance.getString(R.string.no_subcategory_name);
                        }else {
                            JSONObject subCategoryObj = jsonCategories.getJSONObject(0);
                            card.subCategoryName = subCategoryObj.optString("name");
                        }
                        // Every img_url is kept in response order, even past four, though
                        // ArticleCardAdapter shows only the first four. An entry without img_url
                        // adds an empty string.
                        JSONArray jsonImages = jobj.optJSONArray("images");
                        if (jsonImages != null && jsonImages.length() > 0) {
                            for (int j = 0; j < jsonImages.length(); j++) {
                                JSONObject jsonImageObj = jsonImages.getJSONObject(j);
                                String imgUrl = jsonImageObj.optString("img_url");
                                card.imageUrls.add(imgUrl);
                            }
                        }
                        articlePage.articles.add(card);
                    }
                    // Cache headers are taken from the response, so Volley's cache follows what
                    // the server sends.
                    parsed = Response.success(articlePage, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    parsed = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    parsed = Response.error(new ParseError(je));
                }
                return parsed;
            }

            // Volley asks for the headers each time the request is sent, so the auth values are
            // read fresh from MainApplication on every attempt, retries included.
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                return MainApplication.instance.getAuthParams();
            }


        };
    }

    /**
     * Same request and parsing as fetchCollectList against a different list URL. The page is
     * appended the same way, so page 3 gives ".../member_article_list_include_nick/3".
     */
    public static Request fetchMemberArticleList(int page, final ResponseListener<ArticlePage> listener) {
        RequestHelper.prepare();
        String memberArticleListUrl = "https://api.beautyboard.example/ares/search/member_article_list_include_nick/";
        String requestUrl = new StringBuilder(memberArticleListUrl).append(page).toString();

        return new JsonBodyRequest(Request.Method.GET, requestUrl, null, listener) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                Response parsed;
                try {
                    String jsonstring = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONObject jsonobj = new JSONObject(jsonstring);
                    ArticlePage articlePage = new ArticlePage();
                    articlePage.total = jsonobj.optInt("total");
                    articlePage.page = jsonobj.optString("page");
                    articlePage.lastPage = jsonobj.optInt("total_page");
                    JSONArray itemArr = jsonobj.optJSONArray("item");
                    for (int i = 0; i < itemArr.length(); i++) {
                        JSONObject jobj = itemArr.getJSONObject(i);
                        ArticleCard card = new ArticleCard();
                        card.articleId = jobj.optInt("article_id");
                        card.articleType = jobj.optString("article_type");
                        card.title = jobj.optString("article_title");
                        card.linkUrl = jobj.optString("link_url");
                        card.nickname = jobj.optString("nickname");
                        card.avatars = jobj.optString("avatars");
                        card.categoryId = jobj.optInt("category_id");
                        card.editDate = jobj.optString("edit_date");
                        card.replyCount = jobj.optString("replies_count");
                        JSONArray jsonCategories=jobj.optJSONArray("sub_category");
                        if(jsonCategories==null||jsonCategories.length()<=0){
                            card.subCategoryName = MainApplication.instance.getString(R.string.no_subcategory_name);
                        }else {
                            JSONObject subCategoryObj = jsonCategories.getJSONObject(0);
                            card.subCategoryName = subCategoryObj.optString("name");
                        }
                        JSONArray jsonImages = jobj.optJSONArray("images");
                        if (jsonImages != null && jsonImages.length() > 0) {
                            for (int j = 0; j < jsonImages.length(); j++) {
                                JSONObject jsonImageObj = jsonImages.getJSONObject(j);
                                String imgUrl = jsonImageObj.optString("img_url");
                                card.imageUrls.add(imgUrl);
                            }
                        }
                        articlePage.articles.add(card);
                    }
                    parsed = Response.success(articlePage, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    parsed = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    parsed = Response.error(new ParseError(je));
                }
                return parsed;
            }

            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                return MainApplication.instance.getAuthParams();
            }
        };
    }
    /**
     * [1]:       "member_id": "", 使用者會員ID
     [2]:       "article_id": "", 收藏文章ID
     [3]:       "article_type": "",收藏文章類型
     */
    public static Request deleteCollect(int memberId, int articleId, String articleType, final ResponseListener<JSONObject> listener){
        // The three values form the JSON body of a DELETE to COLLECT_URL. memberId and articleId
        // go out as JSON numbers and articleType as a string.
        RequestHelper.prepare();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("member_id", memberId);
        params.put("article_id", articleId);
        params.put("article_type", articleType);
        JSONObject parameters = new JSONObject(params);

        // Both wrappers only forward to the ResponseListener. The caller gets the server's JSON
        // object unchanged on success and the VolleyError on failure.
        Response.Listener<JSONObject> successLsn = new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                // 得到資料
                listener.onResponse(response);
            }



        };
        Response.ErrorListener errorLsn = new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                listener.onErrorResponse(error);
            }
        };

        // JsonObjectRequest writes the parameters as the request body and parses the response as a
        // JSONObject.
        return new JsonObjectRequest(Request.Method.DELETE, COLLECT_URL, parameters, successLsn, errorLsn) {
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                return MainApplication.instance.getAuthParams();
            }
        };
    }

    public static Request fetchDraftList(int page,final ResponseListener<DraftPage> listener) {

        RequestHelper.prepare();
        // The page number is the last path segment, as in the article lists.
        String requestURL = new StringBuilder(DRAFT_LIST_URL).append(page).toString();

        return new JsonBodyRequest(Request.Method.GET, requestURL, null, listener) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                Response parsed;
                //expect jsonobject
                try {
                    String jsonstring = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    JSONObject jsonobject = new JSONObject(jsonstring);

                    DraftPage draftPage = new DraftPage();
                    // Unlike the article parsers, this uses getInt and getString, so any missing
                    // or wrongly typed field, whether in the page or in an item, fails the whole
                    // page with a ParseError. Both pageSize and itemCount take perpage, and page
                    // is kept as an int here.
                    draftPage.total = jsonobject.getInt("total");
                    draftPage.pageSize = jsonobject.getInt("perpage");
                    draftPage.page = jsonobject.getInt("page");
                    draftPage.lastPage = jsonobject.getInt("total_page");
                    draftPage.itemCount = jsonobject.getInt("perpage");

                    JSONArray itemArray = jsonobject.getJSONArray("item");
                    // A fresh list is assigned, so the page holds only this response's drafts, in
                    // response order.
                    draftPage.articles = new ArrayList<>();
                    for (int i = 0; i<itemArray.length(); i++) {
                        JSONObject jobj = itemArray.getJSONObject(i);
                        DraftArticle article = new DraftArticle();
                        // draft_id becomes DraftArticle.id, which DraftAdapter sends as the _id
                        // extra when a draft is opened for editing.
                        article.id = jobj.getInt("draft_id");
                        article.title = jobj.getString("article_title");
                        // DraftAdapter shows updated_at after its update label.
                        article.updatedAt = jobj.getString("updated_at");
                        draftPage.articles.add(article);
                    }
                    parsed = Response.success(draftPage, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    parsed = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    parsed = Response.error(new ParseError(je));
                }
                return parsed;
            }

            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                return MainApplication.instance.getAuthParams();
            }
        };
    }


}
