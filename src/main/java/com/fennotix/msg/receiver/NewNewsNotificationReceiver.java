/*
 * Handles taps on news push notifications. It removes the note id from the ids and priority map
 * tracked by PushNotificationManager, reports the click, and opens the "intent_extra_news_url"
 * extra in CommonWebActivity. Other actions are ignored.
 */
package com.fennotix.msg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennotix.ui.activity.CommonWebActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.selvarel.PushNotificationManager;
import net.selvarel.StatUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewNewsNotificationReceiver extends BroadcastReceiver {
    private static final Logger logger = LoggerFactory.getLogger("NewNewsNotificationReceiver");
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        logger.debug("NewNewsNotificationReceiver receiver action : " + action);
        if (action.equals("emoji.input.freekeyboard.NEWS_NOTIFICATION")) {
            // A missing extra gives 0, which matches only a stored id of 0.
            int noteId = intent.getIntExtra("note_id", 0);
            String noteName = intent.getStringExtra("note_name");
            int notePriority = intent.getIntExtra("note_priority", 0);
            String newsURL = intent.getStringExtra("intent_extra_news_url");
            List<Integer> mIds = PushNotificationManager.getInstance().getNoteIds();
            HashMap<Integer, Integer> mPriorityMap = PushNotificationManager.getInstance().getPriorityMap();

            // 更新 noteId 的存储记录
            if (mIds != null && mIds.size() != 0) {
                // 遍历的时候不允许存在 remove 操作，必须采用 iterator 进行移除操作
                // ConcurrentModificationException
                Iterator<Integer> iterator = mIds.iterator();
                // The loop keeps going after a match, so every duplicate of noteId is removed.
                while (iterator.hasNext()) {
                    int id = iterator.next();
                    if (id == noteId) {
                        iterator.remove();
                        // The priority map is written back through setPriorityMap only when it is
                        // non-empty; the id list is changed in place.
                        if (mPriorityMap.size() != 0) {
                            mPriorityMap.remove(id);
                            PushNotificationManager.getInstance().setPriorityMap(mPriorityMap);
                        }
                        logger.debug("PushMgr : 移除 " + noteId + " mIds.size() " + mIds.size());
                    }
                }
            }

            StatUtil.FeatureStats.reportMessageNewsClick();

            // 跳转到自己的 webview 中
            Intent intent1 = new Intent(context, CommonWebActivity.class);
            // NEW_TASK is required because a receiver's context is not an Activity.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Web type 0 together with the news URL is what CommonWebActivity receives for this
            // screen.
            intent1.putExtra("web_type", 0);
            intent1.putExtra("news_url", newsURL);
            context.startActivity(intent1);
        }
    }
}
