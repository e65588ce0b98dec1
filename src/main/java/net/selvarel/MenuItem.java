/*
 * The contract each settings-menu entry implements: what it shows (icon, title, text colour) and
 * how it reacts to being checked and to a new skin.
 */
package net.selvarel;

import android.graphics.drawable.Drawable;

/**
 * An entry of the keyboard's settings menu (MenuFragment). getType tells the entries apart.
 */
public interface MenuItem {
    int getType();

    Drawable getIcon();

    String getTitle();

    int getTextColor();

    void setChecked(boolean checked);

    void setTheme(SkinPackage theme);
}
