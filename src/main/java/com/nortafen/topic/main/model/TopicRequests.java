/*
 * Builds Volley GET requests for topic data and parses their JSON bodies into model objects. Each
 * method calls RequestHelper.prepare, builds a URL and returns a JsonBodyRequest subclass to the
 * caller. Its parseNetworkResponse decodes the body with the charset from the response headers,
 * defaulting to utf-8, then builds the result and attaches cache headers. The two article builders
 * produce TopicContent lists whose ArticleCards are filled from each "item" entry. The category
 * builder produces TopicCategory objects read from numbered keys.
 */
package com.nortafen.topic.main.model;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.JsonBodyRequest;
import com.nortafen.network.RequestHelper;
import com.nortafen.network.ResponseListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicRequests {

    /**
     * Builds a GET for articleType/categoryId/subCategoryId/page, with values joined into the path
     * as given. Parsing happens in parseNetworkResponse on Volley's network thread. Charset and
     * JSON failures reach the listener as ParseError instead of being thrown.
     */
    public static Request fetchLatestArticles(final String articleType, final int categoryId, final int subCategoryId, final int page,
                                              ResponseListener<ArrayList<TopicContent>> responseListener) {
        // Each request builder in this class calls this before building its URL.
        RequestHelper.prepare();
        // For example articleType "new", categoryId 2, subCategoryId 0 and page 1 give a path
        // ending in /latest/new/2/0/1.
        final String url = "https://api.example/ares/search/latest/"
                + articleType + "/" + categoryId + "/" + subCategoryId + "/" + page;
        return new JsonBodyRequest<ArrayList<TopicContent>>(
                Request.Method.GET, url, null, responseListener) {
            @Override
            protected Response<ArrayList<TopicContent>> parseNetworkResponse(NetworkResponse response) {
                try {
                    // parseCharset takes the charset from Content-Type and falls back to "utf-8";
                    // an unsupported name throws UnsupportedEncodingException, caught below.
                    String jsonString =
                            new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers,
                                            "utf-8"));
                    JSONObject json = new JSONObject(jsonString);
                    ArrayList<TopicContent> contents = new ArrayList<>();

                    // optJSONArray returns null when "item" is absent or is not an array.
                    JSONArray itemArray = json.optJSONArray("item");
                    JSONArray imagesArray;
                    JSONArray subCateArray;

                    // getJSONObject throws JSONException for an element that is not an object, and
                    // that turns the whole response into a ParseError, so no partial list is
                    // delivered.
                    for (int i = 0; i < itemArray.length(); i++) {
                        JSONObject itemJson = itemArray.getJSONObject(i);

                        TopicContent content = new TopicContent();
                        content.type = 0;
                        // Fields are written into the ArticleCard this TopicContent already holds;
                        // no new card is made.
                        ArticleCard article = content.article;

                        // The opt getters fill gaps: a missing number becomes 0 and a missing
                        // string field comes back as optString's fallback.
                        article.articleId = itemJson.optInt("article_id");
                        article.articleType = itemJson.optString("article_type");
                        article.title = itemJson.optString("article_title");
                        article.linkUrl = itemJson.optString("link_url");
                        article.nickname = itemJson.optString("nickname");
                        article.avatars = itemJson.optString("avatars");
                        article.categoryId = itemJson.optInt("category_id");
                        article.editDate = itemJson.optString("edit_date");

                        // The reply count is kept as text, as sent.
                        article.replyCount = itemJson.optString("replies_count");

                        subCateArray = itemJson.optJSONArray("sub_category");
                        // Only the first sub-category's name is kept. A missing or empty array
                        // leaves subCategoryName as it was initialized.
                        if (subCateArray != null && subCateArray.length() > 0) {
                            article.subCategoryName = subCateArray.getJSONObject(0).optString("name");
                        }

                        imagesArray = itemJson.optJSONArray("images");
                        if (imagesArray != null && imagesArray.length() > 0) {
                            // One URL is appended per element, in array order, even when an
                            // element lacks img_url.
                            for (int j = 0; j < imagesArray.length(); j++) {
                                String imageUrl = imagesArray.getJSONObject(j).optString("img_url");
                                article.imageUrls.add(imageUrl);
                            }
                        }

                        contents.add(content);
                    }

                    // parseCacheHeaders builds Volley's cache entry from the response headers, so
                    // caching follows what the server sends.
                    return Response.success(contents, HttpHeaderParser
                            .parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    // Both failure kinds are wrapped as ParseError and delivered to the listener's
                    // error side.
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };

    }

    /**
     * Same item parsing as fetchLatestArticles, but the URL has no article type segment.
     */
    public static Request fetchCategoryArticles(final int categoryId, final int subCategoryId, final int page,
                                                ResponseListener<ArrayList<TopicContent>> responseListener) {
        RequestHelper.prepare();
        // For example category 2, sub-category 5 and page 3 give a path ending in
        // /categories/2/5/3.
        final String url = "https://api.example/ares/search/categories/" +
                categoryId + "/" + subCategoryId + "/" + page;
        return new JsonBodyRequest<ArrayList<TopicContent>>(
                Request.Method.GET, url, null, responseListener) {
            @Override
            protected Response<ArrayList<TopicContent>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString =
                            new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers,
                                            "utf-8"));
                    JSONObject json = new JSONObject(jsonString);
                    ArrayList<TopicContent> contents = new ArrayList<>();

                    JSONArray itemArray = json.optJSONArray("item");
                    JSONArray imagesArray;

                    for (int i = 0; i < itemArray.length(); i++) {
                        JSONObject itemJson = itemArray.getJSONObject(i);

                        TopicContent content = new TopicContent();
                        content.type = 0;
                        ArticleCard article = content.article;

                        article.articleId = itemJson.optInt("article_id");
                        article.articleType = itemJson.optString("article_type");
                        article.title = itemJson.optString("article_title");
                        article.linkUrl = itemJson.optString("link_url");
                        article.nickname = itemJson.optString("nickname");
                        article.avatars = itemJson.optString("avatars");
                        article.categoryId = itemJson.optInt("category_id");
                        article.editDate = itemJson.optString("edit_date");
                        article.replyCount = itemJson.optString("replies_count");

                        JSONArray subCategoryArray = itemJson.optJSONArray("sub_category");
                        // Unlike fetchLatestArticles, a missing or empty sub_category array gets
                        // the no_subcategory_name resource text from the application instance, so
                        // every card from this endpoint has a sub-category name.
                        if (subCategoryArray != null) {
                            if (subCategoryArray.length() > 0) {
                                article.subCategoryName = subCategoryArray.getJSONObject(0).optString("name");
                            } else {
                                article.subCategoryName = MainApplication.instance.getString(R.string.no_subcategory_name);
                            }

                        } else {
                            article.subCategoryName = MainApplication.instance.getString(R.string.no_subcategory_name);
                        }


                        imagesArray = itemJson.optJSONArray("images");
                        if (imagesArray != null && imagesArray.length() > 0) {
                            for (int j = 0; j < imagesArray.length(); j++) {
                                String imageUrl = imagesArray.getJSONObject(j).optString("img_url");
                                article.imageUrls.add(imageUrl);
                            }
                        }

                        contents.add(content);
                    }

                    return Response.success(contents, HttpHeaderParser
                            .parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };

    }

    /**
     * Loads every category. The response is an object keyed "0", "1" and so on, and reading stops
     * at the first missing key. Each category's id is its key index, not a server field.
     */
    public static Request fetchTopicCategories(ResponseListener<ArrayList<TopicCategory>> responseListener) {
        RequestHelper.prepare();

        String url = "https://api.example/ares/article/categories";
        return new JsonBodyRequest<ArrayList<TopicCategory>>(
                Request.Method.GET, url, null, responseListener) {
            @Override
            protected Response<ArrayList<TopicCategory>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString =
                            new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers,
                                            "utf-8"));
                    JSONObject json = new JSONObject(jsonString);

                    ArrayList<TopicCategory> categories = new ArrayList<>();

                    int i = 0;
                    // For example keys "0", "1" and "3" yield two categories, ids 0 and 1, because
                    // key "2" is missing.
                    while (true) {
                        JSONObject categoryJson = json.optJSONObject(String.valueOf(i));
                        if (categoryJson == null) break;

                        String title = categoryJson.optString("cate_name");
                        // Three English names are replaced by fixed display titles; any other name
                        // is kept unchanged.
                        switch (title) {
                            case "Fashion":
                                title = "流行";
                                break;
                            case "Beauty":
                                title = "美妝";
                                break;
                            case "Life":
                                title = "生活";
                                break;
                        }

                        // The id is the loop index i, and TopicHomeFragment treats id 0 as a
                        // special case.
                        TopicCategory category = new TopicCategory(i, title);

                        // getJSONArray throws JSONException when sub_cate is missing, which turns
                        // the whole response into a ParseError.
                        JSONArray subCategoryArray = categoryJson.getJSONArray("sub_cate");
                        if (subCategoryArray.length() != 0) {
                            for (int j = 0; j < subCategoryArray.length(); j++) {

                                JSONObject subCategoryJson = subCategoryArray.getJSONObject(j);
                                String subCateId = subCategoryJson.optString("cate_id");
                                String subCateName = subCategoryJson.optString("cate_name");

                                final TopicCategory.SubCategory subCategory = new TopicCategory.SubCategory();
                                // cate_id arrives as text and must hold a decimal number; for
                                // example "12" becomes 12.
                                subCategory.id = Integer.parseInt(subCateId);
                                subCategory.name = subCateName;
                                category.subCategories.add(subCategory);
                            }
                        }

                        categories.add(category);
                        // Moving to the next index selects the next numbered key on the following
                        // pass.
                        i++;
                    }

                    return Response.success(categories, HttpHeaderParser
                            .parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };

    }


}
