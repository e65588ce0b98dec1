/*
 * Wraps exactly one stream. The input constructor makes it read-only and the output constructor
 * write-only, with the other side null. Calling read on an output transport, or write on an input
 * one, throws NullPointerException.
 */
package net.selvarel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Byte transport of a StructProtocol over one input or one output stream. */
public class ThriftStreamTransport {
    final InputStream in;
    final OutputStream out;

    public ThriftStreamTransport(InputStream in) {
        this.in = in;
        this.out = null;
    }

    public ThriftStreamTransport(OutputStream out) {
        this.in = null;
        this.out = out;
    }

    /** Next byte, or -1 at the end of the input. */
    public int read() throws IOException {
        return in.read();
    }

    public void write(byte[] bytes) throws IOException {
        out.write(bytes);
    }

    public void close() throws IOException {
        if (in != null) {
            in.close();
        }
        if (out != null) {
            // Flushing before closing pushes out buffered bytes; close only touches the stream
            // that exists.
            out.flush();
            out.close();
        }
    }
}
