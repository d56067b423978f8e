/*
 * Builds a Volley GET request for one page of home-page articles and parses the JSON reply into a
 * three-element list: the page number, the total page count, and a list of HomeContent entries.
 * The caller gets that list through the ResponseListener once the returned request has been
 * queued. Items that fail to parse are logged and dropped, so the content list can be shorter than
 * the server's item array.
 */
package com.nortafen.home.model;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.nortafen.network.JsonBodyRequest;
import com.nortafen.network.RequestHelper;
import com.nortafen.network.ResponseListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取得首頁文章
 */

public class HomeArticleApi {

	public static Request fetchArticlePage(ResponseListener<List> listener, int page) {
		RequestHelper.prepare();
		// The page number becomes the last path segment, e.g. page 3 requests .../article/0/3.
		String url = "https://api.magazine.example/ares/index/article/0/" + page;
		return new JsonBodyRequest(Request.Method.GET, url, null, listener) {
			@Override
			protected Response parseNetworkResponse(NetworkResponse response) {
				try {
					// Decodes the body with the charset from the Content-Type header, falling back
					// to UTF-8 when the header names none.
					String jsonString = new String(
							response.data,
							HttpHeaderParser.parseCharset(response.headers, "utf-8"));
					// A missing page or total_page key throws JSONException, which fails the whole
					// response with a ParseError instead of returning a partial list.
					JSONObject jsonObject = new JSONObject(jsonString);
					List<Object> responseArray = new ArrayList();
					responseArray.add(jsonObject.getInt("page")); // [0] 文章頁碼
					responseArray.add(jsonObject.getInt("total_page")); // [1] 總頁碼
					JSONArray itemsArray = jsonObject.optJSONArray("item");

					List<HomeContent> list = new ArrayList<HomeContent>();

					if(itemsArray.length() != 0) {
						for (int i = 0; i < itemsArray.length(); i++) {
							try {
								JSONObject itemObj = itemsArray.getJSONObject(i);

								HomeContent homeContent = new HomeContent();
								// kind 0 marks an article entry; the article object already exists
								// because HomeContent creates one on construction.
								homeContent.kind = 0; //文章種類
								HomeArticle homeArticle = homeContent.article;

								try {
									homeArticle.id = itemObj.getString("id");
									homeArticle.imageUrl = itemObj.optString("img_url");
									homeArticle.title = itemObj.optString("article_title");
									homeArticle.linkUrl = itemObj.optString("link_url");
									homeArticle.type = itemObj.optString("type");
									homeArticle.articleId = itemObj.optString("article_id");
									homeArticle.categoryId = itemObj.optString("category_id");


									// Only the first sub-category is kept; a missing or empty
									// sub_category_id array throws, and the catch below skips the
									// item without adding it.
									JSONArray subCategoryArray = itemObj.getJSONArray("sub_category_id");

									JSONObject subCategoryObj = subCategoryArray.getJSONObject(0);

									homeArticle.subCategoryId = subCategoryObj.optString("id");
									homeArticle.subCategoryName = subCategoryObj.optString("name");

									list.add(homeContent);
								} catch (JSONException e) {
									Log.d("HomeApiPool", e.toString());
									e.printStackTrace();
								}
							} catch (JSONException e) {
								Log.d("HomeApiPool", e.toString());
								e.printStackTrace();
							}
						}
					}
					responseArray.add(list); // [2] 內容

					// The cache entry is derived from the response headers, so Volley's cache
					// follows the server's caching directives.
					return Response.success(responseArray, HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new ParseError(e));
				} catch (JSONException je) {
					return Response.error(new ParseError(je));
				}
			}
		};
	}


}
