/*
 * Adds params to the URL the base request builds, encoding each key and value as UTF-8.
 */
package net.selvarel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/** An exchange whose parameters go into the query string. */
public class QueryParamsHttpRequest extends HttpRequest {
    Map<String, String> params;

    public QueryParamsHttpRequest(String url, boolean post, ResponseHandler handler) {
        super(url, post, handler);
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    String buildUrl() {
        StringBuilder u = new StringBuilder(super.buildUrl());
        if (params != null) {
            try {
                for (Map.Entry<String, String> p : params.entrySet()) {
                    // The first parameter gets '?' unless the base URL already has one, and later
                    // ones get '&'. For example, base /p with {a="x y"} becomes /p?a=x+y, and a
                    // null value is sent as a=.
                    u.append(u.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(p.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // Java always supports UTF-8; the checked exception is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
        return u.toString();
    }
}
