/*
 * Receives a request's outcome by request id: a result object or a Volley error.
 */
package com.ixvobex.rtls;

import com.android.volley.VolleyError;

interface ApiCallback {
	void onApiResult(int requestId, Object result);

	void onApiError(int requestId, VolleyError error);
}
