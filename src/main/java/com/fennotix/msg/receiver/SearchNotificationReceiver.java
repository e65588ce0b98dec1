/*
 * Handles the broadcast fired when the daily search notification is tapped. It first clears the
 * notification's records in PushNotificationManager (its id list and its priority map), then
 * records the click, and finally uses the first of DailyDataManager's titles as the query passed
 * to SearchManager.
 */
package com.fennotix.msg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

import java.util.HashMap;
import java.util.List;

import net.selvarel.DailyDataManager;
import net.selvarel.PushNotificationManager;
import net.selvarel.SearchManager;
import net.selvarel.StatUtil;

/**
 * Tap on the "today's search" notification: drops its id from the pending records and opens the
 * web search for the day's first trending title.
 */
public class SearchNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"emoji.input.freekeyboard.SEARCH_NOTIFICATION".equals(intent.getAction())) {
            return;
        }
        // Boxed to Integer so that ids.remove picks remove(Object) and drops the id itself rather
        // than the element at index noteId; a missing extra gives 0.
        final Integer noteId = intent.getIntExtra("note_id", 0);
        final List<Integer> ids = PushNotificationManager.getInstance().getNoteIds();
        if (ids != null && ids.remove(noteId)) {
            final HashMap<Integer, Integer> priorities = PushNotificationManager.getInstance().getPriorityMap();
            // The priority entry is dropped only when the id was in the list, and the map is
            // written back only if it actually held the id.
            if (priorities != null && priorities.remove(noteId) != null) {
                PushNotificationManager.getInstance().setPriorityMap(priorities);
            }
        }
        StatUtil.FeatureStats.reportMessageNewsClick();
        final List<String> titles = DailyDataManager.getInstance().getTitles();
        // Html.fromHtml strips markup from the stored title, e.g. "<b>Rain</b>" becomes "Rain";
        // with no titles the search runs with an empty query.
        final String query = titles != null && !titles.isEmpty() ? Html.fromHtml(titles.get(0)).toString() : "";
        SearchManager.getInstance().goSearch(context, query);
    }

}
