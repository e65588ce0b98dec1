/*
 * On each connectivity broadcast, when the network is usable, checks each local catalog and queues
 * a background sync on the common executor for any that is missing or too small. The catalogs are
 * skins, emotions, dictionary categories and dictionaries, and languages. Each sync is queued with
 * no delay and called with false. When offline, it instead logs a single event if any catalog is
 * incomplete.
 */
package com.fennotix.msg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennotix.MainApp;

import java.util.List;

import net.selvarel.DictionaryCategoryRecord;
import net.selvarel.DictionaryManager;
import net.selvarel.DictionaryPackageRecord;
import net.selvarel.EmotionManager;
import net.selvarel.EmotionPackageRecord;
import net.selvarel.LanguageManager;
import net.selvarel.LanguagePackageRecord;
import net.selvarel.NetworkUtil;
import net.selvarel.SkinManager;
import net.selvarel.SkinPackageRecord;
import net.selvarel.StatUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    private static final Logger logger = LoggerFactory.getLogger("ConnectionChangeReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            logger.info("onReceive:isNetworkUseful");
            List<SkinPackageRecord> skinPackageRecords = SkinManager.getInstance().getNormalSkinsCopy();
            // A null or empty skin list triggers a sync. A list with entries is left alone, so
            // later connectivity changes do not resync it.
            if (null == skinPackageRecords || skinPackageRecords.size() == 0) {
                MainApp.getInstance().getCommonExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        SkinManager.getInstance().syncSkinRecords(false);
                    }
                }, 0L);
            }

            List<EmotionPackageRecord> emotionPackageRecords = EmotionManager.getInstance().getEmotionPackages();
            if (null == emotionPackageRecords || emotionPackageRecords.size() == 0) {
                MainApp.getInstance().getCommonExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        EmotionManager.getInstance().syncEmotionRecords(false);
                    }
                }, 0L);
            }

            List<DictionaryCategoryRecord> dictionaryCategoryRecordList = DictionaryManager.getInstance().getCategories();
            List<DictionaryPackageRecord> dictionaryPackageRecordList = DictionaryManager.getInstance().getDictionaries();
            // If either dictionary list is null or empty, one syncFromServer call is queued to
            // cover both.
            if (null == dictionaryCategoryRecordList || dictionaryCategoryRecordList.size() == 0 || null == dictionaryPackageRecordList || dictionaryPackageRecordList.size() == 0) {
                MainApp.getInstance().getCommonExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        DictionaryManager.getInstance().syncFromServer(false);
                    }
                }, 0L);
            }

            List<LanguagePackageRecord> languagePackageRecords = LanguageManager.getInstance().getLanguageRecords();
            // Languages use a threshold of two: one stored record still triggers a sync, while two
            // or more do not.
            if (null == languagePackageRecords || languagePackageRecords.size() < 2) {
                MainApp.getInstance().getCommonExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        LanguageManager.getInstance().syncLanguageRecords(false);
                    }
                }, 0L);
            }
        } else {
            // Offline, nothing can be synced. The same thresholds as the online branch decide
            // whether one missing-resources event is logged.
            List<SkinPackageRecord> skinPackageRecords = SkinManager.getInstance().getNormalSkinsCopy();
            List<EmotionPackageRecord> emotionPackageRecords = EmotionManager.getInstance().getEmotionPackages();
            List<DictionaryCategoryRecord> dictionaryCategoryRecordList = DictionaryManager.getInstance().getCategories();
            List<DictionaryPackageRecord> dictionaryPackageRecordList = DictionaryManager.getInstance().getDictionaries();
            List<LanguagePackageRecord> languagePackageRecords = LanguageManager.getInstance().getLanguageRecords();
            if (skinPackageRecords.size() == 0 || emotionPackageRecords.size() == 0
                    || dictionaryCategoryRecordList.size() == 0 || dictionaryPackageRecordList.size() == 0 || languagePackageRecords.size() < 2) {
                StatUtil.FeatureStats.logOfflineResourcesMissing();
            }
        }

    }
}
