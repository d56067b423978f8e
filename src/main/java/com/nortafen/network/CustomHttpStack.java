package com.nortafen.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * HurlStack that sends the body of DELETE requests (HurlStack drops it), and that points every
 * request at the server named by the system property nortafen.server (e.g. http://127.0.0.1:8080),
 * replacing scheme and host; unset, URLs go out as written.
 */
public class CustomHttpStack extends HurlStack {

    public CustomHttpStack() {
        super(url -> System.getProperty("nortafen.server") == null ? url
                : url.replaceFirst("^\\s*[a-zA-Z]+://[^/]+", System.getProperty("nortafen.server")));
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        if (request.getMethod() == Request.Method.DELETE && request.getBody() != null)
            request = new DeleteWithBody(request);
        return super.executeRequest(request, additionalHeaders);
    }

    @Override
    protected OutputStream createOutputStream(Request<?> request, HttpURLConnection connection, int length) throws IOException {
        if (request instanceof DeleteWithBody) connection.setRequestMethod("DELETE");
        return super.createOutputStream(request, connection, length);
    }

    /** Goes through HurlStack as a POST, so its body is written; the method becomes DELETE above. */
    private static class DeleteWithBody extends Request<Object> {
        private final Request<?> request;

        DeleteWithBody(Request<?> request) {
            super(Method.POST, request.getUrl(), null);
            this.request = request;
            setRetryPolicy(request.getRetryPolicy());
        }

        @Override public Map<String, String> getHeaders() throws AuthFailureError { return request.getHeaders(); }
        @Override public byte[] getBody() throws AuthFailureError { return request.getBody(); }
        @Override public String getBodyContentType() { return request.getBodyContentType(); }
        @Override protected Response<Object> parseNetworkResponse(NetworkResponse response) { return null; }
        @Override protected void deliverResponse(Object response) { }
    }
}
