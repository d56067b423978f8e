/*
 * Builds the whole multipart body in memory on each getBody call: one part per getParams entry,
 * then one per getFileParts entry, then the closing delimiter. Subclasses supply the parts by
 * overriding those two methods. The response string goes to the ResponseListener given at
 * construction, and its errorListener receives failures.
 */
package com.nortafen.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** A multipart/form-data request: text parts from getParams(), files from getFileParts(). */
public abstract class MultipartRequest extends Request<String> {

    /**
     * Fixed for each request and used by both the content type and every body delimiter, so the
     * two always agree.
     */
    private final String boundary = "----nortafen" + System.currentTimeMillis();
    private ResponseListener<String> listener;
    private Map<String, String> headers;

    public MultipartRequest(int method, String url, Map<String, String> headers, ResponseListener<String> listener) {
        // listener must not be null, since its errorListener is read here.
        super(method, url, listener.errorListener);
        this.listener = listener;
        this.headers = headers;
    }

    protected Map<String, FilePart> getFileParts() {
        return new HashMap<>();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Headers passed in replace Volley's default headers rather than adding to them.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            // A null map adds no text parts.
            if (params != null)
                for (Map.Entry<String, String> e : params.entrySet())
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("utf-8"));
            for (Map.Entry<String, FilePart> e : getFileParts().entrySet()) {
                // Each file part carries its field name, file name and MIME type in its headers,
                // then the raw bytes, then CRLF before the next delimiter.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + e.getValue().fileName + "\"\r\nContent-Type: " + e.getValue().mimeType
                        + "\r\n\r\n").getBytes("utf-8"));
                out.write(e.getValue().content);
                out.write("\r\n".getBytes("utf-8"));
            }
            // The delimiter with two trailing dashes marks the end of the body, as the multipart
            // format requires.
            out.write(("--" + boundary + "--\r\n").getBytes("utf-8"));
        } catch (IOException e) {
            // An encoding error is only logged, and the bytes written up to that point are still
            // returned.
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    public static class FilePart {
        public String fileName;
        public byte[] content;
        public String mimeType;

        public FilePart(String fileName, byte[] content, String mimeType) {
            this.fileName = fileName;
            this.content = content;
            this.mimeType = mimeType;
        }
    }
}
