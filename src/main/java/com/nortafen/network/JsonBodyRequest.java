/*
 * Sends a map as a UTF-8 JSON body and hands the decoded response text to a ResponseListener,
 * which also serves as Volley's error listener.
 */
package com.nortafen.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

public class JsonBodyRequest<T> extends Request<T> {

	private ResponseListener<T> listener;
    private Map<String, Object> body;
    /**
     * Per-attempt timeout in milliseconds; with zero retries it is also the total wait.
     */
    private int timeoutMs = 30000;
	
	 public JsonBodyRequest(int method, String url, Map<String, Object> body, ResponseListener<T> listener) {
	        super(method, url, listener.errorListener);
	        this.listener = listener;
	        this.body = body;

            // no retries, no backoff
            setRetryPolicy(new DefaultRetryPolicy(
                    timeoutMs,
                    0,
                    1.0f));

	 }

	    @Override
	    protected Map<String, String> getParams() throws AuthFailureError {
	        // Null here means Volley builds no form-encoded body, leaving getBody as the only
	        // source of content.
	        return null;
	    }

	    @Override
	    public byte[] getBody() throws AuthFailureError {
	    	if (body != null) {
                // Each map entry becomes a JSON member; a null map skips this block entirely.
                String jsonStr = new JSONObject(body).toString();
	    		if (jsonStr == null)
	    			return null;
	    		
				try {
					return  jsonStr.getBytes("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
	    	
	        // Reached when body is null or UTF-8 encoding fails; Volley's default encodes
	        // getParams, which is null here, so no body is sent.
	        return super.getBody();
	    }
	    
	    @Override
	    protected void deliverResponse(T result) {
	        if (listener != null) {
	            listener.onResponse(result);
	        }
	    }
	    
	    @Override
	    protected Response parseNetworkResponse(NetworkResponse response) {
	        String data;
	        try {
	            // Charset comes from the Content-Type header, falling back to UTF-8 when none is
	            // given; an unsupported name falls to platform-default decoding below.
	            data
	                    = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
	        } catch (UnsupportedEncodingException e) {
	            data = new String(response.data);
	        }
	        // The decoded String is what deliverResponse receives, whatever T is declared as.
	        return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
	    }

}
