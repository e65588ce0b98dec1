/*
 * Defaults to days 1, 3 and 7; getRatingDays returns the stored Vector itself, so a caller's edits
 * change this config.
 */
package net.selvarel;

import java.util.Vector;

/** Days after install on which the rating prompt shows. */
public class DownloadConfig extends StructBase {
    Vector<Long> ratingDays = new Vector<>(java.util.Arrays.asList(1L, 3L, 7L));

    public Vector<Long> getRatingDays() {
        return ratingDays;
    }
}
