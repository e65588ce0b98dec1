/*
 * start launches one ImeBackend per JVM over a temporary data folder and points the app's API base
 * URL at it. serve writes that folder's config.json and makes the app fetch it through UpdateMgr,
 * returning only when the app holds the new version. start must run first, since serve writes into
 * data.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;

import com.fennotix.core.dict.ImeTestSupport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.ImeBackend;

/**
 * Test helper: a server stand-in of its own (ImeBackend over a temporary data folder) whose
 * remote config the test sets; the app fetches it as UpdateMgr.checkUpdate does.
 */
public final class ConfigServer {
    static File data;
    static String address;

    /** Call before the app is created (@BeforeClass): starts once per JVM, points ImeServiceApi at it. */
    public static synchronized void start() throws IOException {
        if (data == null) {
            data = Files.createTempDirectory("config").toFile();
            // The backend is given this folder through ime.server.data while it is constructed,
            // then the property is put back, so another server sharing that property keeps its own
            // folder.
            String shared = System.getProperty("ime.server.data");
            System.setProperty("ime.server.data", data.getPath());
            address = new ImeBackend(0).address;
            if (shared == null) {
                System.clearProperty("ime.server.data");
            } else {
                System.setProperty("ime.server.data", shared);
            }
        }
        // Set on every call, even when the server already runs, so each caller points the app back
        // at this server.
        System.setProperty("ime.api.baseUrl", address + "/api");
    }

    /** Serves {config: {value: version, fields}} (quotes may be written ') and waits until the app has it. */
    public static void serve(int version, String fields) throws Exception {
        // serve(3, "'x':1") writes {"config":{"value":3,"x":1}} once quotes are swapped; an empty
        // fields string adds no comma.
        String json = "{'config':{'value':" + version + (fields.isEmpty() ? "" : "," + fields) + "}}";
        Files.write(new File(data, "config.json").toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        UpdateMgr.getInstance().checkUpdate(null, true);
        // The fetch is asynchronous; waiting on the stored value ties the return to the app having
        // applied this version.
        ImeTestSupport.waitFor(() -> ConfigUtil.getConfigValue() == version);
        assertEquals(version, ConfigUtil.getConfigValue());
    }
}
