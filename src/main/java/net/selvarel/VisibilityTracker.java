package net.selvarel;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import com.mopub.common.VisibleForTesting;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.util.Views;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class VisibilityTracker {
    private final Map<View, ViewInfo> trackedViews;
    private final Handler handler;
    private final VisibilityChecker visibilityChecker;
    private final ArrayList<View> pendingRemovals;
    private final PollRunnable pollRunnable;
    @VisibleForTesting
    final ViewTreeObserver.OnPreDrawListener preDrawListener;
    @VisibleForTesting
    WeakReference<ViewTreeObserver> observerRef;

    private VisibilityListener listener;
    private boolean pollScheduled;
    private long sequence = 0;

    public interface VisibilityListener {
        void onVisibilityChanged(List<View> visibleViews, List<View> invisibleViews);
    }

    public VisibilityTracker(final Context context) {
        this(context, new WeakHashMap<View, ViewInfo>(10), new VisibilityChecker(), new Handler());
    }

    @VisibleForTesting
    VisibilityTracker(
            final Context context,
            final Map<View, ViewInfo> trackedViews,
            final VisibilityChecker visibilityChecker,
            final Handler handler) {
        this.trackedViews = trackedViews;
        this.visibilityChecker = visibilityChecker;
        this.handler = handler;
        this.pollRunnable = new PollRunnable();

        this.pendingRemovals = new ArrayList<View>(50);
        this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                scheduleCheck();
                return true;
            }
        };
        this.observerRef = new WeakReference<ViewTreeObserver>(null);
        attachObserver(context, null);
    }

    /**
     * 移除历史遗留的队列
     */
    private  void removeStaleViews(final  long olderThan){
        for(Map.Entry<View,ViewInfo> entry : trackedViews.entrySet()){
            if(entry.getValue().sequenceNumber < olderThan){
                pendingRemovals.add(entry.getKey());
            }
        }

        for(View removal : pendingRemovals){
            untrack(removal);
        }

        pendingRemovals.clear();

    }

    private void attachObserver(final Context context,
                                final View expectedAnchor) {
        final ViewTreeObserver existingObserver = observerRef.get();
        if (existingObserver == null || !existingObserver.isAlive()) {
            final View rootView = Views.getTopmostView(context, expectedAnchor);
            if (rootView == null) {
                MoPubLog.d("Unable to set Visibility Tracker due to no available root view.");
            } else {
                final ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    observerRef = new WeakReference<ViewTreeObserver>(viewTreeObserver);
                    viewTreeObserver.addOnPreDrawListener(preDrawListener);
                } else {
                    MoPubLog.w("Visibility Tracker was unable to track views because the root view tree observer was not alive");
                }
            }
        }
    }

    public void destroy() {
        clear();
        final ViewTreeObserver viewTreeObserver = observerRef.get();
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnPreDrawListener(preDrawListener);
        }
        observerRef.clear();
        listener = null;
    }

    public void clear() {
        trackedViews.clear();
        handler.removeMessages(0);
        pollScheduled = false;
    }

    public void untrack(final View view) {
        trackedViews.remove(view);
    }

    public void track(final View rootView, final int minVisiblePercent,final Integer  minVisiblePx){
        trackInView(rootView,rootView,minVisiblePercent,minVisiblePx);
    }

    public void trackWithThresholds(final View rootView, final View parentView, final int minVisiblePercent,
                                int minVisiblePercentGone, Integer minVisiblePx) {
        attachObserver(parentView.getContext(), parentView);

        ViewInfo viewInfo = trackedViews.get(parentView);
        if (viewInfo == null) {
            viewInfo = new ViewInfo();
            trackedViews.put(parentView, viewInfo);
            scheduleCheck();
        }

        final int minGonePercent = Math.min(minVisiblePercentGone, minVisiblePercent);

        viewInfo.view = rootView;
        viewInfo.percentage = minVisiblePercent;
        viewInfo.minPercent = minGonePercent;
        viewInfo.sequenceNumber = sequence;
        viewInfo.minPixels = minVisiblePx;
        sequence++;

        // Trigger a stale view cleanup every 50 sequence counts.
        if (sequence % 50 == 0) {
            removeStaleViews(sequence - 50);
        }
    }

    void trackInView(final View rootView,final View parentView,final int minVisiblePercent,final Integer minVisiblePx){
        trackWithThresholds(rootView, parentView, minVisiblePercent, minVisiblePercent, minVisiblePx);
    }

    public void setListener(final VisibilityListener listener){
        this.listener  = listener;
    }

    void scheduleCheck() {
        if (!pollScheduled) {
            this.pollScheduled = true;
            handler.postDelayed(pollRunnable, 100L);
        }

    }

    static class ViewInfo {
        View view;
        int percentage;
        int minPercent;
        long sequenceNumber;
        Integer minPixels;
    }

    public static class VisibilityChecker {
        private final Rect visibleRect;
        public VisibilityChecker(){
            visibleRect = new Rect();
        }

        public boolean hasElapsed(final long startTick, final int durationMillis) {
            return SystemClock.uptimeMillis() - startTick >= durationMillis;
        }

        public boolean isViewVisible(View rootView, final View view, final int percentage ,final Integer minVisiblePx){
            boolean isVisible = false;
            if(null != view  && view.getVisibility() ==  View.VISIBLE && rootView.getParent() != null){
                isVisible = view.getGlobalVisibleRect(visibleRect);
                if(isVisible){
                    final long totolViewArea = (long) view.getHeight() * view.getWidth();
                    final long visibleViewArea = (long) visibleRect.height() * visibleRect.width();

                    /*
                    * Ensure:
                    * - Some part of the view is visible - this avoids false positives when totalViewArea = visibleViewArea = 0.
                    * - The view has nonzero total area to display - without this, all views meet the >= 0% criteria.
                    * - The minimum visible pixels are met when set, otherwise the minimum percentage visible.
                    */
                    isVisible = (totolViewArea > 0)
                            && ((minVisiblePx != null && minVisiblePx > 0) ? visibleViewArea >= minVisiblePx :
                            visibleViewArea * 100 >= totolViewArea * percentage);
                }
            }
            return isVisible;
        }
    }

    class PollRunnable implements Runnable{
        private final ArrayList<View> visibleViews = new ArrayList<>();
        private final ArrayList<View> invisibleViews= new ArrayList<>();
        @Override
        public void run() {
            pollScheduled = false;
            Iterator<Map.Entry<View,ViewInfo>> it  = trackedViews.entrySet().iterator();
            while(it.hasNext()){
                final Map.Entry<View,ViewInfo> entry = it.next();
                final View view  = entry.getKey();
                final int visiblePercentageRequirement = entry.getValue().percentage;
                final int minVisibleGonePercentage = entry.getValue().minPercent;
                final Integer minVisiblePx = entry.getValue().minPixels;
                final View rootView = entry.getValue().view;


                if(visibilityChecker.isViewVisible(rootView, view,visiblePercentageRequirement,minVisiblePx)) {
                    visibleViews.add(view);
                    continue;
                }

                if(!visibilityChecker.isViewVisible(rootView, view,minVisibleGonePercentage,null)) {
                    invisibleViews.add(view);
                }

            }

            if(listener !=null){
                listener.onVisibilityChanged(visibleViews,invisibleViews);
            }

            visibleViews.clear();
            invisibleViews.clear();
        }
    }
}
