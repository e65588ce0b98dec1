package net.selvarel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Unpacks the zip stream into dir (created if missing). The stream is not closed. Entries that
     * would land outside dir are refused.
     */
    public static void unzip(InputStream in, File dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        String root = dir.getCanonicalPath() + File.separator;
        dir.mkdirs();
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            File out = new File(dir, e.getName());
            if (!out.getCanonicalPath().startsWith(root)) {
                throw new IOException("zip entry outside target: " + e.getName());
            }
            if (e.isDirectory()) {
                out.mkdirs();
                continue;
            }
            out.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(out);
            try {
                IoUtils.copy(zin, os);
            } finally {
                os.close();
            }
        }
    }
}
