package net.selvarel;

import android.text.format.DateUtils;

/**
 * A daily time-of-day window, e.g. "08:00:00" to "22:00:00" (or seconds of the day). An end at or
 * before the start runs over midnight. Each day's window has its own label, the date it began.
 */
public class PeriodRangeLimit implements VariantWindow {

    final long start;
    final long end;

    public PeriodRangeLimit(String start, String end) {
        this.start = DateUtil.parseTimeToMillis(start);
        this.end = DateUtil.parseTimeToMillis(end);
    }

    @Override
    public String labelAt(long timestamp) {
        final long offset = timestamp - DateUtil.startOfDay(timestamp);
        // the part after midnight of a window that began the day before
        final boolean fromDayBefore = end <= start && offset < end;
        return DateUtil.formatDate(fromDayBefore ? timestamp - DateUtils.DAY_IN_MILLIS : timestamp);
    }

    @Override
    public boolean isActiveAt(long timestamp) {
        final long offset = timestamp - DateUtil.startOfDay(timestamp);
        if (start < end) {
            return offset >= start && offset < end;
        }
        return offset >= start || offset < end;
    }

}
