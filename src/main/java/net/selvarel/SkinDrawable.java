/*
 * Base for skin icons: holds a type, size, selection flag and SkinPackage, and builds a
 * ColorStateList and a drawable from them. The constructors, setSpec and setSelected all call
 * refresh. refresh takes the sized path when both panel icon colors are set, and the default path
 * otherwise. Subclasses supply createDrawable and createStateDrawable, which run from the base
 * constructor before any subclass constructor body.
 */
package net.selvarel;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

public abstract class SkinDrawable {
    protected int size;
    protected int type;
    protected boolean selected;
    protected SkinPackage spec;
    protected StateDrawableFactory skinDrawableFactory;
    protected ColorStateList colorStateList;
    protected Drawable loadedDrawable;

    protected Drawable unselectedDrawable;
    protected Drawable selectedDrawable;
    /**
     * Set by subclasses to a color taken from the spec; this class only stores and returns it.
     */
    private int state;

    public SkinDrawable(int type, int size, SkinPackage spec) {
        this(type, size, spec, false);
    }

    public SkinDrawable(int type, int size, SkinPackage spec, boolean selected) {
        this.type = type;
        this.size = size;
        this.selected = selected;
        this.spec = spec;
        // Must be assigned before refresh, since initSizedResources uses the factory.
        skinDrawableFactory = StateDrawableFactory.getInstance();
        refresh();
    }


    public SkinDrawable(int type, SkinPackage spec) {
        this(type, 0, spec);
    }

    private void refresh() {
        // Both colors must be nonzero; a zero in either one falls back to the mapped color
        // resource and createDrawable.
        if (spec.keyboardSettingPanelIconColor != 0 && spec.keyboardSettingPanelIconColorSelected != 0) {
            initSizedResources();
        } else {
            initResources();
        }
    }


    public int getSize() {
        return this.size;
    }

    public Drawable getLoadedDrawable() {
        return this.loadedDrawable;
    }

    protected void initResources() {
        setColorStateList(MainApp.getInstance().getResources().getColorStateList(SkinManager.getMappedColorRes(spec, R.color.lc)));
        setLoadedDrawable(createDrawable());
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSelectedDrawable(Drawable selectedDrawable) {
        this.selectedDrawable = selectedDrawable;
    }

    public int getType() {
        return this.type;
    }

    public ColorStateList getColorStateList2() {
        return this.colorStateList;
    }

    protected abstract Drawable createDrawable();

    protected abstract Drawable createStateDrawable(int colorNormal, int colorSelected);

    protected void initSizedResources() {
        setColorStateList(skinDrawableFactory.createColorStateList(spec, selected));
        setLoadedDrawable(createStateDrawable(spec.keyboardSettingPanelIconColor, spec.keyboardSettingPanelIconColorSelected));
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setColorStateList(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
    }

    public void setLoadedDrawable(Drawable loadedDrawable) {
        this.loadedDrawable = loadedDrawable;
    }

    /**
     * Changing the skin or the selection rebuilds the color list and loadedDrawable at once.
     */
    public void setSpec(SkinPackage spec) {
        this.spec = spec;
        refresh();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        refresh();
    }

    public int getState() {
        return state;
    }

    public Drawable getDrawable2() {
        return selected ? unselectedDrawable : selectedDrawable;
    }

    public void setUnselectedDrawable(Drawable unselectedDrawable) {
        this.unselectedDrawable = unselectedDrawable;
    }

    /**
     * The two drawables read here are set only through their setters, never by refresh.
     */
    public Drawable getCurrentDrawable() {
        return selected ? selectedDrawable : unselectedDrawable;
    }
}
