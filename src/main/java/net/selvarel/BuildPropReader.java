/*
 * Loads the build.prop file under the system root directory into a Properties table once, at
 * create, which throws if the file can't be read; getProperty returns null for a missing key.
 */
package net.selvarel;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildPropReader {
    private final Properties properties = new Properties();

    private BuildPropReader() throws IOException {
        final File prop = new File(Environment.getRootDirectory(), "build.prop");
        properties.load(new FileInputStream(prop));
    }

    public static BuildPropReader create() throws IOException {
        return new BuildPropReader();
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
