/*
 * Unpacks a zip of sound files into a folder and loads each file into a new SoundPool, keyed by
 * its file name without extension. load() does this in one pass: for every usable entry it writes
 * the bytes to disk first and then passes that file path to SoundPool.load. release() frees the
 * pool and empties the map, so ids taken from soundIds are meaningless after it.
 */
package net.selvarel;

import android.media.AudioAttributes;
import android.media.SoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A key-sound pack: a zip of sound files, each named after the key it sounds for (e.g.
 * "spaceKey.ogg", "pianoKey.ogg", "0_1.ogg" for keyAction 0 / keyEvent 1). load() unpacks it into a
 * folder and loads every sound into a SoundPool; soundIds maps the file name without extension to
 * the SoundPool id.
 */
public class SoundPack {

    /**
     * Filled only by load(). A later entry with the same base name, such as "a.ogg" after "a.wav",
     * replaces the earlier id.
     */
    public final Map<String, Integer> soundIds = new HashMap<String, Integer>();
    public final String pianoKeyName = "pianoKey";
    public final String progressKeyName = "progressKey";
    public final String flashKeyName = "flashKey";
    public SoundPool soundPool;

    public static SoundPack load(File zipFile, String dirPath) throws IOException {
        final File dir = new File(dirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dirPath);
        }
        final SoundPack pack = new SoundPack();
        pack.soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()).build();
        final ZipFile zip = new ZipFile(zipFile);
        try {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                final String name = new File(entry.getName()).getName();
                final int dot = name.lastIndexOf('.');
                // Skips directories, names with no dot, and names whose only dot comes first, such
                // as ".x". "x.ogg" has its dot at 1 and is kept.
                if (entry.isDirectory() || dot <= 0) {
                    continue;
                }
                // entries are flattened into dir, so no path in the zip can point outside it
                final File out = new File(dir, name);
                final InputStream in = zip.getInputStream(entry);
                final OutputStream os = new FileOutputStream(out);
                try {
                    IoUtils.copy(in, os);
                } finally {
                    os.close();
                    in.close();
                }
                // SoundPool.load returns the id at once and keeps loading in the background, so a
                // sound may not play until its load completes.
                pack.soundIds.put(name.substring(0, dot), pack.soundPool.load(out.getPath(), 1));
            }
        } finally {
            zip.close();
        }
        return pack;
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        soundIds.clear();
    }

}
