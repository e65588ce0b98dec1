/*
 * Immutable search parameters rendered as a URL query; a null query becomes "", and limit is fixed
 * at 25.
 */
package net.selvarel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Query of a GIF search: the words, the service key and how many results.
 */
public class RequestParams {
    public final String query;
    public final String apiKey;
    public final int limit;

    public RequestParams(String query, String apiKey) {
        this.query = query == null ? "" : query;
        this.apiKey = apiKey;
        this.limit = 25;
    }

    /** q=...&api_key=...&limit=... */
    public String toQueryString() {
        // apiKey must be non-null because URLEncoder.encode rejects null. A query of "a b" becomes
        // q=a+b.
        try {
            return "q=" + URLEncoder.encode(query, "UTF-8") + "&api_key=" + URLEncoder.encode(apiKey, "UTF-8")
                    + "&limit=" + limit;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
