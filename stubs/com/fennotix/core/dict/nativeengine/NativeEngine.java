/*
 * Keeps every open dictionary and keyboard in static maps keyed by handles drawn from one counter,
 * so callers pass plain longs between calls: open a dictionary first, optionally register key
 * geometry with createProximityInfo, then query, and close or release when done. Each WordList
 * holds its entries in file order plus lookup maps by exact word, by matching key and by first
 * word of a pair, and every read or change locks that list. getSuggestions picks gesture, typing
 * or prediction, feeds candidates into a Results that keeps one best score per word, and copies
 * the top ones out.
 */
package com.fennotix.core.dict.nativeengine;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the native libjni_latinime dictionary engine (System.loadLibrary("jni_latinime")),
 * which is not available. It offers the engine's work through handles, as the JNI methods did:
 * open a dictionary, look words up, ranked completions and corrections for a typed word, next-word
 * predictions, key proximity and candidates for a gesture's key path.
 *
 * A dictionary is a UTF-8 text file (or a folder of such files) with one {@code word<TAB>frequency}
 * per line, frequency 0..255. An entry whose word holds a space ("good morning") is a pair of
 * words used for next-word predictions. Lines starting with '#' are comments; "#version=N" gives
 * the dictionary's version.
 */
public final class NativeEngine {
    public static final int KIND_TYPED = 0;
    public static final int KIND_CORRECTION = 1;
    public static final int KIND_COMPLETION = 2;
    public static final int KIND_PREDICTION = 8;

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, WordList> dicts = new ConcurrentHashMap<Long, WordList>();
    private static final Map<Long, Keys> keyboards = new ConcurrentHashMap<Long, Keys>();
    // Used for key proximity when the caller has no keyboard geometry.
    private static final Keys QWERTY = Keys.qwerty();

    private NativeEngine() {
    }

