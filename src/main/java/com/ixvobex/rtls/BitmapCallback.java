package com.ixvobex.rtls;

interface BitmapCallback {
	void onResponse(Object response);
}
