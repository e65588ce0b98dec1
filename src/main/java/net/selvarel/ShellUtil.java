/*
 * Runs one shell command synchronously, logs its output and returns the exit code.
 */
package net.selvarel;

import android.util.Log;

import java.io.IOException;

public final class ShellUtil {

    private ShellUtil() {
    }

    /**
     * Runs cmd through "sh -c" ("su -c" when asRoot) and waits for it; gives the exit code, or -1
     * when the command could not run. Its output goes to the log.
     */
    public static int exec(String cmd, boolean asRoot) {
        Process p = null;
        try {
            p = new ProcessBuilder(asRoot ? "su" : "sh", "-c", cmd).redirectErrorStream(true).start();
            // stderr is merged and fully read before waitFor, so a filled pipe cannot stall the
            // process before it exits.
            String out = StringUtils2.readStream(p.getInputStream(), "utf-8");
            int code = p.waitFor();
            Log.d("ShellUtil", cmd + " -> " + code + " " + out);
            return code;
        } catch (IOException | InterruptedException e) {
            Log.w("ShellUtil", "exec " + cmd + ": " + e);
            return -1;
        } finally {
            if (p != null) {
                // destroy in finally ends the process even after an interruption.
                p.destroy();
            }
        }
    }
}
