/*
 * Builds the Volley GET request for one page of keyword search results and parses the JSON body of
 * the reply. The result is a raw three-slot list: the total as a string, the page count as an int,
 * then a list of TopicContent rows. Each row wraps an ArticleCard filled from one entry of the
 * item array. Decoding or JSON failures come back as a ParseError response instead of a list.
 */
package com.nortafen.search.model;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.network.JsonBodyRequest;
import com.nortafen.network.ResponseListener;
import com.nortafen.topic.main.model.ArticleCard;
import com.nortafen.topic.main.model.TopicContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchApi {
    /**
     * The page number is appended as the last path segment, and the listener receives the
     * three-slot list built below.
     */
    public static Request newSearchRequest(ResponseListener<ArrayList> listener,String searchKeyword,int page){
        // Whitespace is removed and the rest percent-encoded, so "red dress" is searched as "reddress".
        String url = "https://api.shop.example/ares/search/keyword/" + Uri.encode(searchKeyword.replaceAll("\\s+", "")) + "/" + page;
        return new JsonBodyRequest(Request.Method.GET,url, null, listener){
            @Override
            protected Response<ArrayList> parseNetworkResponse(NetworkResponse networkResponse) {
                Response<ArrayList> result;
                try {
                    // Decodes with the charset named in the response headers, falling back to
                    // UTF-8 when none is given.
                    String json = new String(networkResponse.data ,
                            HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                    JSONObject jsonObject = new JSONObject(json);
                    // Slot order matters: callers read index 0 as the total, 1 as the page count
                    // and 2 as the rows.
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(jsonObject.getString("total"));
                    int totalPage = jsonObject.getInt("total_page");
                    arrayList.add(totalPage);
                    JSONArray articleArray = jsonObject.optJSONArray("item");
                    ArrayList<TopicContent> items = new ArrayList<>();
                    for (int i = 0; i < articleArray.length(); i++) {
                        JSONObject article = articleArray.getJSONObject(i);
                        TopicContent topicContent = new TopicContent();
                        // Every row is marked type 0, and its fields are written into the
                        // ArticleCard that the new TopicContent already holds.
                        topicContent.type = 0;
                        ArticleCard articleCard = topicContent.article;
                        // The opt getters mean a missing field leaves 0 or an empty string instead
                        // of failing the whole page.
                        articleCard.articleId = article.optInt("article_id");
                        articleCard.articleType = article.optString("article_type");
                        articleCard.title = article.optString("article_title");
                        articleCard.linkUrl = article.optString("link_url");
                        articleCard.nickname = article.optString("nickname");
                        articleCard.avatars = article.optString("avatars");
                        articleCard.categoryId = article.optInt("category_id");
                        articleCard.editDate = article.optString("edit_date");
                        articleCard.replyCount = article.optString("replies_count");
                        // Only the first sub category's name is kept. An empty array gives the
                        // localized placeholder, and no array at all leaves the field as it was.
                        JSONArray subCategoryArray = article.optJSONArray("sub_category");
                        if (subCategoryArray != null) {
                            if (subCategoryArray.length() > 0) {
                                articleCard.subCategoryName = subCategoryArray.getJSONObject(0).optString("name");
                            }
                            else{
                                articleCard.subCategoryName = MainApplication.instance.getString(R.string.no_subcategory_name);
                            }
                        }
                        JSONArray imageArray = article.optJSONArray("images");
                        if (imageArray != null && imageArray.length() > 0) {
                            // Each image URL is appended in array order, so the adapter's four
                            // slots show the first four.
                            for (int j = 0; j < imageArray.length(); j++) {
                                String imgUrl = imageArray.getJSONObject(j).optString("img_url");
                                articleCard.imageUrls.add(imgUrl);
                            }
                        }
                        items.add(topicContent);
                    }
                    arrayList.add(items);
                    // The cache entry is built from the response headers, so Volley caches the
                    // page by its HTTP cache rules.
                    result = Response.success(arrayList, HttpHeaderParser.parseCacheHeaders(networkResponse));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    result = Response.error(new ParseError(je));
                }
                return result;
            }
        };
    }
}
