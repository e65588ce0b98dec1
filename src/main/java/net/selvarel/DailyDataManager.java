/*
 * Fetches daily items from ImeServiceApi on background threads and keeps their titles,
 * descriptions and URLs in parallel lists. The instance is built when the class initializes, and
 * its constructor calls loadData(0), so the first fetch starts at once. fetchData's worker thread
 * hands its result to the shared callback, which appends the batch under the instance lock that
 * the copying getters also take. loadPendingNames follows a separate path: fetchLatest requests
 * only today, the titles replace pendingNames, and message 0 is posted to handler.
 */
package net.selvarel;

import android.os.Handler;
import android.os.Looper;

import com.fennotix.MainApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DailyDataManager {

    private static DailyDataManager instance = new DailyDataManager();

    private ArrayList<String> pendingNames;
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<String> descriptions = new ArrayList<>();
    private ArrayList<String> urls = new ArrayList<>();
    private ArrayList<String> ids = new ArrayList<>();
    /**
     * Gets one entry per appended batch, so its sum equals the length of titles; for example,
     * batches of 3 and 5 items give [3, 5] and 8 titles.
     */
    private ArrayList<Integer> counts = new ArrayList<>();
    private HashMap<Integer, Integer> offsets = new HashMap<>();

    public static DailyDataManager getInstance() {
        return instance;
    }

    public String getDeviceId() {
        return StatUtilHelperAccess.get(MainApp.getInstance());
    }

    public synchronized ArrayList<String> getDescriptions() {
        return new ArrayList<>(descriptions);
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }

    /**
     * Steps back whole 24-hour spans from now and formats that instant as a GMT date, so days roll
     * over at midnight GMT, not local midnight; daysOffset 1 subtracts 86,400,000 ms and gives the
     * previous GMT day as yyyyMMdd.
     */
    public String getDateString(int daysOffset) {
        long msecOfDay = 1000 * 60 * 60 * 24;
        long curTime = System.currentTimeMillis() - msecOfDay * daysOffset;
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(curTime);
    }

    /**
     * Returns the live list, not a copy, and it is null until loadPendingNames has delivered
     * items.
     */
    public ArrayList<String> getPendingNames() {
        return pendingNames;
    }

    /**
     * Message 0 is posted whether items arrived or not, but only when fetchLatest calls back; a
     * non-success response code calls neither method, so no message is sent.
     */
    public void loadPendingNames() {
        getInstance().fetchLatest(new DataCallback() {
            @Override
            public void onLoaded(List<DataItem> list) {
                ArrayList<String> ids = new ArrayList<>();
                for (DataItem item : list) {
                    ids.add(item.getTitle());
                }
                pendingNames = new ArrayList<>();
                pendingNames.addAll(ids);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onEmpty() {
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Bound to the looper of the thread that first initializes this class, since the instance is
     * created in a static field initializer; messages sent from worker threads are delivered
     * there.
     */
    private Handler handler = new Handler(Looper.myLooper());
    /**
     * It appends to the shared lists from the worker thread, a whole batch under the manager's
     * lock, which the getters take too. counts records how many items each batch added.
     */
    private DataCallback callback = new DataCallback() {
        @Override
        public void onLoaded(List<DataItem> list) {
            synchronized (DailyDataManager.this) {
                for (DataItem item : list) {
                    titles.add(item.getTitle());
                    descriptions.add(item.getDescription());
                    urls.add(item.getUrl());
                    // ids is filled with titles too, so getIds and getTitles return equal lists.
                    ids.add(item.getTitle());
                }
                counts.add(list.size());
            }
        }

        @Override
        public void onEmpty() {
        }
    };

    private DailyDataManager() {
        loadData(0);
    }

    /**
     * index picks a pair of days: 0 asks for today and yesterday, and 1 for 2 and 3 days back;
     * each successful call adds at most one batch.
     */
    public void loadData(int index) {
        fetchData(index, callback);
    }

    public void fetchData(final int index, final DataCallback callback) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Both requests are sent before either is checked, and only the first
                    // response's code decides whether anything is reported; with any other code
                    // the thread ends without calling the callback.
                    DataRequest param = new DataRequest(getDeviceId(), getDateString(index * 2), getCountryCode());
                    DataResponse result = ImeServiceApi.getInstance().getDailyData(param);
                    DataRequest param2 = new DataRequest(getDeviceId(), getDateString(index * 2 + 1), getCountryCode());
                    DataResponse result2 = ImeServiceApi.getInstance().getDailyData(param2);
                    if (result.getCode() == ResultCode.SUCCESS.getCode()) {
                        StatUtil.SyncMarks.markSkinSynced();
                        List<DataItem> listToday = new ArrayList<>();
                        // Items from both days are combined; onEmpty is called only when neither
                        // day has items.
                        if (result.getData() != null && result.getData().getItems() != null) {
                            listToday.addAll(result.getData().getItems());
                        }
                        if (result2.getData() != null && result2.getData().getItems() != null) {
                            listToday.addAll(result2.getData().getItems());
                        }

                        if (listToday.size() != 0) {
                            callback.onLoaded(listToday);
                        } else {
                            callback.onEmpty();
                        }
                    }
                } catch (Exception e) {
                    // A failed request, or a null response dereferenced above, ends here and
                    // reports onEmpty.
                    callback.onEmpty();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void fetchLatest(final DataCallback callback) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    DataRequest param = new DataRequest(getDeviceId(), getDateString(0), getCountryCode());
                    DataResponse result = ImeServiceApi.getInstance().getDailyData(param);
                    if (result.getCode() == ResultCode.SUCCESS.getCode()) {
                        StatUtil.SyncMarks.markSkinSynced();
                        List<DataItem> listToday;
                        if (result.getData() != null && result.getData().getItems() != null) {
                            listToday = new ArrayList<>();
                            listToday.addAll(result.getData().getItems());
                        } else {
                            callback.onEmpty();
                            return;
                        }

                        if (listToday.size() != 0) {
                            callback.onLoaded(listToday);
                        } else {
                            callback.onEmpty();
                        }
                    }
                } catch (Exception e) {
                    callback.onEmpty();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public synchronized ArrayList<String> getTitles() {
        return new ArrayList<>(titles);
    }

    public synchronized ArrayList<String> getIds() {
        return new ArrayList<>(ids);
    }

    /**
     * Both methods run on the fetching worker thread, not on the caller's thread.
     */
    public interface DataCallback {
        void onLoaded(List<DataItem> list);

        void onEmpty();

    }
}
