/*
 * Menu entry whose icon is a platform drawable chosen by type and tinted each time it is fetched.
 * The three-argument constructor makes a plain item and the four-argument one a switch. setTheme
 * and setChecked change what the next getIcon and getTextColor return.
 */
package net.selvarel;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.fennotix.MainApp;

/**
 * A menu entry with a title, an icon chosen by its type and, for switches, a checked state. The
 * icon and title take the skin's key text colour; an unchecked switch is drawn faded.
 */
public class SimpleMenuItem implements MenuItem {
    private final int type;
    private final int titleRes;
    private final boolean checkable;
    private boolean checked;
    private SkinPackage theme;

    public SimpleMenuItem(int type, int titleRes, SkinPackage theme) {
        this(type, titleRes, theme, false, false);
    }

    public SimpleMenuItem(int type, int titleRes, SkinPackage theme, boolean checked) {
        this(type, titleRes, theme, true, checked);
    }

    private SimpleMenuItem(int type, int titleRes, SkinPackage theme, boolean checkable, boolean checked) {
        this.type = type;
        this.titleRes = titleRes;
        this.theme = theme;
        this.checkable = checkable;
        this.checked = checked;
    }

    /**
     * Types 6 and 7, and any other unlisted number, get the generic more icon.
     */
    private int iconRes() {
        switch (type) {
            case 0: return android.R.drawable.ic_menu_gallery;         // skins
            case 1: return android.R.drawable.ic_menu_mapmode;         // languages
            case 2: return android.R.drawable.ic_menu_edit;            // word association
            case 3: return android.R.drawable.ic_menu_preferences;     // settings
            case 4: return android.R.drawable.ic_menu_sort_by_size;    // dual row
            case 5: return android.R.drawable.ic_menu_crop;            // resize
            case 8: return android.R.drawable.ic_menu_agenda;          // number row / separate
            case 9: return android.R.drawable.ic_menu_slideshow;       // key effects
            default: return android.R.drawable.ic_menu_more;
        }
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public Drawable getIcon() {
        // mutate gives this drawable its own state, so the tint and alpha do not change other
        // users of the resource.
        Drawable icon = MainApp.getInstance().getResources().getDrawable(iconRes()).mutate();
        // SRC_IN keeps the icon's shape and replaces its colour with the key text colour.
        icon.setColorFilter(getTextColor(), PorterDuff.Mode.SRC_IN);
        // 110 of 255 is about 43% opacity. Plain items are always opaque.
        icon.setAlpha(checkable && !checked ? 110 : 255);
        return icon;
    }

    @Override
    public String getTitle() {
        return MainApp.getInstance().getString(titleRes);
    }

    @Override
    public int getTextColor() {
        // Read from the current theme on each call, so setTheme takes effect at once; theme must
        // be non-null.
        return theme.keyboardKeyTextColor;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void setTheme(SkinPackage theme) {
        this.theme = theme;
    }
}