    /** Returns a handle, or 0 when the file can't be read (an updatable one may be missing). */
    public static long open(String path, long offset, long length, boolean updatable) {
        try {
            WordList list = new WordList(path, updatable);
            File file = new File(path);
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    Arrays.sort(files);
                    for (File f : files) {
                        if (f.isFile()) {
                            list.read(f, 0, f.length());
                        }
                    }
                }
            } else if (file.exists()) {
                list.read(file, offset, length > 0 ? length : file.length() - offset);
            } else if (!updatable) {
                return 0;
            }
            // Dictionaries and keyboards draw from the same counter, so a number never names both.
            long handle = nextHandle.getAndIncrement();
            dicts.put(handle, list);
            return handle;
        } catch (IOException e) {
            return 0;
        }
    }

    public static void close(long dict) {
        dicts.remove(dict);
    }

    public static boolean isValid(long dict) {
        WordList list = dicts.get(dict);
        return list != null && (list.updatable || !list.byWord.isEmpty());
    }

    public static int getFormatVersion(long dict) {
        // Fixed at 1 for every open dictionary; the file's own version comes from getVersion.
        return dicts.containsKey(dict) ? 1 : -1;
    }

    public static int getVersion(long dict) {
        WordList list = dicts.get(dict);
        return list == null ? -1 : list.version;
    }

    /** Frequency of the word as written, or -1. */
    public static int getFrequency(long dict, String word) {
        WordList list = dicts.get(dict);
        if (list == null || word == null) {
            return -1;
        }
        synchronized (list) {
            Entry e = list.byWord.get(word);
            return e == null ? -1 : e.freq;
        }
    }

    /** Highest frequency among the words equal to this one when case and accents are ignored. */
    public static int getMaxFrequencyOfExactMatches(long dict, String word) {
        WordList list = dicts.get(dict);
        if (list == null || word == null) {
            return -1;
        }
        synchronized (list) {
            Integer max = list.maxByKey.get(key(word));
            return max == null ? -1 : max;
        }
    }

    public static boolean addWord(long dict, String word, int freq) {
        WordList list = dicts.get(dict);
        if (list == null || !list.updatable || word == null || word.length() == 0) {
            return false;
        }
        synchronized (list) {
            list.put(word, Math.max(0, Math.min(255, freq)));
        }
        return true;
    }

    public static boolean removeWord(long dict, String word) {
        WordList list = dicts.get(dict);
        if (list == null || !list.updatable) {
            return false;
        }
        synchronized (list) {
            return list.remove(word);
        }
    }

    /** Writes an updatable dictionary back to its file. */
    public static boolean flush(long dict) {
        WordList list = dicts.get(dict);
        if (list == null || !list.updatable) {
            return false;
        }
        synchronized (list) {
            try {
                File file = new File(list.path);
                Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                try {
                    for (Entry e : list.entries) {
                        w.write(e.word + "\t" + e.freq + "\n");
                    }
                } finally {
                    w.close();
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    public static long createProximityInfo(int[] codes, int[] x, int[] y, int[] width, int[] height) {
        long handle = nextHandle.getAndIncrement();
        keyboards.put(handle, new Keys(codes, x, y, width, height));
        return handle;
    }

    public static void releaseProximityInfo(long proximity) {
        keyboards.remove(proximity);
    }

    /**
     * Fills the out arrays with the best words, highest score first, and returns their number.
     * With gesture points (xs, ys, pointCount > 0) the words are read from the key path; with a
     * typed word they are completions and corrections of it; with neither they are predictions
     * following prevWord. Scores are on the native scale, where 1,000,000 is a perfect match.
     */
    public static int getSuggestions(long dict, long proximity, String typed, String prevWord,
            int[] xs, int[] ys, int pointCount, boolean fullEditDistance,
            String[] outWords, int[] outScores, int[] outKinds) {
        WordList list = dicts.get(dict);
        if (list == null) {
            return 0;
        }
        Keys keys = keyboards.get(proximity);
        Results results = new Results(outWords.length);
        synchronized (list) {
            if (pointCount > 0 && xs != null && ys != null) {
                // A gesture with no registered keyboard gives no results; the QWERTY fallback
                // serves typing only.
                if (keys != null) {
                    gesture(list, keys, xs, ys, pointCount, results);
                }
            } else if (typed != null && typed.length() > 0) {
                typing(list, keys != null ? keys : QWERTY, typed, fullEditDistance, results);
            } else if (prevWord != null) {
                List<Entry> next = list.bigrams.get(key(prevWord));
                if (next != null) {
                    for (Entry e : next) {
                        results.offer(e.word.substring(e.word.indexOf(' ') + 1), score(e.freq, 1f), KIND_PREDICTION);
                    }
                }
            }
        }
        return results.copyTo(outWords, outScores, outKinds);
    }

    private static void typing(WordList list, Keys keys, String typed, boolean full, Results results) {
        String t = key(typed);
        // One character allows no edit, two to five allow one, longer allow two, and
        // fullEditDistance adds one: "hello" gets 1 (or 2), "helloo" gets 2 (or 3).
        int maxEdits = (t.length() <= 1 ? 0 : t.length() <= 5 ? 1 : 2) + (full ? 1 : 0);
        for (Entry e : list.entries) {
            if (e.pair) {
                continue;
            } else if (e.key.equals(t)) {
                // The same word, or one that differs only in case, accents or apostrophes.
                results.offer(e.word, score(e.freq, e.word.equals(typed) ? 1f : 0.95f),
                        e.word.equals(typed) ? KIND_TYPED : KIND_CORRECTION);
            } else if (e.key.startsWith(t)) {
                int extra = e.key.length() - t.length();
                // One extra letter scores 0.75 and each further one multiplies by 0.92, so "hel"
                // completing to "hello" gives 0.75 * 0.92 = 0.69.
                results.offer(e.word, score(e.freq, 0.75f * (float) Math.pow(0.92, extra - 1)), KIND_COMPLETION);
            } else if (Math.abs(e.key.length() - t.length()) <= maxEdits) {
                float cost = distance(t, e.key, keys, maxEdits);
                if (cost <= maxEdits) {
                    results.offer(e.word, score(e.freq, (float) Math.pow(0.55, cost)), KIND_CORRECTION);
                }
            }
        }
    }

    /**
     * Edit cost from what was typed to a word: a doubled or dropped repeated letter costs 0.3, a
     * neighbouring key 0.5, swapped letters 0.7 and any other edit 1. Gives up above max.
     */
    private static float distance(String a, String b, Keys keys, int max) {
        int n = a.length(), m = b.length();
        float[][] d = new float[n + 1][m + 1];
        for (int i = 0; i <= n; i++) {
            d[i][0] = i;
        }
        for (int j = 0; j <= m; j++) {
            d[0][j] = j;
        }
        for (int i = 1; i <= n; i++) {
            float rowMin = Float.MAX_VALUE;
            char ca = a.charAt(i - 1);
            for (int j = 1; j <= m; j++) {
                char cb = b.charAt(j - 1);
                float sub = ca == cb ? 0f : keys.isNear(ca, cb) ? 0.5f : 1f;
                float del = (i > 1 && a.charAt(i - 2) == ca) ? 0.3f : 1f;
                float ins = (j > 1 && b.charAt(j - 2) == cb) ? 0.3f : 1f;
                float v = Math.min(d[i - 1][j - 1] + sub, Math.min(d[i - 1][j] + del, d[i][j - 1] + ins));
                if (i > 1 && j > 1 && ca == b.charAt(j - 2) && a.charAt(i - 2) == cb) {
                    v = Math.min(v, d[i - 2][j - 2] + 0.7f);
                }
                d[i][j] = v;
                rowMin = Math.min(rowMin, v);
            }
            if (rowMin > max) {
                return Float.MAX_VALUE;
            }
        }
        return d[n][m];
    }

    /**
     * Words whose letters lie in order along the keys the path crosses, starting and ending at
     * the keys under the path's ends; longer and more frequent words rank higher.
     */
    private static void gesture(WordList list, Keys keys, int[] xs, int[] ys, int count, Results results) {
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < count; i++) {
            int code = keys.nearest(xs[i], ys[i]);
            char c = Character.toLowerCase((char) code);
            if (code > 0 && (path.length() == 0 || path.charAt(path.length() - 1) != c)) {
                path.append(c);
            }
        }
        if (path.length() == 0) {
            return;
        }
        char first = path.charAt(0), last = path.charAt(path.length() - 1);
        for (Entry e : list.entries) {
            String k = e.key;
            if (k.length() < 2 || e.pair || k.charAt(0) != first || k.charAt(k.length() - 1) != last) {
                continue;
            }
            int p = 0;
            boolean matched = true;
            for (int i = 0; i < k.length() && matched; i++) {
                if (i > 0 && k.charAt(i) == k.charAt(i - 1)) {
                    continue;
                }
                while (p < path.length() && path.charAt(p) != k.charAt(i)) {
                    p++;
                }
                matched = p < path.length();
            }
            if (matched) {
                results.offer(e.word, score(e.freq, 0.5f + 0.5f * Math.min(1f, k.length() / (float) path.length())), KIND_CORRECTION);
            }
        }
    }

    private static int score(int freq, float factor) {
        // Frequency 255 with factor 1 gives about 1,000,000; frequency 0 still keeps 300,000 times
        // the factor, so rare words are never scored out.
        return (int) (1000000f * (0.3f + 0.7f * freq / 255f) * factor);
    }

    /** Lower case without accents or apostrophes: the form words are matched in. */
    static String key(String word) {
        String s = Normalizer.normalize(word.toLowerCase(Locale.ROOT), Normalizer.Form.NFD);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\'' && c != '\u2019' && Character.getType(c) != Character.NON_SPACING_MARK) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static final class Entry {
        final String word;
        final String key;
        final boolean pair;
        int freq;

        Entry(String word, int freq) {
            this.word = word;
            this.key = key(word);
            this.pair = word.indexOf(' ') > 0;
            this.freq = freq;
        }
    }

    static final class WordList {
        final String path;
        final boolean updatable;
        int version;
        final List<Entry> entries = new ArrayList<Entry>();
        final Map<String, Entry> byWord = new HashMap<String, Entry>();
        final Map<String, Integer> maxByKey = new HashMap<String, Integer>();
        final Map<String, List<Entry>> bigrams = new HashMap<String, List<Entry>>();

        WordList(String path, boolean updatable) {
            this.path = path;
            this.updatable = updatable;
        }

        void read(File file, long offset, long length) throws IOException {
            byte[] data = new byte[(int) length];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.skipBytes((int) offset);
                in.readFully(data);
            } finally {
                in.close();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("#")) {
                        if (line.startsWith("#version=")) {
                            try {
                                version = Integer.parseInt(line.substring(9).trim());
                            } catch (NumberFormatException ignored) {
                            }
                        }
                        continue;
                    }
                    int tab = line.lastIndexOf('\t');
                    String word = tab < 0 ? line : line.substring(0, tab).trim();
                    int freq = 100;
                    if (tab >= 0) {
                        try {
                            freq = Math.max(0, Math.min(255, Integer.parseInt(line.substring(tab + 1).trim())));
                        } catch (NumberFormatException e) {
                            continue;
                        }
                    }
                    if (word.length() > 0) {
                        put(word, freq);
                    }
                }
            } finally {
                reader.close();
            }
        }

        void put(String word, int freq) {
            Entry e = byWord.get(word);
            if (e != null) {
                e.freq = freq;
            } else {
                e = new Entry(word, freq);
                byWord.put(word, e);
                entries.add(e);
                int space = word.indexOf(' ');
                if (space > 0) {
                    String prev = key(word.substring(0, space));
                    List<Entry> next = bigrams.get(prev);
                    if (next == null) {
                        bigrams.put(prev, next = new ArrayList<Entry>());
                    }
                    next.add(e);
                }
            }
            Integer max = maxByKey.get(e.key);
            if (max == null || max < freq) {
                maxByKey.put(e.key, freq);
            }
        }

        boolean remove(String word) {
            Entry e = byWord.remove(word);
            if (e == null) {
                return false;
            }
            entries.remove(e);
            int space = word.indexOf(' ');
            if (space > 0) {
                List<Entry> next = bigrams.get(key(word.substring(0, space)));
                if (next != null) {
                    next.remove(e);
                }
            }
            // Rebuilds the maximum from the entries left with that key; if none remain, the key is
            // gone.
            maxByKey.remove(e.key);
            for (Entry other : entries) {
                if (other.key.equals(e.key)) {
                    Integer max = maxByKey.get(e.key);
                    maxByKey.put(e.key, max == null ? other.freq : Math.max(max, other.freq));
                }
            }
            return true;
        }
    }

    /** Key centres by code, for key proximity and for reading a gesture's path. */
    static final class Keys {
        final int[] codes, cx, cy;
        final int keyWidth;

        Keys(int[] codes, int[] x, int[] y, int[] w, int[] h) {
            this.codes = codes;
            cx = new int[codes.length];
            cy = new int[codes.length];
            int widest = 1;
            for (int i = 0; i < codes.length; i++) {
                cx[i] = x[i] + w[i] / 2;
                cy[i] = y[i] + h[i] / 2;
                if (Character.isLetter(codes[i])) {
                    widest = Math.max(widest, w[i]);
                }
            }
            keyWidth = widest;
        }

        static Keys qwerty() {
            String[] rows = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
            int n = 26, k = 0;
            int[] codes = new int[n], x = new int[n], y = new int[n], w = new int[n], h = new int[n];
            for (int r = 0; r < rows.length; r++) {
                for (int c = 0; c < rows[r].length(); c++, k++) {
                    codes[k] = rows[r].charAt(c);
                    x[k] = c * 10 + r * 5;
                    y[k] = r * 10;
                    w[k] = 10;
                    h[k] = 10;
                }
            }
            return new Keys(codes, x, y, w, h);
        }

        int index(int code) {
            for (int i = 0; i < codes.length; i++) {
                if (Character.toLowerCase(codes[i]) == Character.toLowerCase(code)) {
                    return i;
                }
            }
            return -1;
        }

        boolean isNear(char a, char b) {
            int i = index(a), j = index(b);
            if (i < 0 || j < 0) {
                return false;
            }
            long dx = cx[i] - cx[j], dy = cy[i] - cy[j];
            return dx * dx + dy * dy <= (long) (keyWidth * 1.6f) * (long) (keyWidth * 1.6f);
        }

        int nearest(int x, int y) {
            int best = -1;
            long bestDist = Long.MAX_VALUE;
            for (int i = 0; i < codes.length; i++) {
                if (!Character.isLetter(codes[i])) {
                    continue;
                }
                long dx = cx[i] - x, dy = cy[i] - y, dist = dx * dx + dy * dy;
                if (dist < bestDist) {
                    bestDist = dist;
                    best = codes[i];
                }
            }
            return best;
        }
    }

    /** The best results, one per word. */
    static final class Results {
        final int capacity;
        final Map<String, int[]> best = new HashMap<String, int[]>();

        Results(int capacity) {
            this.capacity = capacity;
        }

        void offer(String word, int score, int kind) {
            int[] old = best.get(word);
            if (old == null || old[0] < score) {
                best.put(word, new int[]{score, kind});
            }
        }

        int copyTo(String[] words, int[] scores, int[] kinds) {
            List<Map.Entry<String, int[]>> all = new ArrayList<Map.Entry<String, int[]>>(best.entrySet());
            java.util.Collections.sort(all, new java.util.Comparator<Map.Entry<String, int[]>>() {
                @Override
                public int compare(Map.Entry<String, int[]> a, Map.Entry<String, int[]> b) {
                    // Higher score first; ties go to the word that sorts first, so the order never
                    // depends on HashMap iteration.
                    int c = b.getValue()[0] - a.getValue()[0];
                    return c != 0 ? c : a.getKey().compareTo(b.getKey());
                }
            });
            int n = Math.min(capacity, all.size());
            for (int i = 0; i < n; i++) {
                words[i] = all.get(i).getKey();
                scores[i] = all.get(i).getValue()[0];
                kinds[i] = all.get(i).getValue()[1];
            }
            return n;
        }
    }
}
