package com.nortafen.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Adapts Volley's success and error callbacks to onSuccess and onError, which do nothing unless
 * overridden; errorListener points at the instance itself, ready for Request constructors.
 */
public abstract class ResponseListener<T> implements Response.Listener<T>, Response.ErrorListener {
    public Response.ErrorListener errorListener = this;
    @Override public void onResponse(T response) { onSuccess(response); }
    public void onSuccess(T response) { }
    @Override public void onErrorResponse(VolleyError error) { onError(error); }
    public void onError(VolleyError error) { }
}
