package com.ixvobex.rtls;

interface ErrorListener {
	void onError(VolleyError2 error);
}
