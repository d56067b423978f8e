/*
 * Callback receiving an untyped response object; implementers cast it themselves.
 */
package com.ixvobex.rtls;

interface ResponseListener {
	void onResponse(Object response);
}
