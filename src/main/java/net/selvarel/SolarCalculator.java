/*
 * From one instant and position, computes the solar transit and the hour angle at civil-twilight
 * altitude. It writes sunrise, sunset and dayState into public fields of a shared singleton. Each
 * calculate call overwrites those fields, so read them right after the call; callers share one
 * set.
 */
package net.selvarel;

import android.text.format.DateUtils;

/**
 * Sunrise and sunset (civil twilight) for a day and place, after the algorithm of AppCompat's
 * TwilightCalculator. calculate() sets sunrise and sunset (-1 on a day of polar day or night) and
 * dayState (0 day, 1 night) for the given time.
 */
public class SolarCalculator {

    public static final int DAY = 0;
    public static final int NIGHT = 1;

    private static final float DEGREES_TO_RADIANS = (float) (Math.PI / 180.0f);
    private static final float J0 = 0.0009f;
    private static final float ALTITUDE_CORRECTION_CIVIL_TWILIGHT = -0.104719755f;
    private static final float C1 = 0.0334196f;
    private static final float C2 = 0.000349066f;
    private static final float C3 = 0.000005236f;
    private static final float OBLIQUITY = 0.40927971f;
    // Java time on Jan 1, 2000 12:00 UTC.
    private static final long UTC_2000 = 946728000000L;

    private static SolarCalculator instance;

    public long sunset;
    public long sunrise;
    public int dayState;

    public static synchronized SolarCalculator getInstance() {
        if (instance == null) {
            instance = new SolarCalculator();
        }
        return instance;
    }

    public void calculate(long time, double latitude, double longitude) {
        // Fractional days since the 2000 epoch; a time one day after UTC_2000 gives 1.0.
        final float daysSince2000 = (float) (time - UTC_2000) / DateUtils.DAY_IN_MILLIS;
        final float meanAnomaly = 6.240059968f + daysSince2000 * 0.01720197f;
        final double trueAnomaly = meanAnomaly + C1 * Math.sin(meanAnomaly)
                + C2 * Math.sin(2 * meanAnomaly) + C3 * Math.sin(3 * meanAnomaly);
        final double solarLng = trueAnomaly + 1.796593063d + Math.PI;
        final double arcLongitude = -longitude / 360;
        // n is the whole number of days to the nearest transit. Longitude is expressed in turns;
        // for example, 90 gives arcLongitude -0.25, a quarter day earlier than at longitude 0.
        final float n = Math.round(daysSince2000 - J0 - arcLongitude);
        final double solarTransitJ2000 = n + J0 + arcLongitude + 0.0053d * Math.sin(meanAnomaly)
                - 0.0069d * Math.sin(2 * solarLng);
        final double solarDec = Math.asin(Math.sin(solarLng) * Math.sin(OBLIQUITY));
        final double latRad = latitude * DEGREES_TO_RADIANS;
        // Cosine of the hour angle at which the sun reaches the twilight altitude, which is -6
        // degrees expressed in radians.
        final double cosHourAngle = (Math.sin(ALTITUDE_CORRECTION_CIVIL_TWILIGHT)
                - Math.sin(latRad) * Math.sin(solarDec)) / (Math.cos(latRad) * Math.cos(solarDec));
        // At 1 or above, the sun never climbs to twilight altitude that day (night). At -1 or
        // below, it never drops below it (day).
        if (cosHourAngle >= 1) {
            dayState = NIGHT;
            sunset = -1;
            sunrise = -1;
            return;
        } else if (cosHourAngle <= -1) {
            dayState = DAY;
            sunset = -1;
            sunrise = -1;
            return;
        }
        // The hour angle as a fraction of a day. Sunrise and sunset sit that far either side of
        // transit, so 0.3 puts them 7.2 hours from it.
        final float hourAngle = (float) (Math.acos(cosHourAngle) / (2 * Math.PI));
        sunset = Math.round((solarTransitJ2000 + hourAngle) * DateUtils.DAY_IN_MILLIS) + UTC_2000;
        sunrise = Math.round((solarTransitJ2000 - hourAngle) * DateUtils.DAY_IN_MILLIS) + UTC_2000;
        // Day only strictly between this sunrise and sunset; earlier or later times count as
        // night.
        dayState = sunrise < time && sunset > time ? DAY : NIGHT;
    }

}
