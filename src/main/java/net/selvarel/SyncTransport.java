/*
 * A thin pass-through: send hands the method name and body to the wrapped HttpRequest and returns
 * its reply bytes as they are.
 */
package net.selvarel;

import java.io.IOException;

/** Carries the calls of a service client over one HTTP exchange. */
public class SyncTransport {
    final HttpRequest request;

    public SyncTransport(HttpRequest request) {
        this.request = request;
    }

    public byte[] send(String method, byte[] body) throws IOException {
        return request.execute(method, body);
    }
}
