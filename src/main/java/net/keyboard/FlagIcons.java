/*
 * Maps a numeric key code to a drawable resource id by looking the name up at run time in the
 * app's own package.
 */
package net.keyboard;

import com.fennotix.MainApp;

/** Flag pictures that stand for numeric key labels. */
public final class FlagIcons {
    /** The drawable named flag_CODE, or 0 when there is none. */
    public static int getCodeFlag(int code) {
        MainApp app = MainApp.getInstance();
        return app.getResources().getIdentifier("flag_" + code, "drawable", app.getPackageName());
    }
}
