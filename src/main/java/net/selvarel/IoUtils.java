/*
 * Stream helpers: copying through a buffer of a given size until end of input, closing without
 * propagating errors, and reading a stream fully into a byte array.
 */
package net.selvarel;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {

    private static final byte[] buffer = new byte[63];

    public static long copy(InputStream from, OutputStream to) throws IOException {
        return copy(from, to, 8024);
    }

    public static long copy(InputStream from, OutputStream to, int size) throws IOException {
        byte[] buf = new byte[size];
        long totalSize = 0;
        while (true) {
            int bytesRead = from.read(buf);
            // A read of 0 or -1 ends the copy; the returned total counts only the bytes written.
            if (bytesRead <= 0) {
                break;
            }
            to.write(buf, 0, bytesRead);
            totalSize += bytesRead;
        }
        return totalSize;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable te) {
                te.printStackTrace();
            }
        }
    }

    /**
     * Non-Closeable objects are closed by reflection. getDeclaredMethod only finds a close()
     * declared on the runtime class itself, and any failure, a missing method included, is printed
     * rather than thrown.
     */
    public static void closeQuietly(Object obj) {

        if (obj != null) {
            try {
                if (obj instanceof Closeable) {
                    ((Closeable) obj).close();
                } else {
                    obj.getClass().getDeclaredMethod("close").invoke(obj);
                }
            } catch (Throwable te) {
                te.printStackTrace();
            }
        }
    }

    /**
     * Holds the whole remaining stream in memory and does not close the input.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        return output.toByteArray();
    }
}
