/*
 * Builds a Volley GET with no body and overrides its response parsing. The bytes are decoded in
 * the charset named by the headers, UTF-8 by default, then Gson parses them into a list of Tag,
 * which is returned with the response's cache headers. A decoding or JSON error becomes a Volley
 * ParseError.
 */
package com.nortafen.main.tag.model;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nortafen.network.JsonBodyRequest;
import com.nortafen.network.ResponseListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Fetches a tag list by its key ("index/shortcut" for the shortcut panel, "search/hot" for the hot
 * searches): GET /ares/{key}, answered with [{"name": "..."}, ...].
 */
public class TagRequest {
    public static Request createSearchRequest(ResponseListener<ArrayList<Tag>> listener, String keyword) {
        // The key is appended without encoding, so it can carry a slash as in index/shortcut.
        return new JsonBodyRequest(Request.Method.GET, "https://api.example/ares/" + keyword, null, listener) {
            @Override
            protected Response<ArrayList<Tag>> parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    // The TypeToken keeps the element type, so Gson builds Tag objects rather than
                    // maps.
                    ArrayList<Tag> tags = new Gson().fromJson(json, new TypeToken<ArrayList<Tag>>() {}.getType());
                    return Response.success(tags, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JsonParseException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
    }
}
