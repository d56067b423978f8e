/*
 * Callback for an operation that ends with either a result string or an error message.
 */
package com.ixvobex.rtls;

public interface StringResultListener {
	public void onSuccess(String result);
	public void onFailure(String errorMessage);
}
