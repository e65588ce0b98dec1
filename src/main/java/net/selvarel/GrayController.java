/*
 * isAllowed compares the install's stored bucket with a threshold out of 65536. The threshold is
 * fixed for a share, or computed from the clock for a date range. The bucket is drawn once and
 * saved in the "gray" preferences, so the same install keeps its answer for a given threshold.
 * commit does nothing.
 */
package net.selvarel;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Staged (gray) rollout. Each install draws a fixed bucket in 0..65535 once. The argument is
 * either a share ("%25", or a raw threshold out of 65536) or a date range "yyyy-MM-dd|yyyy-MM-dd"
 * over which the share grows from none at the start to all at the end; a single date lets
 * everyone in from that day. A bad argument throws.
 */
public class GrayController implements LimitController {

    public static int getBucket(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("gray", Context.MODE_PRIVATE);
        // -1 marks a bucket that has not been drawn yet. apply saves the value asynchronously, and
        // later calls read back the same bucket.
        int bucket = prefs.getInt("bucket", -1);
        if (bucket < 0) {
            bucket = RandomController.RANDOM.nextInt(65536);
            prefs.edit().putInt("bucket", bucket).apply();
        }
        return bucket;
    }

    final Context context;
    final int threshold;
    final long start;
    final long end;

    public GrayController(Context context, String argument) throws ParseException {
        if (context == null || argument == null) {
            throw new NullPointerException();
        }
        this.context = context;
        argument = argument.trim();
        // Dates always contain "-", so an argument that starts with "%" or lacks "-" is treated as
        // a share. start and end are then unused.
        if (argument.startsWith("%") || !argument.contains("-")) {
            threshold = RandomController.parseThreshold(argument);
            start = end = 0;
        } else {
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            final String[] sp = argument.split("\\|");
            threshold = -1;
            // Dates parse to local midnight; an unparsable date makes the constructor throw
            // ParseException.
            start = format.parse(sp[0].trim()).getTime();
            // With a single date, end equals start, so currentThreshold jumps from 0 to 65536 on
            // that day and never divides by zero.
            end = sp.length > 1 ? format.parse(sp[1].trim()).getTime() : start;
        }
    }

    int currentThreshold() {
        if (threshold >= 0) {
            return threshold;
        }
        final long now = System.currentTimeMillis();
        if (now < start) {
            return 0;
        }
        if (now >= end) {
            return 65536;
        }
        // Growth is linear: in a ten-day range, five days in gives 65536 * 5 / 10 = 32768, so
        // buckets 0..32767 (half of installs) pass. The product is computed in long and does not
        // overflow.
        return (int) (65536 * (now - start) / (end - start));
    }

    @Override
    public void commit() {
    }

    @Override
    public boolean isAllowed() {
        // Buckets run 0..65535, so a threshold of 65536 admits every install and 0 admits none.
        return getBucket(context) < currentThreshold();
    }

}
