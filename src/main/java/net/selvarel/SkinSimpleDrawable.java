/*
 * Skin icons for types 1 to 6. The default path loads a skin-mapped resource for the type through
 * SkinManager. The sized path asks the factory for a selector built from a base resource and the
 * two panel colors. Both paths store a color from the spec in state after running the base method.
 */
package net.selvarel;

import android.graphics.drawable.Drawable;
import android.os.Build;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

public class SkinSimpleDrawable extends SkinDrawable {
    public SkinSimpleDrawable(int type, SkinPackage spec) {
        super(type, spec);
    }

    /**
     * Base resource for the selector on the sized path, with 0 for any type outside 1 to 6.
     */
    private int getStateResId() {
        switch (this.type) {
            case 1:
                return R.drawable.aa3;
            case 2:
                return R.drawable.ab2;
            case 3:
                return R.drawable.aas;
            case 4:
                return R.drawable.aa4;
            case 5:
                return R.drawable.aat;
            case 6:
                return R.drawable.aap;
            default:
                return 0;
        }
    }

    @Override // net.selvarel.SkinDrawable
    protected void initResources() {
        // Runs the base method first so the color list and drawable exist before state is set to
        // the key text color.
        super.initResources();
        setState(this.spec.keyboardKeyTextColor);
    }

    @Override // net.selvarel.SkinDrawable
    public Drawable createDrawable() {
        Drawable drawable = null;
        int resId;
        // Type 0 skips the lookup and yields a null drawable.
        if (this.type != 0) {
            switch (this.type) {
                case 1:
                    resId = SkinManager.getDrawableResForSkin(this.spec, R.drawable.zg);
                    break;
                case 2:
                    resId = SkinManager.getDrawableResForSkin(this.spec, R.drawable.zr);
                    break;
                case 3:
                    resId = SkinManager.getDrawableResForSkin(this.spec, R.drawable.zm);
                    break;
                case 4:
                    resId = SkinManager.getDrawableResForSkin(this.spec, R.drawable.zi);
                    break;
                case 5:
                    resId = SkinManager.getDrawableResForSkin(this.spec, R.drawable.zo);
                    break;
                case 6:
                    resId = SkinManager.getDrawableResForSkin(this.spec, R.drawable.zk);
                    break;
                default:
                    resId = 0;
                    break;
            }
            // The theme-aware overload exists from API 21; older versions use the single-argument
            // call.
            if (Build.VERSION.SDK_INT >= 21) {
                drawable = MainApp.getInstance().getResources().getDrawable(resId, MainApp.getInstance().getTheme());
            } else {
                drawable = MainApp.getInstance().getResources().getDrawable(resId);
            }
        }
        return drawable;
    }

    @Override // net.selvarel.SkinDrawable
    protected Drawable createStateDrawable(int colorNormal, int colorPressed) {
        if (this.type != 0) {
            // The last argument is always false here, unlike SkinStateDrawable, which passes the
            // selection for some types.
            return this.skinDrawableFactory.createSelectorDrawable(getStateResId(), colorNormal, colorPressed, false);
        }
        return null;
    }

    @Override // net.selvarel.SkinDrawable
    protected void initSizedResources() {
        super.initSizedResources();
        // On the sized path, state holds the panel icon color instead of the key text color.
        setState(this.spec.keyboardSettingPanelIconColor);
    }
}
