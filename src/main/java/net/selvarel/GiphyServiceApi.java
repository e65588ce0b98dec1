/*
 * Runs GIF searches on a background executor and hands each result to the listener on the main
 * thread. The service address is read from the system property on every call, so setting it later
 * takes effect at the next search or URL rewrite. enqueue always calls back, with null data on any
 * failure.
 */
package net.selvarel;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the GIF search service. Its address comes from the system property
 * "gif.service.url" (for example http://127.0.0.1:8090); without it no request is made. A search
 * is GET {url}/v1/gifs/search?q=..&api_key=..&limit=.., answered with JSON as in ResponseData.
 * The same address replaces the GIF CDN hosts of the built-in GIF lists (toServiceUrls).
 */
public class GiphyServiceApi {
    public static final String BASE_URL_PROPERTY = "gif.service.url";

    public interface ResponseListener<T> {
        /** Called on the main thread; data is null when the search failed. */
        void onSuccess(T data, Map<String, List<String>> headers);
    }

    static final Logger log = LoggerFactory.getLogger("GiphyServiceApi");
    private static final GiphyServiceApi instance = new GiphyServiceApi();
    /**
     * Bound to the main looper, so callbacks posted through it run on the UI thread whichever
     * thread posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static GiphyServiceApi getInstance() {
        return instance;
    }

    /** The configured service address without a trailing slash, or null. */
    static String baseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        url = url.trim();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** Points URLs of the GIF CDN (mediaN.giphy.com) at the configured service. */
    static void toServiceUrls(List<String> urls) {
        String base = baseUrl();
        if (base == null) {
            return;
        }
        for (int i = 0; i < urls.size(); i++) {
            urls.set(i, urls.get(i).replaceFirst("^https?://media\\d*\\.giphy\\.com", base));
        }
    }

    public void enqueue(final RequestParams params, final ResponseListener<ResponseData> listener) {
        AsyncTaskRunner.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ResponseData data = null;
                // Starts as an empty map so the listener never gets null headers, even when no
                // request is made.
                Map<String, List<String>> headers = Collections.emptyMap();
                String base = baseUrl();
                if (base == null) {
                    log.warn("no GIF service address (" + BASE_URL_PROPERTY + ")");
                } else {
                    HttpURLConnection conn = null;
                    try {
                        conn = (HttpURLConnection) new URL(base + "/v1/gifs/search?" + params.toQueryString()).openConnection();
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(15000);
                        // Reading the header fields makes the connection and fetches the response
                        // head, so headers are captured before the status is checked.
                        headers = conn.getHeaderFields();
                        // Any status other than 200 leaves data null while keeping the headers.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
                            try {
                                data = new Gson().fromJson(reader, ResponseData.class);
                            } finally {
                                reader.close();
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions are logged and swallowed; the listener still runs, with null
                        // data.
                        log.warn("search failed: " + e);
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
                // Copied into final locals so the posted Runnable can capture them.
                final ResponseData result = data;
                final Map<String, List<String>> resultHeaders = headers;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSuccess(result, resultHeaders);
                        }
                    }
                });
            }
        });
    }
}
