package com.ixvobex.rtls;

class VolleyError2 extends Exception {

	public final NetworkResponse2 networkResponse;

	public VolleyError2() {
		networkResponse = null;
	}

	public VolleyError2(NetworkResponse2 response) {
		networkResponse = response;
	}
}
