/*
 * Builds state-dependent images and colors for keyboard widgets from one shared instance. Images
 * are loaded through ResourceManager by asset id and resource id, and the drawable methods return
 * null if either image is missing. The isInverse flag swaps which image or color is shown while
 * pressed and which is shown at rest.
 */
package net.selvarel;

import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

public class StateDrawableFactory {
	private static final StateDrawableFactory instance = new StateDrawableFactory();
	
	private StateDrawableFactory(){
		
	}
	
	public static StateDrawableFactory getInstance(){
		return instance;
	}
	
	/**
	 * StateListDrawable uses the first state set that matches, so the empty set added last is the
	 * fallback. In inverse mode, selected and checked still show the pressed image, but pressing
	 * shows the normal image and the rest state shows the pressed one.
	 */
	public StateListDrawable createSelectorDrawable(int assetsId,int normalResourceId,int presssedId,boolean isInverse){
		StateListDrawable stateList = new StateListDrawable();
		
		BitmapDrawable normalDrawale = ResourceManager.getInstance().loadBitmapDrawable(assetsId,normalResourceId);
		BitmapDrawable pressedDrawable = ResourceManager.getInstance().loadBitmapDrawable(assetsId,presssedId);
		
		if(normalDrawale == null || pressedDrawable == null ){
			stateList = null;
		}else if (isInverse == false){
			stateList.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
			stateList.addState(new int[]{android.R.attr.state_checked}, pressedDrawable);
			stateList.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
			stateList.addState(new int[]{},normalDrawale);
		}else {
			stateList.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
			stateList.addState(new int[]{android.R.attr.state_checked}, pressedDrawable);
			stateList.addState(new int[]{android.R.attr.state_pressed}, normalDrawale);
			stateList.addState(new int[]{},pressedDrawable);
		}
		
		return stateList;
	}

	/**
	 * create a color selector from the skin's panel icon colors
	 */
	public ColorStateList createColorStateList(SkinPackage skinPackage, boolean isInverse) {
		ColorStateList colorStateList = null;
		if(skinPackage == null) {
			colorStateList = null;
		} else {
			// Colors pair with state rows by index: normally pressed shows the selected color and
			// every other state the normal color, while inverse swaps the two. A null skinPackage
			// gives null.
			int normalColor = skinPackage.keyboardSettingPanelIconColor;
			int tintColor = skinPackage.keyboardSettingPanelIconColorSelected;
			int[] colors = new int[] { tintColor, normalColor };
			int[][] state = new int[][] { new int[] { android.R.attr.state_pressed }, new int[]{} };
			ColorStateList pressedList = new ColorStateList(state, colors);
			colors = new int[] { normalColor, tintColor };
			state = new int[][] { new int[] { android.R.attr.state_pressed }, new int[]{} };
			ColorStateList unPressedList = new ColorStateList(state, colors);
			colorStateList = isInverse ? unPressedList : pressedList;
			if(colorStateList == null) {
				colorStateList =
						MainApp.getInstance().getResources().getColorStateList(
								SkinManager.getMappedColorRes(skinPackage,R.color.lc));
			}
		}
		return colorStateList;
	}

	/**
	 * Like createSelectorDrawable but reacts only to the pressed state, so selected or checked
	 * views show the default image.
	 */
	public StateListDrawable createPressedDrawable(int assetsId,int normalResourceId,int presssedId,boolean isInverse){
		StateListDrawable stateList = new StateListDrawable();

		BitmapDrawable normalDrawale = ResourceManager.getInstance().loadBitmapDrawable(assetsId,normalResourceId);
		BitmapDrawable pressedDrawable = ResourceManager.getInstance().loadBitmapDrawable(assetsId,presssedId);

		if(normalDrawale == null || pressedDrawable == null ){
			stateList = null;
		}else if (!isInverse){
			stateList.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
			stateList.addState(new int[]{},normalDrawale);
		}else {
			stateList.addState(new int[]{android.R.attr.state_pressed}, normalDrawale);
			stateList.addState(new int[]{},pressedDrawable);
		}

		return stateList;
	}
}
