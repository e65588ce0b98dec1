/*
 * Holds app-wide constants; the private constructor keeps it from being instantiated.
 */
package net.selvarel;

public final class AppConstants {

    /**
     * The update kind that is fetched without asking when the user checks for updates: an APK
     * served by the app's own server. A store update is offered through a dialog first.
     */
    public static final ValueType UPDATE_TYPE_FORCE = UpdateType.APK;

    private AppConstants() {
    }
}
