/*
 * Throttles repeated work by storing, per key, the wall-clock time of the last commit in the
 * private SharedPreferences file api_controller, then comparing the elapsed time with a limit.
 * Each commitX method and its isXExpired partner share one fixed key, so commitX restarts the
 * window that isXExpired measures. Every partner uses the same 30-minute limit. init must run
 * first, because prefs stays null until then.
 */
package net.selvarel;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennotix.MainApp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiController implements ComponentModule {
	
	static final Logger LOG = LoggerFactory.getLogger("ApiController");
	
	public static ApiController getInstance() {
		return MainApp.getInstance().getComponent(ApiController.class);
	}

	SharedPreferences prefs;
	Context context;


	/**
	 * Overwrites any earlier timestamp for the key, and apply writes asynchronously. A name that
	 * StringUtils2.isEmpty rejects is ignored.
	 */
	public void commit(String apiName) {
		if (!StringUtils2.isEmpty(apiName)) {
			long currentTime = System.currentTimeMillis();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(apiName, currentTime);
			editor.apply();
			if (LOG.isDebugEnabled()) {
				LOG.debug("commit apiName:" + apiName);
			}
		}
	}
	
	public void commitEmotionRecord() {
		commit("EmotionMgr.syncEmotionPackageRecord");
	}
	
	public boolean isEmotionRecordExpired() {
		// 30 * 60 * 1000L is 1,800,000 ms, which is 30 minutes, the same limit used by every
		// isXExpired method.
		return isExpired("EmotionMgr.syncEmotionPackageRecord", 30 * 60 * 1000L);
	}
	
	public void commitConfigRecord() {
		commit("UpdateMgr.syncConfig");
	}
	
	public boolean isConfigRecordExpired() {
		return isExpired("UpdateMgr.syncConfig", 30 * 60 * 1000L);
	}
	

	@Override
	public String getName() {
		return "ApiController";
	}

	public void commitSkinRecord() {
		commit("SkinMgr.syncSkinPackageRecord");
	}

	@Override
	public void init(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("api_controller", Context.MODE_PRIVATE);
	}
	
	public boolean isSkinRecordExpired() {
		return isExpired("SkinMgr.syncSkinPackageRecord", 30 * 60 * 1000L);
	}
	
	
	/**
	 * A key that was never committed reads as 0, so the elapsed time equals the current epoch time
	 * and the result is true. The comparison is strict: with a 1,800,000 ms limit, exactly 30
	 * minutes after a commit still gives false. A rejected name gives false.
	 */
	public boolean isExpired(String apiName, long abateExpiredTime) {
		boolean check = false;
		if (!StringUtils2.isEmpty(apiName)) {
			long abateCommitTime = prefs.getLong(apiName, 0);
			check = System.currentTimeMillis() - abateCommitTime > abateExpiredTime;
			if (LOG.isDebugEnabled()) {
				LOG.debug("check apiName:" + apiName + " check:" + check);
			}
		}
		return check;
	}

	public void commitLanguageRecord() {
		commit("LanguageMgr.syncLanguagePackageRecord");
	}

	public boolean isLanguageRecordExpired() {
		return isExpired("LanguageMgr.syncLanguagePackageRecord", 30 * 60 * 1000L);
	}

	public void commitDictionaryRecord() {
		commit("DictionaryMgr.syncDictionaryPackageRecord");
	}

	public boolean isDictionaryRecordExpired() {
		return isExpired("DictionaryMgr.syncDictionaryPackageRecord", 30 * 60 * 1000L);
	}

}
