/*
 * Holds the code and msg values shared by the response types that extend it.
 */
package com.ixvobex.rtls;

class BaseResponse {
	public String code;
	public String message;
}
