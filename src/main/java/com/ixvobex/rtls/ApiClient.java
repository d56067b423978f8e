/*
 * Sends a GET through one shared Volley queue and hands the outcome to an ApiCallback.
 * requestLocation wraps the caller in two forwarders; they call deliverString or deliverError with
 * request id 8, and those call the owner.
 */
package com.ixvobex.rtls;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/** HTTP client of the locator server; request 8 asks where a beacon's device is (a text reply). */
class ApiClient {

	/**
	 * Built lazily on the first request from the application context, so the queue does not hold
	 * on to the caller's Activity.
	 */
	private static RequestQueue queue;

	static void requestLocation(Context context, String url, ApiCallback owner) {
		if (queue == null)
			queue = Volley.newRequestQueue(context.getApplicationContext());
		final ResponseListener listener = new LocationStringForwarder(owner);
		final ErrorListener errorListener = new LocationErrorForwarder(owner);
		queue.add(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				listener.onResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The error passed on is a new VolleyError whose cause is Volley's error, so
				// callers read the details through getCause().
				errorListener.onError((VolleyError) new VolleyError().initCause(error));
			}
		}));
	}

	static void deliverJson(ApiCallback owner, JSONObject json, int requestId) {
		owner.onApiResult(requestId, json);
	}

	static void deliverString(ApiCallback owner, String string, int requestId) {
		owner.onApiResult(requestId, string);
	}

	static void deliverError(ApiCallback owner, VolleyError error, int requestId) {
		owner.onApiError(requestId, error);
	}
}
