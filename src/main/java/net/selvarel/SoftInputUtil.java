/*
 * Shows, hides or captures the keyboard of the running LatinIME instance. toggleSoftInput flips
 * visibility, so show and hide first check whether the input view is shown and only toggle when it
 * is in the opposite state; with no instance they do nothing.
 */
package net.selvarel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fennotix.MainApp;
import com.fennotix.core.dict.LatinIME;

/**
 * 软键盘工具类
 */
public class SoftInputUtil {

	public static void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) MainApp.getInstance().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		LatinIME mIme = LatinIME.getInstance();
		if (mIme != null && !mIme.isInputViewShown()) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) MainApp.getInstance().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		LatinIME mIme = LatinIME.getInstance();
		if (mIme != null && mIme.isInputViewShown()) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Sends a key code to LatinIME, then draws the input view container into a new ARGB_8888
	 * bitmap of its current size. Any exception, such as a zero width or height rejected by
	 * Bitmap.createBitmap, is reported and null is returned.
	 */
	public static Bitmap captureKeyboardView() {
		Bitmap keyboardView = null;
		try {
			LatinIME.getInstance().onCodeInput(-25, -1, -1, false);
			View inputViewContainer = KeyboardSwitcher.getInstance().getInputViewContainer();
			inputViewContainer.invalidate();
			keyboardView = Bitmap.createBitmap(
					inputViewContainer.getWidth(),
					inputViewContainer.getHeight(),
					Bitmap.Config.ARGB_8888);
			inputViewContainer.draw(new Canvas(keyboardView));
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
		return keyboardView;
	}
}
