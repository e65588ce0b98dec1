/*
 * Helpers for views and screens: screen size in pixels, dp conversion, pressed-state color
 * backgrounds, visibility and detaching, and ancestor lookup. Others find list children bound to a
 * skin package record with a given id, format short count text, store name lists through
 * SharedPrefs and open the first launchable URI. Overloads without a Context use appContext, which
 * setAppContext must set before they are called.
 */
package net.selvarel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewUtil {
	/**
	 * Stays null until setAppContext runs, so the no-argument overloads throw a
	 * NullPointerException before then.
	 */
	static Context appContext = null;

	public static int getScreenHeight() {
		return getScreenHeight(appContext);
	}

	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Display.getHeight gives the usable area of the default display, which can exclude system
		// bars; getRealScreenHeight reports the full size where supported.
		return display.getHeight();
	}

	public static int getScreenWidth() {
		return getScreenWidth(appContext);
	}

	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	@SuppressWarnings("deprecation")
	public static StateListDrawable createColorStateDrawable(int unPressedColor,
			int pressedColor) {
		StateListDrawable background = new StateListDrawable();
		Drawable pressedState = new ColorDrawable(pressedColor);
		// StateListDrawable uses the first entry that matches, so the empty state set added last
		// acts as the fallback for every non-pressed state.
		background.addState(new int[] { android.R.attr.state_pressed },
				pressedState);
		Drawable grayState = new ColorDrawable(unPressedColor);
		background.addState(new int[] {}, grayState);

		return background;
	}

	/**
	 * 根据id查找RecyclerView中对应的ViewHolder 此函数结果可能为空
	 * 
	 * @param parent
	 *            - RecyclerView
	 * @param id
	 *            - 皮肤包唯一id
	 * @return 对应的ViewHolder
	 */
	public static RecyclerView.ViewHolder findViewHolderById(
			RecyclerView parent, RecyclerAdapter adapter, String id) {
		if (parent == null || adapter == null) {
			return null;
		}
		// Only children currently attached are scanned, so a record scrolled out of view yields
		// null.
		int loopTime = parent.getChildCount();
		for (int i = 0; i < loopTime; i++) {
			View childView = parent.getChildAt(i);
			Object obj = null;
			try {
				// Each child's adapter position is mapped back to its item. Any exception for a
				// child, such as from a null id, is swallowed and the scan moves on.
				obj = adapter.getItem(
						parent.getChildAdapterPosition(childView));
				// Three record kinds are checked in turn. The base type compares its id directly,
				// the hand-made type compares its id as text, and the external type compares the
				// skin id from its deserialized data.
				if (obj instanceof SkinPackageRecordBase) {
					SkinPackageRecordBase record = (SkinPackageRecordBase) obj;
					if (id.equals(record.getId())) {
						return parent.getChildViewHolder(childView);
					}
				}
				if (obj instanceof SkinPackageHandMakeRecord) {
					SkinPackageHandMakeRecord record = (SkinPackageHandMakeRecord) obj;
					if (id.equals(String.valueOf(record.getId()))) {
						return parent.getChildViewHolder(childView);
					}
				}
				if (obj instanceof SkinPackageExternalRecord) {
					SkinPackageExternalRecord record = (SkinPackageExternalRecord) obj;
					if (id.equals(String.valueOf(record.getDeserialized().getSkinId()))) {
						return parent.getChildViewHolder(childView);
					}
				}
			} catch (Exception e) {
				// 不做处理
			}
		}
		return null;
	}

	/**
	 * 根据id和皮肤包类型查找RecyclerView中对应的ViewHolder 此函数结果可能为空
	 * 
	 * @param parent
	 *            - RecyclerView
	 * @param id
	 *            - 皮肤包唯一id
	 * @param skinType
	 *            - 皮肤类型
	 * @return 对应的ViewHolder
	 */
	public static RecyclerView.ViewHolder findViewHolderByIdAndType(
			RecyclerView parent, RecyclerAdapter adapter, String id,
			int skinType) {
		if (parent == null || adapter == null) {
			return null;
		}
		int loopTime = parent.getChildCount();
		for (int i = 0; i < loopTime; i++) {
			View childView = parent.getChildAt(i);
			Object obj = null;
			try {
				obj = adapter.getItem(
						parent.getChildAdapterPosition(childView));
				if (obj instanceof SkinPackageRecord) {
					SkinPackageRecord record = (SkinPackageRecord) obj;
					// skinType 0 limits matching to SkinPackageRecord and 1 to
					// SkinPackageExternalRecord. Hand-made records match on id whatever skinType
					// is.
					if (skinType == 0
							&& id.equals(String.valueOf(record.getId()))) {
						return parent.getChildViewHolder(childView);
					}
				}
				if (obj instanceof SkinPackageHandMakeRecord) {
					SkinPackageHandMakeRecord record = (SkinPackageHandMakeRecord) obj;
					if (id.equals(String.valueOf(record.getId()))) {
						return parent.getChildViewHolder(childView);
					}
				}
				if (obj instanceof SkinPackageExternalRecord) {
					SkinPackageExternalRecord record = (SkinPackageExternalRecord) obj;
					if (skinType == 1
							&& id.equals(String.valueOf(record.getId()))) {
						return parent.getChildViewHolder(childView);
					}
				}
			} catch (Exception e) {
				// 不做处理
			}
		}
		return null;
	}

	/**
	 * 从给定视图的父链中按类型查找
	 * 
	 * @param type
	 *            - 要查找的视图类型
	 * @param view
	 *            - 开始向上搜索的view
	 * @return 找到的类型视图
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findAncestorOfType(View view, Class<T> type) {
		ViewParent parent = null;
		while (view != null) {
			// The search starts at the parent, so the view itself is never returned even if it has
			// the type. It stops at the first parent that is not a View, the root of the
			// hierarchy.
			parent = view.getParent();
			if (type.isInstance(parent)) {
				return (T) parent;
			}
			if (parent instanceof View) {
				view = (View) parent;
			} else {
				break;
			}
		}
		return null;
	}

	public static View findGridChildById(GridView parent, String id) {
		if (parent == null) {
			return null;
		}
		int loopTime = parent.getChildCount();
		for (int i = 0; i < loopTime; i++) {
			View childView = parent.getChildAt(i);
			Object obj = null;
			try {
				obj = parent.getItemAtPosition(parent
						.getPositionForView(childView));
				if (obj instanceof SkinPackageRecordBase) {
					SkinPackageRecordBase record = (SkinPackageRecordBase) obj;
					if (id.equals(record.getId())) {
						return childView;
					}
				}
				if (obj instanceof SkinPackageHandMakeRecord) {
					SkinPackageHandMakeRecord record = (SkinPackageHandMakeRecord) obj;
					if (id.equals(String.valueOf(record.getId()))) {
						return childView;
					}
				}
			} catch (Exception e) {
				// Unlike the RecyclerView lookups, each failure here goes to ErrorReporter.report
				// before the scan continues.
				ErrorReporter.report(e);
			}
		}
		return null;
	}

	public static String formatCount(long count) {
		String value = "";
		// Counts are floored in steps of a thousand: 999 gives 999, 15600 gives 15k and 2500000
		// gives 2M. A billion or more also uses M, e.g. 3000000000 gives 3000M, and negative
		// counts are printed as they are.
		if (count < 1000) {
			value += count;
		} else if (count < 1000 * 1000) {
			value += (count / 1000) + "k";
		} else if (count < 1000 * 1000 * 1000) {
			value += (count / 1000 / 1000) + "M";
		} else {
			value += (count / 1000 / 1000) + "M";
		}
		return value;
	}

	public static List<String> parseNameList(String sharePrefKey) {
		List<String> list = new ArrayList<String>();
		String string = SharedPrefs.getString2(sharePrefKey);

		JSONArray ja;
		// If the stored text does not parse as a JSON array, the error is swallowed and the list
		// keeps whatever was added before it, possibly nothing.
		try {
			ja = new JSONArray(string);
			for (int i = 0; i < ja.length(); i++) {
				list.add(ja.getJSONObject(i).names().getString(i));
			}
		} catch (JSONException e) {
		}

		return list;
	}

	public static void setViewsVisibility(int visibility, View... views) {
		if (views != null && views.length > 0) {
			for (View v : views) {
				// Null entries are skipped, and visibility is set only when it differs from the
				// current value.
				if ((v != null) && (v.getVisibility() != visibility)) {
					v.setVisibility(visibility);
				}
			}
		}
	}

	/**
	 * 将视图从父容器中删除
	 */
	public static void removeFromParent(View view) {
		if (view == null) {
			return;
		}
		ViewParent parent = view.getParent();
		if (parent == null) {
			return;
		}
		// A parent that is not a ViewGroup is left alone, so the view stays attached in that case.
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
	}

	public static int dpToPx(float dp) {
		return dpToPx(appContext, dp);
	}

	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 10dp at
		// density 2.75 gives 27.5 + 0.5 = 28.
		return (int) (dp * scale + 0.5f);
	}

	public static void saveNameList(String sharePrefKey, List<String> list) {
		JSONArray ja = new JSONArray();

		JSONObject jo = new JSONObject();
		for (int i = 0; i < list.size(); i++) {
			String key = list.get(i);
			try {
				jo.put(key, key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ja.put(jo);
		}

		// The result is stored as JSON array text under sharePrefKey, which is the key
		// parseNameList reads.
		SharedPrefs.putString(sharePrefKey, ja.toString());
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}

	/**
	 * 开启第一个可用uri链接
	 */
	public static boolean openFirstAvailableUri(Context context,
			String... uriList) {
		try {
			// Each URI is tried in order as a VIEW intent in a new task, and the first
			// startActivity that does not throw returns true. If, for example, no activity handles
			// a URI, the error is printed and the next URI is tried. An empty list, or every
			// attempt failing, gives false. The outer catch also covers a null array.
			for (String uriString : uriList) {
				try {
					Uri uri = Uri.parse(uriString);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static int getRealScreenWidth() {
		return getRealScreenWidth(appContext);
	}
	public static int getRealScreenWidth(Context context) {
		int width;
		// From API 17, getRealMetrics reports the full display including the system bar areas;
		// older releases fall back to getScreenWidth.
		if (Build.VERSION.SDK_INT >= 17) {
		    final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		    final DisplayMetrics metrics = new DisplayMetrics();
		    windowManager.getDefaultDisplay().getRealMetrics(metrics);
		    width = metrics.widthPixels;    
		} else {
		    width = getScreenWidth(context);
		}
		return width;
	}
	public static int getRealScreenHeight() {
		return getRealScreenHeight(appContext);
	}
	public static int getRealScreenHeight(Context context) {
		int height;
		// Same split as getRealScreenWidth, reading heightPixels, with getScreenHeight as the
		// fallback.
		if (Build.VERSION.SDK_INT >= 17) {
		    final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		    final DisplayMetrics metrics = new DisplayMetrics();
		    windowManager.getDefaultDisplay().getRealMetrics(metrics);
		    height = metrics.heightPixels;    
		} else {
		    height = getScreenHeight(context);
		}
		return height;
	}
}
