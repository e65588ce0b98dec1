/*
 * Keeps up to 15 recent clipboard texts, newest first, mirrored as JSON in private
 * SharedPreferences. One instance is created eagerly and loads the saved list; each add and each
 * successful remove serialises the whole list with Gson and writes it with apply(), which returns
 * before the disk write ends. The inner ClipboardHistory owns the list, and the manager owns
 * saving it.
 */
package net.selvarel;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.fennotix.MainApp;

import java.util.ArrayList;
import java.util.List;

public class ClipboardHistoryManager {

    /**
     * Created when the class first loads, so MainApp.getInstance() must already return the
     * application by then.
     */
    private static ClipboardHistoryManager INSTANCE = new ClipboardHistoryManager();

    private ClipboardHistory history;
    private Gson gson = new Gson();
    private SharedPreferences prefs;
    /**
     * One editor is kept and reused for every write.
     */
    private SharedPreferences.Editor editor;

    /**
     * Loads saved history from JSON; empty or unparsable-to-null data falls back to an empty
     * history.
     */
    private ClipboardHistoryManager(){
        prefs = MainApp.getInstance().getSharedPreferences("clipboard_file", Context.MODE_PRIVATE);
        this.editor = prefs.edit();
        //初始化
        String jsonStr = prefs.getString("clipboard_data",null);
        if(!StringUtils2.isEmpty(jsonStr)){
            Gson gson = new Gson();
            history = gson.fromJson(jsonStr,ClipboardHistory.class);
        }
        // Covers no saved data and JSON such as null that Gson turns into a null object.
        if(history == null){
            history = new ClipboardHistory();
        }
    }

    public static ClipboardHistoryManager getInstance(){
        return INSTANCE;
    }

    public List<String> getHistory(){
        return history.getItems();
    }


    /**
     * Out-of-range positions change nothing and skip the write.
     */
    public void removeItem(int position) {
        // Only a real removal triggers a write.
        boolean changed = history.removeItem(position);
        if(changed){
            String jsonUpdate = gson.toJson(history);
            editor.putString("clipboard_data",jsonUpdate);
            editor.apply();
        }
    }

    /**
     * The whole history is re-serialized and saved on every add.
     */
    public void addItem(String text) {
        history.addItem(text);
        String jsonUpdate = gson.toJson(history);
        editor.putString("clipboard_data",jsonUpdate);
        editor.apply();
    }

    /**
     * 存语句
     */
    class ClipboardHistory{
        private List<String> items = new ArrayList<>();

        private ClipboardHistory() {
        }

        /**
         * Returns the live list, so changes by callers are not persisted until the next add or
         * remove.
         */
        public List<String> getItems() {
            return items;
        }

        //默认向历史记录中插入数据成为最上角的
        public void addItem(String text) {
            // Newest item goes to index 0; after adding, the list is cut back to 15 entries by
            // dropping the oldest.
            items.add(0,text);
            // Example: with 15 items, adding a 16th puts it at index 0 and removes index 15, the
            // old oldest. Duplicates are not merged, so the same text copied twice takes two
            // slots.
            if(items.size() >15 ) items.remove(15);
        }

        public boolean removeItem(int position) {
            // Bounds check before removal, so a bad position returns false instead of throwing.
            if (position < 0 || position >= items.size()) return false;
            items.remove(position);
            return true;
        }
    }

}
