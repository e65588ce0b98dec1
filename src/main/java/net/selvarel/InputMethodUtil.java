/*
 * Checks whether this app's own package provides an installed input method, whether it is enabled,
 * and whether it is the current default. It does this by matching package names against the
 * InputMethodManager lists and the secure settings.
 */
package net.selvarel;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public final class InputMethodUtil {

	/**
	 * 本应用的输入法是否当前输入法
	 */
	public static boolean isDefaultInputMethod(Context context, InputMethodManager imm) {
		InputMethodInfo info = findInputMethodByPackage(context.getPackageName(), imm);

		// The default-method setting holds an input method id, so the installed entry's id is
		// compared rather than the package name; with no installed entry the result is false.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		return info != null && info.getId().equals(id);
	}

	/**
	 * 按包名查找已安装的输入法，找不到时返回null
	 */
	public static InputMethodInfo findInputMethodByPackage(String packageName, InputMethodManager imm) {
		List<InputMethodInfo> list = imm.getInputMethodList();
		for (InputMethodInfo info : list) {
			if (packageName.equals(info.getPackageName()))
				return info;
		}
		return null;
	}

	/**
	 * 本应用的输入法是否已启用
	 */
	public static boolean isInputMethodEnabled(Context context, InputMethodManager imm) {
		String packageName = context.getPackageName();
		for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
			if (packageName.equals(info.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
