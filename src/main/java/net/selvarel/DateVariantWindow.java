/*
 * Labels a timestamp with DateUtil.formatDate and counts it as active only inside the half-open
 * range from DateUtil.startOfDay(now) to DateUtil.nextDay(now), both taken from the current clock.
 */
package net.selvarel;

public class DateVariantWindow implements VariantWindow {

    @Override
    public String labelAt(long timestamp) {
        return DateUtil.formatDate(timestamp);
    }

    @Override
    public boolean isActiveAt(long timestamp) {
        final long now = System.currentTimeMillis();
        final long rangeFrom = DateUtil.startOfDay(now);
        final long rangeTo = DateUtil.nextDay(now);
        return timestamp >= rangeFrom && timestamp < rangeTo;
    }

}
