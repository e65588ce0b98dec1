/*
 * Read-only accessors over the configuration held by UpdateMgr, each returning a built-in default
 * when that configuration or one of its sections is missing. Every accessor goes through
 * getConfig, which asks UpdateMgr for the holder again on each call, so results follow whatever
 * configuration UpdateMgr currently has. The vibrate, expression and theme helpers replace a null
 * section with a freshly constructed object, so their callers dereference the result directly.
 * ConfigList builds a fresh list section only when the configuration or its content section is
 * absent.
 */
package net.selvarel;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennotix.MainApp;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigUtil {

	static final Logger LOG = LoggerFactory.getLogger("ConfigUtil");

	private static List<String> keywords = null;
	
	public static int getCount() {
		Config config = getConfig();
		if(config == null) {
			config = new Config();
		}
		return config.getCount();
	}
	
	public static long getDuration() {
		ExpressionConfig expressionConfig = getExpressionConfig();
		return expressionConfig.getDuration();
	}
	
	/**
	 * Can return null, because ConfigList.getList yields null when a content section exists
	 * without a list.
	 */
	public static Vector<String> getKeywords() {
		Vector<String> words = null;
		ListConfig keywordsConfig = ConfigList.getList();
		if(keywordsConfig != null) {
			words = keywordsConfig.getKeywords();
		}
 		return words;
	}

	/**
	 * Defaults to true when no configuration is loaded.
	 */
	public static boolean isShortcutEnabled() {
		Config config = getConfig();
		if(config == null) {
			return true;
		}
		return config.isEnabledFlag();
	}

	

	/**
	 * Returns the configuration's isVisible flag directly, and true when no configuration is
	 * loaded.
	 */
	public static boolean isNotesButtonHidden() {

		Config config = getConfig();
		if(config == null) {
			return true;
		}
		return config.isVisible();
	}
	
	
	public static long getDelay() {
		VibrateConfig config = getVibrateConfig();
		return config.getDelay();
	}
	
	public static boolean isSyncEnabled() {
		ThemeConfig themeConfig = getThemeConfig();
		return themeConfig.isSyncEnabled();
	}
	
	/**
	 * Reads the expression section's history flag; with no section, this is the value from a
	 * default ExpressionConfig.
	 */
	public static boolean isTopAdEnabled() {
		ExpressionConfig expressionConfig =  getExpressionConfig();
		return expressionConfig.isHistoryEnabled();
	}

	/**
	 * Yields -1 only when ConfigList.getList returns null.
	 */
	public static int getLevel() {
		int level = -1;
		ListConfig propsConfig = ConfigList.getList();
		if(propsConfig != null) {
			level = propsConfig.getLevel();
		}
		return level;
	}



	public static long getTimeout() {

		Config config = null;
		try {
			config = getConfig();
			if(config == null) {
				return 0;
			}
		} catch (Exception e) {
		}
		return config.getTimeout();
	}
	
	static SharedPreferences getPrefs() {
		return MainApp.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	public static class KeyboardGestureConfig {
		
		/**
		 * True only when a loaded configuration has rules and the LimitController built from them,
		 * the config preferences and the key keyboard_gesture_input reports isAllowed. A rule set
		 * is built on every call.
		 */
		public static boolean isEnabled() {

			Config config = getConfig();
			if (config != null && config.getRules() != null) {
				LimitController helper = ConfigFactory.buildRuleSet(
						config.getRules(), getPrefs(), "keyboard_gesture_input");
				if (helper != null && helper.isAllowed()) {
					return true;
				}
				
			}
			
			return false;
		}
	}
	
	/**
	 * The tip count arrives as a string. A missing tip section yields 8, and so does a value that
	 * Integer.parseInt rejects (null, empty, or something like "8a"), after the stack trace is
	 * printed.
	 */
	public static Integer getThreshold() {
		Integer count;
		try {
			TipConfig tipConfig = getTipConfig();
			if(tipConfig != null) {
				String countStr = tipConfig.getCount();
				count = Integer.parseInt(countStr);
			}else {
				count = 8;
			}
		} catch (Exception e) {
			count = 8;
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * The inline JSON array is the default and is used only when no tip section exists; otherwise
	 * the section's getTips result is returned as is.
	 */
	public static String getTipText() {
		String tips = "[\n" +
				"    {\n" +
				"        \"title\":\"Click to view more details\",\n" +
				"        \"left_button\":\"Get started\",\n" +
				"        \"right_button\":\"Yes,do it later\",\n" +
				"        \"left_button_action\":\"open\",\n" +
				"        \"right_button_action\":\"dismiss\"\n" +
				"    }\n" +
				"]";
		TipConfig tip =  getTipConfig();
		if(tip != null) {
			tips = tip.getTips();
		}
		return tips;
	}
	
	
	public static Vector<Integer> getSizes() {
		Vector<Integer> sizes = null;
		ListConfig sizesConfig = ConfigList.getList();
		if(sizesConfig != null) {
			sizes = sizesConfig.getSizes();
		}
		return sizes;
	}
	
	public static class ConfigList {

		/**
		 * A missing configuration or content section yields a fresh ListConfig. A content section
		 * without a list yields null, so callers must check for null.
		 */
		static ListConfig getList() {
			Config config = getConfig();
			ListConfig sizesConfigs = null;
			if (config == null) {
				sizesConfigs = new ListConfig();
			} else {
				ContentConfig contentConfig = config.getContentConfig();
				if (contentConfig != null) {
					sizesConfigs = contentConfig.getListConfig();
				} else {
					sizesConfigs = new ListConfig();
				}
			}
			return sizesConfigs;
		}
		
		/**
		 * Returns a default ConfigItem when there is no configuration or the item table is null or
		 * empty. Otherwise it does a plain Hashtable lookup, so a version missing from a non-empty
		 * table gives null and a null version throws NullPointerException.
		 */
		public static ConfigItem getItem(String version) {
			ConfigItem configItem = null;
			Config config = getConfig();
			if(config == null) {
				configItem = new ConfigItem();
			}else {
				ContentConfig contentConfig = config.getContentConfig();
				Hashtable<String,ConfigItem> itemTable = null;
				if(contentConfig != null) {
					itemTable = contentConfig.getItems();
				}
				if(itemTable == null || itemTable.size() == 0) {
					configItem = new ConfigItem();
				}else {
					configItem = itemTable.get(version);
				}
			}
			
			return configItem;
		}

	}

	public static boolean isLoaded() {
		return getConfig() != null;
	}
	
	
	public static boolean isIconHidingEnabled() {
		Config config = getConfig();
		if(config == null) {
			return true;
		}
		return config.isConfigEnabled();
	}
	

	
	public static Config getConfig() {
		ConfigHolder configHolder = getConfigHolder();
		if(configHolder == null) {
			return null;
		}
		return configHolder.getConfig();
	}
	
	public static ConfigHolder getConfigHolder() {
		return UpdateMgr.getInstance().getUpdateConfigInfo2();
	}
	
	public static VibrateConfig getVibrateConfig() {
		VibrateConfig vibrateConfig = null;
		Config config = getConfig();
		if(config == null) {
			vibrateConfig = new VibrateConfig();
		}else {
			vibrateConfig = config.getVibrateConfig();
			if(vibrateConfig == null) {
				vibrateConfig = new VibrateConfig();
			}
		}
		return vibrateConfig;
	}
	
	
	public static ExpressionConfig getExpressionConfig() {
		ExpressionConfig expressionConfig = null;
		Config config = getConfig();
		if(config == null) {
			expressionConfig = new ExpressionConfig();
		}else {
			expressionConfig = config.getExpressionConfig();
			if(expressionConfig == null) {
				expressionConfig = new ExpressionConfig();
			}
		}
		return expressionConfig;
	}

	/**
	 * Unlike the other section helpers, it does not replace a null section with a default object.
	 * getThreshold and getTipText check for null and choose their own defaults.
	 */
	private static TipConfig getTipConfig() {
		TipConfig tip = null;
		Config config = getConfig();
		if(config == null) {
			config = new Config();
		}
		tip = config.getTipConfig();
		return tip;
	}
	
	public static ThemeConfig getThemeConfig() {
		ThemeConfig theme = null;
		Config config = getConfig();
		if(config == null) {
			theme = new ThemeConfig();
		}else {
			theme = config.getThemeConfig();
			if(theme == null) {
				theme = new ThemeConfig();
			}
		}
		return theme;
	}
	
	
	public static boolean isKeySoundEnabled() {
		ThemeConfig themeConfig = getThemeConfig();
		return themeConfig.isEnabled();
	}
	
	
	
	
	public static int getVibrateLevel() {
		VibrateConfig vibrateConfig = getVibrateConfig();
		return vibrateConfig.getLevel();
	}
	
	
	public static long getExpressionDelay() {
		ExpressionConfig expressionConfig = getExpressionConfig();
		return expressionConfig.getDelay();
	}
	
	/**
	 * True when the list section is null; otherwise ListConfig.hasItems decides.
	 */
	public static boolean isPushEnabled() {
		ListConfig sizesConfig = ConfigList.getList();
		if(sizesConfig == null) {
			return true;
		}
		return sizesConfig.hasItems();
	}
	
	public static int getConfigValue() {
		Config config = getConfig();
		if(config == null) {
			config = new Config();
		}
		return config.getValue();
	}
	
	public static long getVibrateDuration() {
		VibrateConfig vibrateConfig = getVibrateConfig();
		return vibrateConfig.getDuration();
	}
	
	public static boolean isThemeFlag() {
		ThemeConfig themeConfig = getThemeConfig();
		return themeConfig.isFlagSet();
	}
	
	public static boolean isBottomAdEnabled() {
		VibrateConfig config = getVibrateConfig();
		return config.isVibrateOn();
	}
	
	
	/**
	 * As a fallback, the emotion packages that have a local path are sorted by download time, and
	 * expressions are allowed if at least one remains.
	 */
	public static boolean isExpressionAllowed() {
		ExpressionConfig expressionConfig = getExpressionConfig();
		if(expressionConfig.isAllowed()) {
			return true;
		}
		
		//下载的也允许
		List<EmotionPackageRecord> packages = EmotionManager
				.getInstance().getEmotionPackages();
		packages = SkinPackageRecordBase.filterWithLocalPath(packages);
		List<EmotionPackageRecord> downloadedPackages =  EmotionManager.getInstance().sortByDownloadTime(packages);
		return CollectionUtils.size(downloadedPackages) > 0;
	}
	
	public static boolean isHistoryButtonShown() {
		ExpressionConfig expressionConfig = getExpressionConfig();
		return expressionConfig.isFlagSet();
	}
	
	
	public static boolean isThemesItemShown() {
		ExpressionConfig expressionConfig = getExpressionConfig();
		return expressionConfig.isEnabled();
	}



}
