/*
 * Static helpers over java.io.File and yyyyMMdd day strings. Every delete variant goes through one
 * depth-first delete, and moveFile reuses it to clear its target. Day strings are parsed and
 * formatted with a fresh US-locale formatter on each call, so the helpers keep no shared state
 * between calls. The push labels are plain constants returned by their getters.
 */
package net.selvarel;

import com.fennotix.MainApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** File, day-string and push-label helpers shared by the managers. */
public final class FileHelper {

    /** Stat labels of the "set as default keyboard" push (its notification name is "defaultfk"). */
    static final String PUSH_SOURCE = "push";
    static final String PUSH_ID = "defaultfk";

    private FileHelper() {
    }

    // ---- files

    public static boolean isDirectory(File f) {
        return f != null && f.isDirectory();
    }

    /** Deletes a file or a whole directory tree; failures are ignored. */
    public static boolean delete(File f) {
        // A missing or null file yields false without touching anything, so callers can delete
        // unconditionally.
        if (f == null || !f.exists()) {
            return false;
        }
        // listFiles returns null for a plain file, so only directories recurse. Children go first
        // because File.delete fails on a non-empty directory. The result reports only whether the
        // top-level entry was removed.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        return f.delete();
    }

    public static boolean deleteFile(File f) { return delete(f); }

    public static boolean deleteQuietly(File f) { return delete(f); }

    public static boolean deleteRecursive(File f) { return delete(f); }

    /** Renames, replacing an existing target. */
    public static boolean moveFile(File from, File to) {
        if (from == null || to == null || !from.exists()) {
            return false;
        }
        // The existing target is deleted first, since File.renameTo may fail when the destination
        // is present. A directory target is removed with its whole tree.
        if (to.exists()) {
            delete(to);
        }
        File parent = to.getParentFile();
        if (parent != null) {
            // Missing parent folders of the target are created so the rename has a place to land;
            // the result of mkdirs is not checked.
            parent.mkdirs();
        }
        return from.renameTo(to);
    }

    /** File name without its last extension: "a.b.zip" gives "a.b". */
    public static String getBaseName(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // A dot at position 0 keeps the whole name, so ".nomedia" stays ".nomedia". A name without
        // a dot is returned unchanged.
        return dot <= 0 ? name : name.substring(0, dot);
    }

    public static boolean anyMatch(File dir, FilenameFilter filter) {
        // File.list returns null when dir is not a readable directory, and that counts as no
        // match.
        String[] names = dir == null ? null : dir.list(filter);
        return names != null && names.length > 0;
    }

    /** Files under dir (searched depth-first) whose name ends with suffix, ignoring case. */
    public static File[] findFiles(File dir, String suffix) {
        List<File> out = new ArrayList<File>();
        // The suffix is lowercased once here and collect lowercases each file name, so ".ZIP" and
        // ".zip" match alike.
        collect(dir, suffix.toLowerCase(Locale.US), out);
        return out.toArray(new File[0]);
    }

    private static void collect(File dir, String suffix, List<File> out) {
        // A null dir or a non-directory adds nothing; subdirectories are walked in the order
        // listFiles returns them.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    collect(f, suffix, out);
                } else if (f.getName().toLowerCase(Locale.US).endsWith(suffix)) {
                    out.add(f);
                }
            }
        }
    }

    /** True when the file starts with the zip signature "PK\3\4". */
    public static boolean isZipFile(File f) {
        if (f == null || !f.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(f);
            byte[] head = new byte[4];
            // Fewer than four readable bytes, as in a very short file, means the file is not a
            // zip.
            return in.read(head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static boolean isZipFile(String path) {
        return path != null && isZipFile(new File(path));
    }

    /** Unpacks a zip file into dir; false on any failure. */
    public static boolean unzip(File zip, File dir) {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(zip));
            // ZipUtils does the extraction; any IOException from opening or unpacking becomes
            // false.
            ZipUtils.unzip(in, dir);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static File getDataDir() {
        return MainApp.getInstance().getFilesDir();
    }

    /**
     * Day-of-week bit of a yyyyMMdd day: Sunday 0x01, Monday 0x02 ... Saturday 0x40; 0 when the
     * day can't be parsed or there is no data directory yet.
     */
    public static int getFlags(File dataDir, String day) {
        Date date = parseDay(day);
        if (date == null || dataDir == null) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar numbers Sunday 1 through Saturday 7, so subtracting one gives shifts 0..6. A
        // Wednesday (4) yields 1 << 3 = 0x08. dataDir is only tested for null.
        return 1 << (c.get(Calendar.DAY_OF_WEEK) - 1);
    }

    // ---- days as yyyyMMdd strings

    private static SimpleDateFormat dayFormat() {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe; one shared
        // instance could corrupt results across threads.
        return new SimpleDateFormat("yyyyMMdd", Locale.US);
    }

    private static Date parseDay(String day) {
        try {
            // A null day yields null rather than an exception. parse reads from the start of the
            // string and need not consume all of it.
            return day == null ? null : dayFormat().parse(day);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(long millis) {
        // Formats in the device's default time zone, so the same millis can map to different days
        // in different zones.
        return dayFormat().format(new Date(millis));
    }

    public static String getTodayString() {
        return formatDate(System.currentTimeMillis());
    }

    public static boolean isToday(String day) {
        // Comparison is by exact string, so day must be in yyyyMMdd form with nothing extra.
        return getTodayString().equals(day);
    }

    /** Whole days from the first day to the second (negative when it is earlier); -1 if unparsable. */
    public static int getDaysBetween(String from, String to) {
        Date a = parseDay(from);
        Date b = parseDay(to);
        if (a == null || b == null) {
            return -1;
        }
        // Both days parse to local midnight. Dividing by 86400000 ms and rounding absorbs days of
        // 23 or 25 hours around clock changes: 47 hours gives 1.96, which rounds to 2.
        return (int) Math.round((b.getTime() - a.getTime()) / 86400000.0);
    }

    // ---- stat labels of the default-keyboard push

    public static String getSourceName() { return PUSH_SOURCE; }

    public static String getSourceId() { return PUSH_ID; }
}
