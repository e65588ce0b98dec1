/*
 * Decides whether it is night at the device's last known location, using SolarCalculator's sunrise
 * and sunset times. isNight returns the cached TwilightState until its nextUpdate time has passed,
 * then recomputes it from the newest location allowed by the granted permissions. With no location
 * it falls back to the local clock, where 22:00 to 05:59 counts as night. getInstance keeps one
 * shared instance built on the application context.
 */
package net.selvarel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import java.util.Calendar;

class TwilightManager {
  private final Context           appContext;
  /**
   * Cached result; all times are epoch milliseconds, and nextUpdate starts at 0, so the first
   * query always recomputes.
   */
  private final TwilightState     state = new TwilightState();
  private final LocationManager   locationManager;

  TwilightManager(Context ctx, LocationManager lm) {
    appContext = ctx;
    locationManager = lm;
  }

  /**
   * Valid strictly before nextUpdate; at or after that instant a new location is read.
   */
  private boolean isCacheValid() {
    return state.nextUpdate > System.currentTimeMillis();
  }

  /**
   * Each provider is queried only when its matching permission is granted. When both give a fix
   * the one with the larger getTime, which is the newer, wins, and ties go to the network fix.
   */
  @SuppressLint("MissingPermission")
  private Location getLastLocation() {
    Location network = null;
    if (PermissionChecker.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      network = getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    Location gps = null;
    if (PermissionChecker.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      gps = getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    Location result;
    if (gps == null || network == null) {
      result = gps == null ? network : gps;
    } else {
      if (gps.getTime() > network.getTime()) {
        result = gps;
      } else {
        result = network;
      }
    }

    return result;
  }

  /**
   * Returns null for a disabled provider, and also for any exception, which is logged at debug
   * level.
   */
  private Location getLastKnownLocation(String provider) {
    try {
      return locationManager.isProviderEnabled(provider)
          ? locationManager.getLastKnownLocation(provider)
          : null;
    } catch (Exception e) {
      Log.d("TwilightManager", "Failed to get last known location", e);
    }
    return null;
  }

  /**
   * Lazily creates the single instance with the application context, so a passed activity is not
   * held.
   */
  static TwilightManager getInstance(Context context) {
    if (instance == null) {
      final Context appContext = context.getApplicationContext();
      instance = new TwilightManager(appContext,
          (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE));
    }
    return instance;
  }
  private void updateState(Location location) {
    final TwilightState state = this.state;

    final long now = System.currentTimeMillis();

    SolarCalculator sc = SolarCalculator.getInstance();
    // Runs the calculator for 24 hours earlier, now and 24 hours later; reads must happen right
    // after each calculate call, because each call overwrites the calculator's fields.
    sc.calculate(now - 1000 *60 *60 *24, location.getLatitude(), location.getLongitude());
    final long yesterdaySunset = sc.sunset;

    sc.calculate(now, location.getLatitude(), location.getLongitude());
    // Day state 1 marks night.
    final boolean isNight = sc.dayState == 1;

    final long todaySunrise = sc.sunrise;
    final long todaySunset = sc.sunset;

    sc.calculate(now + 1000 *60 *60 *24, location.getLatitude(), location.getLongitude());
    final long tomorrowSunrise = sc.sunrise;

    long nextUpdatex;
    // Schedules the next recompute one minute after the next sunrise or sunset. With sunrise
    // 06:00, sunset 19:00 and now 14:00, the middle branch gives 19:01.
    if (todaySunrise !=  -1 && todaySunset != -1) {
      if (now > todaySunset) {
        nextUpdatex = 0 + tomorrowSunrise;
      } else if (now > todaySunrise) {
        nextUpdatex = 0 + todaySunset;
      } else {
        nextUpdatex = 0 + todaySunrise;
      }
      nextUpdatex += 1000 * 60; // Transition
    } else {
      // When either time is -1 the cache instead lasts 12 hours (43,200,000 ms).
      nextUpdatex = 1000 * 43200 + now;
    }
    state.isNight = isNight;
    state.yesterdaySunset = yesterdaySunset;
    state.todaySunrise = todaySunrise;
    state.todaySunset = todaySunset;
    state.tomorrowSunrise = tomorrowSunrise;
    state.nextUpdate = nextUpdatex;
  }

  /**
   * A fresh location updates the cache, but the clock fallback does not, so each later call tries
   * the location again.
   */
  boolean isNight() {
    final TwilightState state = this.state;
    if (isCacheValid()) {
      return state.isNight;
    }

    Location location = getLastLocation();
    if (location != null) {
      updateState(location);
      return state.isNight;
    }

    Log.i("TwilightManager", "Could not get last known location. "
        + "This is probably because the app does not have any location permissions. "
        + "Falling back to hardcoded sunrise/sunset values.");

    // Example: 23:00 and 05:00 count as night, 06:00 and 21:59 as day.
    final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    return hour < 6 || hour >= 22;
  }

  /**
   * Plain holder that updateState fills; isCacheValid reads its nextUpdate to decide whether it is
   * still current.
   */
  static class TwilightState {
    boolean isNight;
    long yesterdaySunset;
    long todaySunset;
    long tomorrowSunrise;
    long nextUpdate;
    long todaySunrise;

    TwilightState() {}
  }

  private static TwilightManager instance;
}
