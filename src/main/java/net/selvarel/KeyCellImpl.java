/*
 * Picks a framework icon for the cell by its type from a fixed table and either tints it through
 * ResourceManager or wraps it in a selector; types outside 0 to 15, or with a 0 entry, get null.
 * initResources sets the drawables in key colours and initSizedResources overwrites them in
 * settings-panel icon colours, so whichever runs later wins.
 */
package net.selvarel;

import android.graphics.drawable.Drawable;

/**
 * The skin look of the clipboard panel's cells (0 to 15): text colours for all, icons for the
 * arrow keys (0 up, 1 down, 2 left, 3 right), the select toggle (9) and the emoji, space and
 * delete keys (12 to 14). Framework icons are tinted with the skin's colours.
 */
public class KeyCellImpl extends SkinDrawable {
    /**
     * Indexed by cell type; 0 means the cell shows text only.
     */
    private static final int[] ICONS = {
            android.R.drawable.arrow_up_float, android.R.drawable.arrow_down_float,
            android.R.drawable.ic_media_rew, android.R.drawable.ic_media_ff, 0, 0, 0, 0, 0,
            android.R.drawable.ic_menu_edit, 0, 0, android.R.drawable.ic_menu_more,
            android.R.drawable.ic_media_play, android.R.drawable.ic_input_delete, 0};

    public KeyCellImpl(int type, SkinPackage spec) {
        super(type, spec);
    }

    /** A cell whose label is the text resource textRes (read back with getSize). */
    public KeyCellImpl(int type, int textRes, SkinPackage spec) {
        super(type, textRes, spec);
    }

    private int icon() {
        // Negative or too large types read as 0 instead of throwing.
        return type >= 0 && type < ICONS.length ? ICONS[type] : 0;
    }

    private Drawable tinted(int color) {
        return icon() == 0 ? null : ResourceManager.getInstance().loadBitmapDrawable(icon(), color);
    }

    @Override
    protected void initResources() {
        super.initResources();
        setUnselectedDrawable(tinted(spec.keyboardKeyTextColor));
        setSelectedDrawable(tinted(spec.keyboardKeyPressedColor));
    }

    @Override
    protected void initSizedResources() {
        super.initSizedResources();
        setUnselectedDrawable(tinted(spec.keyboardSettingPanelIconColor));
        setSelectedDrawable(tinted(spec.keyboardSettingPanelIconColorSelected));
    }

    @Override
    protected Drawable createDrawable() {
        return tinted(spec.keyboardKeyTextColor);
    }

    @Override
    protected Drawable createStateDrawable(int colorNormal, int colorSelected) {
        // Same icon lookup as tinted, but builds one selector drawable that switches between the
        // two colours instead of a single tinted bitmap.
        return icon() == 0 ? null : skinDrawableFactory.createSelectorDrawable(icon(), colorNormal, colorSelected, false);
    }
}
