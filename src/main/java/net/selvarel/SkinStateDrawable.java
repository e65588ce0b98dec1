/*
 * Skin icons for types 0 to 9, where types 2, 4, 6 and 8 have separate normal and selected images.
 * On the default path, createDrawable looks up a skin-mapped resource and uses the variant helpers
 * for those four types. On the sized path, createPressedDrawable receives a base resource and, for
 * those four types only, the current selection. Since setSelected calls refresh, toggling
 * selection rebuilds the drawable.
 */
package net.selvarel;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

public class SkinStateDrawable extends SkinDrawable {
    public SkinStateDrawable(int type, int size, SkinPackage skinPackage) {
        super(type, size, skinPackage);
    }

    public SkinStateDrawable(int type, int size, SkinPackage skinPackage, boolean selected) {
        super(type, size, skinPackage, selected);
    }

    /**
     * @param spec 皮肤
     * @param selected 选中态
     * @return 正常或者选中态的drawable资源id
     */
    private int getVariantAResId(SkinPackage spec, boolean selected) {
        // Used by createDrawable for type 4.
        if (selected) {
            return SkinManager.getDrawableResForSkin(spec, R.drawable.a5x);
        } else {
            return SkinManager.getDrawableResForSkin(spec, R.drawable.a5v);
        }
    }

    /**
     * @param spec 皮肤
     * @param selected 选中态
     * @return 正常或者选中态的drawable资源id
     */
    private int getVariantBResId(SkinPackage spec, boolean selected) {
        // Used by createDrawable for type 2.
        if (selected) {
            return SkinManager.getDrawableResForSkin(spec, R.drawable.a55);
        } else {
            return SkinManager.getDrawableResForSkin(spec, R.drawable.a53);
        }
    }

    /**
     * @param spec 皮肤
     * @param selected 选中态
     * @return 正常或者选中态的drawable资源id
     */
    private int getVariantCResId(SkinPackage spec, boolean selected) {
        // Used by createDrawable for type 6.
        if (selected) {
            return SkinManager.getDrawableResForSkin(spec, R.drawable.a5k);
        } else {
            return SkinManager.getDrawableResForSkin(spec, R.drawable.a5i);
        }
    }

    /**
     * @return 默认drawable资源id
     */
    private int getSwitchStateResId() {
        // Types 2, 4, 6 and 8 depend on the selected flag; a type outside 0 to 9 yields 0.
        switch (this.type) {
            case 0:
                return R.drawable.aqu;
            case 1:
                return R.drawable.aq9;
            case 2:
                return this.selected ? R.drawable.ap_ : R.drawable.ap5;
            case 3:
                return R.drawable.aqf;
            case 4:
                return this.selected ? R.drawable.aqp : R.drawable.aqk;
            case 5:
                return R.drawable.ap0;
            case 6:
                return this.selected ? R.drawable.aq1 : R.drawable.apw;
            case 7:
                return R.drawable.aph;
            case 8:
                return this.selected ? R.drawable.apr : R.drawable.apm;
            case 9:
                return R.drawable.asq;
            default:
                return 0;
        }
    }


    /**
     * @param spec 皮肤
     * @param selected 选中态
     * @return 正常或者选中态的drawable资源id
     */
    private int getVariantDResId(SkinPackage spec, boolean selected) {
        // Used by createDrawable for type 8.
        if (selected) {
            return SkinManager.getDrawableResForSkin(spec, R.drawable.a5g);
        } else {
            return SkinManager.getDrawableResForSkin(spec, R.drawable.a5e);
        }
    }

    @Override // net.selvarel.SkinDrawable
    protected Drawable createDrawable() {
        // resId stays 0 for a type outside 0 to 9, and Resources.getDrawable then throws
        // NotFoundException.
        int resId = 0;
        switch (this.type) {
            case 0:
                resId = SkinManager.getDrawableResForSkin(this.spec, R.drawable.a5z);
                break;
            case 1:
                resId = SkinManager.getDrawableResForSkin(this.spec, R.drawable.a5m);
                break;
            case 2:
                resId = getVariantBResId(this.spec, this.selected);
                break;
            case 3:
                resId = SkinManager.getDrawableResForSkin(this.spec, R.drawable.a5t);
                break;
            case 4:
                resId = getVariantAResId(this.spec, this.selected);
                break;
            case 5:
                resId = SkinManager.getDrawableResForSkin(this.spec, R.drawable.a51);
                break;
            case 6:
                resId = getVariantCResId(this.spec, this.selected);
                break;
            case 7:
                resId = SkinManager.getDrawableResForSkin(this.spec, R.drawable.a5c);
                break;
            case 8:
                resId = getVariantDResId(this.spec, this.selected);
                break;
            case 9:
                resId = SkinManager.getDrawableResForSkin(this.spec, R.drawable.a61);
                break;
            default:
                break;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            return MainApp.getInstance().getResources().getDrawable(resId, MainApp.getInstance().getTheme());
        }
        return MainApp.getInstance().getResources().getDrawable(resId);
    }

    @Override // net.selvarel.SkinDrawable
    protected Drawable createStateDrawable(int colorNormal, int colorSelected) {
        StateListDrawable stateListDrawable = null;
        // A type outside 0 to 9 matches no case and returns null.
        switch (this.type) {
            case 0:
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
                stateListDrawable = this.skinDrawableFactory.createPressedDrawable(getSwitchStateResId(), colorNormal, colorSelected, false);
                break;
            case 2:
            case 4:
            case 6:
            case 8:
                // Only these types pass the current selection, matching their separate selected
                // images in getSwitchStateResId.
                stateListDrawable = this.skinDrawableFactory.createPressedDrawable(getSwitchStateResId(), colorNormal, colorSelected, this.selected);
                break;
        }
        return stateListDrawable;
    }
}
