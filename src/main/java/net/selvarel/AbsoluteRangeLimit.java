/*
 * Time window that is active from a parsed start up to, but not including, a parsed end. Its label
 * is always the start text.
 */
package net.selvarel;

import java.text.ParseException;

/**
 * One fixed window between two date-times ("yyyy-MM-dd HH:mm:ss"), end excluded, labelled by its
 * start.
 */
public class AbsoluteRangeLimit implements VariantWindow {

    final String label;
    final long start;
    final long end;

    public AbsoluteRangeLimit(String start, String end) throws ParseException {
        this.label = start;
        // A bad date-time string makes the constructor throw ParseException.
        this.start = DateUtil.parseDateTime(start);
        this.end = DateUtil.parseDateTime(end);
    }

    @Override
    public String labelAt(long timestamp) {
        return label;
    }

    @Override
    public boolean isActiveAt(long timestamp) {
        // Example: with end at 12:00:00, a timestamp of exactly 12:00:00 is outside the window.
        return timestamp >= start && timestamp < end;
    }

}
