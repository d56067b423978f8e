package com.ixvobex.rtls;

interface ApiCallback {
	void onApiResult(int requestId, Object result);

	void onApiError(int requestId, VolleyError2 error);
}
