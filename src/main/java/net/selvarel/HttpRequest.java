/*
 * Callers build a request from a URL, the POST choice and an optional handler, set timeouts and
 * headers, then call execute. execute resolves the URL, writes the body through the handler's
 * output wrapper, and reads the status and headers. It then lets the handler see the connection
 * and reads the body through the handler's input wrapper. The handler's onDone runs last.
 */
package net.selvarel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * One HTTP exchange with the backend over HttpURLConnection: a GET, or a POST whose body is the
 * request struct's JSON. The handler, when given, wraps the body streams (AES in ImeServiceApi).
 * A URL that is not absolute is taken relative to the configured base URL.
 */
public class HttpRequest {
    public interface ResponseHandler {
        void onConnected(URLConnection connection);

        InputStream wrapInput(URLConnection connection, InputStream input) throws IOException;

        OutputStream wrapOutput(URLConnection connection, OutputStream output) throws IOException;

        void onDone();
    }

    /** Base URL that relative request URLs resolve against; ImeServiceApi sets it. */
    static volatile String baseUrl = "";

    final String url;
    final boolean post;
    final ResponseHandler handler;
    int connectTimeout = 15000;
    int readTimeout = 20000;
    Map<String, String> headers;
    /**
     * Volatile, so a thread other than the one running execute sees the headers of the latest
     * exchange.
     */
    volatile Map<String, List<String>> responseHeaders;

    public HttpRequest(String url, boolean post, ResponseHandler handler) {
        this.url = url;
        this.post = post;
        this.handler = handler;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    String buildUrl() {
        String u = url == null ? "" : url;
        if (u.startsWith("http://") || u.startsWith("https://")) {
            return u;
        }
        String base = baseUrl;
        return u.isEmpty() ? base : base.endsWith("/") ? base + u : base + "/" + u;
    }

    /** Sends the call and returns the (unwrapped) response body; the method name goes in the "Method" header. */
    public byte[] execute(String method, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(buildUrl()).openConnection();
        try {
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            // Set after the caller's headers, so these two values replace any entries with the
            // same name in the map.
            conn.setRequestProperty("Method", method);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                if (handler != null) {
                    out = handler.wrapOutput(conn, out);
                }
                // A null body is sent as an empty body rather than failing.
                out.write(body == null ? new byte[0] : body);
                // Closing completes the body, including anything the wrapper still holds, before
                // getResponseCode sends the request and waits for the answer.
                out.close();
            }
            int status = conn.getResponseCode();
            // Headers are kept and the handler is told before the status check, so both happen
            // even when the call then fails.
            responseHeaders = conn.getHeaderFields();
            if (handler != null) {
                handler.onConnected(conn);
            }
            if (status / 100 != 2) {
                // Any status outside 200..299 throws, and the body is not read.
                throw new IOException("HTTP " + status + " from " + conn.getURL());
            }
            InputStream in = conn.getInputStream();
            if (handler != null) {
                in = handler.wrapInput(conn, in);
            }
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                // Reads to the end of the stream in 8 KB chunks, so the whole body is held in
                // memory.
                for (int n; (n = in.read(b)) >= 0; ) {
                    buf.write(b, 0, n);
                }
                return buf.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            // Runs on success and on every exception after the connection was opened, so the
            // connection is released and onDone is called once.
            conn.disconnect();
            if (handler != null) {
                handler.onDone();
            }
        }
    }
}
