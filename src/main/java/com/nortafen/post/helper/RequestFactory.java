/*
 * Builds Volley requests for the article and draft endpoints. These are two GETs that load an
 * article for editing or a saved draft as a PostItem, POSTs that publish an article to the regular
 * or the guest endpoint, a draft save with a caller-chosen method, a draft DELETE, and a multipart
 * image upload that yields the stored file name. Each builder calls RequestHelper.prepare() and
 * returns the request without sending it. All but the upload take every header from
 * MainApplication.instance.getAuthParams(). Except for the two GETs and the guest POST, a failed
 * response with a body reaches the listener as a plain VolleyError with that body as its message.
 */
package com.nortafen.post.helper;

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
import com.nortafen.network.ImageCompressor;
import com.nortafen.network.JsonBodyRequest;
import com.nortafen.network.MultipartRequest;
import com.nortafen.network.RequestHelper;
import com.nortafen.network.ResponseListener;
import com.nortafen.post.item.PostItem;
import com.nortafen.post.item.RecyclerItem;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RequestFactory {
    /**
     * Loads an article by type and id. The body is decoded with the charset from the response
     * headers, or UTF-8 if none is given, and mapped into a PostItem by Gson. Each block's content
     * and desc then go through stripHtml, so the listener receives plain text there, while title
     * and other fields keep any markup.
     */
    public static Request createArticleEditRequest(String articleType, int articleId, final  ResponseListener<PostItem> listener) {
        RequestHelper.prepare();
        String url = "https://api.example/ares/article/edit/"+articleType+"/"+articleId;
        Request request = new JsonBodyRequest(Request.Method.GET, url, null, listener) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                Response result;
                try {
                    String jsonStr = new String(
                            response.data,
                            HttpHeaderParser.parseCharset(
                                    response.headers,
                                    "utf-8"));
                    PostItem item = JsonUtils.fromJson(jsonStr, PostItem.class);
                    for(RecyclerItem i: item.content) {
                        if (null != i.content) {
                            i.content = stripHtml(i.content);
                        }
                        if (null != i.desc) {
                            i.desc = stripHtml(i.desc);
                        }
                    }
                    // The cache entry comes from the response headers, so Volley may serve this
                    // item from its cache on a repeat GET.
                    result = Response.success(
                            item,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (JsonParseException e) {
                    // JSON and charset failures become a ParseError delivered to the error
                    // listener.
                    result = Response.error(new ParseError(e));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                }
                return  result;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request header comes from this map; nothing is added to it here.
                Map<String, String> params =  MainApplication.instance.getAuthParams();
                return  params;

            }
        };
        return request;
    }

    /**
     * Uses the same decoding and stripHtml pass as createArticleEditRequest, for a draft addressed
     * by its id alone.
     */
    public static Request createDraftRequest(int draftId, final  ResponseListener<PostItem> listener) {
        RequestHelper.prepare();
        String url = "https://api.example/ares/draft/"+draftId;
        Request request = new JsonBodyRequest(Request.Method.GET, url, null, listener) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                Response result;
                try {
                    String jsonStr = new String(
                            response.data,
                            HttpHeaderParser.parseCharset(
                                    response.headers,
                                    "utf-8"));
                    PostItem item = JsonUtils.fromJson(jsonStr, PostItem.class);
                    for(RecyclerItem i: item.content) {
                        if (null != i.content) {
                            i.content = stripHtml(i.content);
                        }
                        if (null != i.desc) {
                            i.desc = stripHtml(i.desc);
                        }
                    }
                    result = Response.success(
                            item,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (JsonParseException e) {
                    result = Response.error(new ParseError(e));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                }

                return  result;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params =  MainApplication.instance.getAuthParams();
                return  params;

            }
        };
        return request;
    }

    /**
     * Parses str as HTML and joins the own text of every div, p and b element in document order
     * with no separator, so text inside any other tag is dropped; for example,
     * "<p>Hi</p><b>there</b>" gives "Hithere".
     */
    public static String stripHtml(String str) {
        Document doc = Jsoup.parse(str);
        Elements elements = doc.select("div, p, b");
        StringBuilder buffer = new StringBuilder();
        boolean html = false;
        for (Element e : elements) {
            buffer.append(e.ownText());
            html = true;
        }
        // Plain text with none of those tags is returned unchanged. If such elements exist but
        // have no own text, the result is an empty string, as for "<p></p>".
        if (buffer.toString().equals("") && html == false) {
            buffer.append(str);
        }
        return buffer.toString();
    }

    /**
     * Serialises the post with Gson and renames keys by plain text replacement before building the
     * JSON body. A JSONException is printed and null is returned, so the caller must check the
     * result before queueing it. Errors reach the listener as Volley reported them, with the
     * response intact, since parseNetworkError is not overridden here.
     */
    public static Request createGuestArticleRequest(PostItem post, final ResponseListener listener) {
        RequestHelper.prepare();
        Gson gson = new Gson();
        String json = gson.toJson(post);
        // Order matters: sub_category_id first becomes temp, and then a key written _sub_id takes
        // the name sub_category_id, so {"sub_category_id":3,"_sub_id":5} becomes
        // {"temp":3,"sub_category_id":5}. In the reverse order the new key would turn into temp
        // too. Both replacements also change matching text inside values.
        json = json.replace("sub_category_id", "temp");
        json = json.replace("_sub_id", "sub_category_id");
        JsonObjectRequest postRequest = null;
        try {
            postRequest = new JsonObjectRequest(
                    Request.Method.POST, "https://api.example/ares/article_forum_guest",
                    new JSONObject(json),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Passes Volley's JSON reply and errors straight on to the app's
                            // ResponseListener.
                            listener.onResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            listener.onErrorResponse(error);
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = MainApplication.instance.getAuthParams();
                    return params;

                }
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postRequest;
    }

    /**
     * Uses the same key renaming and null-on-JSONException as createGuestArticleRequest, posted to
     * the regular article endpoint, with the error body turned into the message as described
     * below.
     */
    public static Request createArticleRequest(PostItem post, final ResponseListener listener) {
        Gson gson = new Gson();
        String json = gson.toJson(post);
        json = json.replace("sub_category_id", "temp");
        json = json.replace("_sub_id", "sub_category_id");
        RequestHelper.prepare();
        JsonObjectRequest postRequest = null;
        try {
            postRequest = new JsonObjectRequest(
                    Request.Method.POST, "https://api.example/ares/article",
                    new JSONObject(json),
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
            ) {
                // When the failed response has a body, that body is decoded with the platform
                // default charset into the message of a new VolleyError. That error no longer
                // carries the networkResponse, so the listener cannot read the status code from
                // it.
                @Override
                protected VolleyError parseNetworkError(VolleyError error) {
                    if (error.networkResponse != null  && error.networkResponse.data != null) {
                        error = new VolleyError(new String(error.networkResponse.data));
                    }
                    return error;
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = MainApplication.instance.getAuthParams();
                    return params;

                }
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postRequest;
    }

    /**
     * Multipart POST of one image. The form fields are hash_id and type img, and the part named
     * file holds the image compressed by ImageCompressor.compressToJpegBytes, sent under the
     * file's own name with type image/jpg. Success yields the filename string from the JSON reply.
     */
    public static Request createImageUploadRequest(Map<String, String>params, final String hashId, final String imgPath, final ResponseListener<String> listener) {
        RequestHelper.prepare();
        MultipartRequest fileUploadRequest = new MultipartRequest(
                Request.Method.POST, "https://files.example/images",
                params, listener) {
            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                Response result;
                try {
                    String jsonStr = new String(
                            response.data,
                            HttpHeaderParser.parseCharset(
                                    response.headers,
                                    "utf-8"));
                    JSONObject obj = new JSONObject(jsonStr);
                    // A reply without a filename string makes getString throw, and that becomes a
                    // ParseError.
                    result = Response.success(obj.getString("filename"), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                } catch (JSONException e) {
                    result = Response.error(new ParseError(e));
                }
                return  result;
            }
            @Override
            protected VolleyError parseNetworkError(VolleyError error) {
                if (error.networkResponse != null  && error.networkResponse.data != null) {
                    error = new VolleyError(new String(error.networkResponse.data));
                }
                return error;
            }


            @Override
            protected Map<String, String> getParams () {
                Map<String, String> params = new HashMap<>();
                params.put("hash_id", hashId);
                params.put("type","img");
                return params;
            }

            @Override
            protected Map<String, MultipartRequest.FilePart> getFileParts() {
                final Map<String, MultipartRequest.FilePart> params = new HashMap<>();
                File f = new File(imgPath);
                // The image is compressed when this part map is built, inside this override.
                params.put("file", new MultipartRequest.FilePart(f.getName(), ImageCompressor.compressToJpegBytes(imgPath), "image/jpg"));
                return params;
            }
        };
        // A 30-second timeout and zero retries, so a slow upload fails after one attempt instead
        // of being sent again.
        fileUploadRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return fileUploadRequest;
    }

    /**
     * Serialises the post as is, without the key renaming used for articles, and sends it to the
     * draft endpoint with the given method. Returns null if the JSON cannot be built; errors with
     * a body arrive as a message-only VolleyError.
     */
    public static Request saveDraftRequest(final int method, PostItem post, final ResponseListener listener ) {
        Gson gson = new Gson();
        String json = gson.toJson(post);
        RequestHelper.prepare();
        JsonObjectRequest saveRequest = null;
        try {
            // method must be a Volley Request.Method constant such as POST (1) or PUT (2).
            saveRequest = new JsonObjectRequest(method,
                    "https://api.example/ares/draft",
                    new JSONObject(json),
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
            ) {
                @Override
                protected VolleyError parseNetworkError(VolleyError error) {
                    if (error.networkResponse != null  && error.networkResponse.data != null) {
                        error = new VolleyError(new String(error.networkResponse.data));
                    }
                    return error;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = MainApplication.instance.getAuthParams();
                    return params;

                }

            };
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return saveRequest;

    }

    /**
     * Sends a DELETE with a JSON body naming the draft; JSONObject(Map) gives {"draft_id":42} for
     * id 42. Unlike the other builders this one has no JSONException to catch, so it never returns
     * null.
     */
    public static Request createDeleteDraftRequest(int draftId, final ResponseListener listener) {
        RequestHelper.prepare();

        Map<String, Integer> map = new HashMap<>();
        map.put("draft_id", draftId);
        JSONObject param = new JSONObject(map);
        JsonObjectRequest deleteJsonObjRequest = new JsonObjectRequest(Request.Method.DELETE,
                "https://api.example/ares/draft",
                param,
                new Response.Listener<JSONObject>() {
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
            protected VolleyError parseNetworkError(VolleyError error) {
                if (error.networkResponse != null  && error.networkResponse.data != null) {
                    error = new VolleyError(new String(error.networkResponse.data));
                }
                return error;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = MainApplication.instance.getAuthParams();
                return params;

            }
        };
        return deleteJsonObjRequest;
    }

}
