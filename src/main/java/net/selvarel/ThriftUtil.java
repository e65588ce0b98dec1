/*
 * Converts JsonStruct objects to JSON text, and to and from byte arrays. The byte path runs
 * through ThriftStreamTransport and ThriftProtocol over in-memory streams. Failures are printed
 * and turned into fallback results rather than thrown.
 */
package net.selvarel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThriftUtil {
    static final Logger logger = LoggerFactory.getLogger("ThriftUtil");
    
    public static String toJson(JsonStruct json) {
        String r = null;
        try {
            // A null struct becomes the literal text "null". If building the JSON throws, the
            // struct's own toString is returned instead.
            if (json == null) {
                r = "null";
            } else {
                JSONObject jo = new JSONObject();
                json.toJson(jo);
                r = jo.toString();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            r = json.toString();
        }
        return r;
    }
    
    public static <T extends JsonStruct> T fromBytes(byte[] bytes, Class<T> jsonType) {
        T r = null;
        if (bytes != null) {
            try {
                // jsonType needs an accessible no-argument constructor. Null input, or any failure
                // while creating or reading the struct, yields null.
                r = jsonType.newInstance();
                ByteArrayInputStream byteStream = new ByteArrayInputStream(encode(bytes));
                ThriftStreamTransport transport = new ThriftStreamTransport(byteStream);
                r.read(new ThriftProtocol(transport));
                transport.close();
            } catch (Throwable e) {
                e.printStackTrace();
                r = null;
            }
        }
        return r;
    }
    
    /**
     * Returns its input unchanged; both the read and the write path pass through it.
     */
    static byte[] encode(byte[] data) {
        return data;
    }
    
    public static byte[] toBytes(JsonStruct json) {
        byte[] r = null;
        if (json != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ThriftStreamTransport transport = new ThriftStreamTransport(out);
                json.write(new ThriftProtocol(transport));
                transport.close();
                // The buffer is taken after the transport is closed. On any failure r stays null.
                r = encode(out.toByteArray());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return r;
    }
}
