/*
 * Callback taking a Volley error; LocationErrorForwarder implements it.
 */
package com.ixvobex.rtls;

import com.android.volley.VolleyError;

interface ErrorListener {
	void onError(VolleyError error);
}
