/*
 * Each builder calls RequestHelper.prepare and then returns a Volley request whose getHeaders
 * supplies MainApplication's auth params. The three GET builders turn the response body into model
 * objects inside parseNetworkResponse. They decode the bytes with the charset named in the
 * headers, falling back to utf-8, and read fields with org.json opt methods, so a missing scalar
 * field becomes 0 or an empty string. An encoding or JSON failure is returned as a ParseError,
 * which reaches the listener's error path. The two favorite write builders send {"product_id": id}
 * as a JSON body, by POST to add or DELETE to remove, and pass the raw JSONObject reply to the
 * listener.
 */
package com.nortafen.user.favorite.data;

import android.net.Uri;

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
import com.nortafen.user.product.model.ArticleList;
import com.nortafen.user.product.model.ProductDetail;
import com.nortafen.user.product.model.ProductPage;
import com.nortafen.user.product.model.ProductSummary;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static builders for the favorite, product and keyword search requests. Callers add the returned
 * request to the application's queue. Each request sends the app's auth params through getHeaders().
 */
public class FavoriteApi {

    /**
     * 我的最愛清單
     */
    public static Request fetchFavoriteList(int page, final ResponseListener<ProductPage> listener) {

        RequestHelper.prepare();
        // The page number becomes the last path segment, so page 2 requests ".../2".
        String url = "https://api.shop.example/ares/favorlist/" + page;
        return new JsonBodyRequest<ProductPage>(Request.Method.GET, url, null, listener) {

            @Override
            protected Response<ProductPage> parseNetworkResponse(NetworkResponse response) {
                // Takes the charset from the response's Content-Type header and uses utf-8 when
                // the header names none.
                try {
                    String responseStr = new String(
                            response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                    JSONObject json = new JSONObject(responseStr);

                    ProductPage data = new ProductPage();
                    // page and totalPage drive paging in FavoriteProductsView. After page 1 of 3
                    // arrives, the next request asks for page 2. After page 3, the next page
                    // becomes 4, which is greater than 3, so fetching stops.
                    data.total = json.optInt("total");
                    data.page = json.optInt("page");
                    data.totalPage = json.optInt("total_page");

                    // Each element of "item" becomes one ProductSummary, kept in server order. The
                    // adapter appends them in that same order.
                    JSONArray summaries = json.optJSONArray("item");
                    for (int i = 0; i < summaries.length(); i++) {
                        JSONObject summariesJson = summaries.optJSONObject(i);

                        ProductSummary summary = new ProductSummary();
                        summary.productId = summariesJson.optString("product_id");
                        summary.imageUrl = summariesJson.optString("img_url");
                        summary.name = summariesJson.optString("product_name");
                        // optInt returns 0 when the key is missing or its value cannot be read as
                        // a number.
                        summary.price = summariesJson.optInt("price");
                        summary.favorId = summariesJson.optInt("favor_id");

                        data.items.add(summary);
                    }

                    // The parsed page is delivered together with a cache entry built from the
                    // response headers.
                    return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    // An unknown charset name ends up here. The listener then gets a ParseError
                    // instead of a partly filled page.
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when it sends the request, so the auth params in force at that
                // moment are used, not those present when the request was built.
                return MainApplication.instance.getAuthParams();
            }
        };
    }

    /**
     * 單一商品
     */
    public static Request fetchProductDetail(int productId, final ResponseListener<ProductDetail> listener) {

        RequestHelper.prepare();
        // The product id is the last path segment of the request path.
        String url = "https://api.shop.example/ares/products/" + productId;
        return new JsonBodyRequest<ProductDetail>(Request.Method.GET, url, null, listener) {

            @Override
            protected Response<ProductDetail> parseNetworkResponse(NetworkResponse response) {
                try {
                    String responseStr = new String(
                            response.data,
                            HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                    JSONObject json = new JSONObject(responseStr);

                    ProductDetail data = new ProductDetail();
                    // Every field uses an opt read, so a field missing from the JSON leaves 0 or
                    // an empty string instead of failing the whole response.
                    data.productId = json.optInt("product_id");
                    data.productName = json.optString("product_name");
                    data.brandName = json.optString("brand_name");
                    data.desire = json.optInt("desire");
                    data.imageUrl = json.optString("img_url");
                    data.price = json.optInt("price");
                    data.capacity = json.optString("capacity");
                    data.texture = json.optString("texture");
                    data.feature = json.optString("feature");
                    data.skin = json.optString("skin");
                    data.useMethod = json.optString("use_method");
                    data.saleDate = json.optString("sale_date");
                    data.tracking = json.optInt("tracking");

                    return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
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
     * 我的最愛-新增商品
     */
    public static Request addFavorite(int productId, final ResponseListener<JSONObject> listener) {
        RequestHelper.prepare();
        String url = "https://api.shop.example/ares/favorlist";
        // The map becomes the JSON body, for example {"product_id": 42}.
        Map<String, Integer> params = new HashMap<>();
        params.put("product_id", productId);

        JSONObject jsonObject = new JSONObject(params);

        // The two anonymous Volley listeners only forward the response or the error to the
        // caller's ResponseListener. No parsing happens here.
        return new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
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

    /**
     * 我的最愛-刪除商品
     */
    public static Request removeFavorite(int productId, final ResponseListener<JSONObject> listener) {
        RequestHelper.prepare();
        String url = "https://api.shop.example/ares/favorlist";
        Map<String, Integer> params = new HashMap<>();
        params.put("product_id", productId);

        // The DELETE carries the same body shape as addFavorite. Only the HTTP method tells the
        // two requests apart.
        JSONObject jsonObject = new JSONObject(params);

        return new JsonObjectRequest(Request.Method.DELETE, url, jsonObject, new Response.Listener<JSONObject>() {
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

    /**
     * 搜尋關鍵字列表
     */
    public static Request searchKeyword(String keyword, int page, final ResponseListener<ArticleList> listener) {
        RequestHelper.prepare();
        // Uri.encode percent-escapes the keyword, so a space becomes %20 and a slash becomes %2F.
        // A keyword like "a/b" stays one path segment and cannot shift the page number.
        String url = "https://api.shop.example/ares/search/keyword/" + Uri.encode(keyword) + "/" + page;
        return new JsonBodyRequest<ArticleList>(Request.Method.GET, url, null, listener) {

            @Override
            protected Response<ArticleList> parseNetworkResponse(NetworkResponse response) {
                try {
                    String responseStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                    JSONObject json = new JSONObject(responseStr);

                    ArticleList data = new ArticleList();
                    data.total = json.optInt("total");
                    // ArticleList keeps the page as text, so it is read with optString here.
                    data.page = json.optString("page");
                    data.totalPage = json.optInt("total_page");

                    JSONArray topics = json.optJSONArray("item");

                    for (int i = 0; i < topics.length(); i++) {
                        // getJSONObject throws when an element is not an object, which turns the
                        // whole response into a ParseError.
                        JSONObject topicsJson = topics.getJSONObject(i);

                        ArticleCard card = new ArticleCard();
                        card.articleId = topicsJson.optInt("article_id");
                        card.articleType = topicsJson.optString("article_type");
                        card.title = topicsJson.optString("article_title");
                        card.linkUrl = topicsJson.optString("link_url");
                        card.nickname = topicsJson.optString("nickname");
                        card.avatars = topicsJson.optString("avatars");
                        card.categoryId = topicsJson.optInt("category_id");
                        card.editDate = topicsJson.optString("edit_date");
                        card.replyCount = topicsJson.optString("replies_count");

                        // A missing or empty "sub_category" array falls back to the
                        // no_subcategory_name string. Otherwise only the first entry's name is
                        // used: [{"name":"x"},{"name":"y"}] gives "x".
                        JSONArray subCategory = topicsJson.optJSONArray("sub_category");
                        if (subCategory != null) {
                            if (subCategory.length() > 0) {
                                card.subCategoryName = subCategory.getJSONObject(0).optString("name");
                            } else {
                                card.subCategoryName = MainApplication.instance.getString(R.string.no_subcategory_name);
                            }
                        } else {
                            card.subCategoryName = MainApplication.instance.getString(R.string.no_subcategory_name);
                        }

                        // Every image's img_url is appended in order. ArticleCardAdapter shows
                        // only the first four.
                        JSONArray images = topicsJson.optJSONArray("images");
                        if (images != null && images.length() > 0) {
                            for (int j = 0; j < images.length(); j++) {
                                String content = images.getJSONObject(j).optString("img_url");

                                card.imageUrls.add(content);
                            }
                        }

                        data.items.add(card);
                    }

                    // Cards are delivered in the order of the "item" array, together with a cache
                    // entry built from the response headers.
                    return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }

            // Keyword search sends the same auth params as the other requests in this class.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return MainApplication.instance.getAuthParams();
            }
        };
    }
}
