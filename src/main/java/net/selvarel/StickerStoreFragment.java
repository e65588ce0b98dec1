/*
 * Shows the sticker package store as a two-column grid and keeps each row's download controls in
 * step with EmotionManager. loadStickers gets the package list from the manager, has
 * StickerAdapter turn it into position tables, installs a new grid layout and then restores the
 * saved scroll. Download broadcasts, received from onCreate until onDestroy, either update the
 * bound holder for one package id or trigger a reload; handler message 0 also reloads. The
 * lifecycle order matters: onCreateView creates or reuses the RecyclerView, onActivityCreated
 * loads, and onResume may scroll to the package the manager marks as pending.
 */
package net.selvarel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennotix.MainApp;
import com.fennotix.core.rpc.model.RecordDownloadStatus;

import emoji.input.freekeyboard.R;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StickerStoreFragment extends Fragment {

    static final Logger LOGGER = LoggerFactory.getLogger("StickerFragment");
    /**
     * Inflated once and reused across view recreation. It stays null until the first onCreateView,
     * so loadStickers must not run before then.
     */
    private RecyclerView recyclerView;
    /**
     * Null until the first loadStickers. After that it holds the manager's latest list, which
     * onResume searches for the pending record.
     */
    private List<EmotionPackageRecord> stickers;
    /**
     * Adapter position of the first attached child, recorded at the last scroll and used by
     * restoreScrollPosition after each reload.
     */
    private int scrollPosition;
    /**
     * Top of that child in pixels, negative when the row is partly scrolled off. Example: row 4
     * with top -120 is restored by scrollToPositionWithOffset(4, -120).
     */
    private int scrollOffset;
    /**
     * Created on the first loadStickers and kept for the fragment's life. Later loads only rebuild
     * its tables.
     */
    private StickerAdapter adapter;
    /**
     * Each action string is tested in its own if, not in a chain. An intent therefore runs only
     * the block for the action it carries, and a return inside a block ends the handling of that
     * intent.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A list update reloads every row from the manager instead of updating one holder.
            if (action.equals("emoji.input.freekeyboard.EMOTION_UPDATE")) {
                StickerStoreFragment.this.loadStickers();
            }

            // Shared by the start, progress, failure and success blocks. Each block assigns them
            // before use.
            String id;
            long length;
            if ("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_START".equals(action)) {
                id = SkinPackageRecordBase.getIdFromIntent(intent);
                RecordDownloadStatus status = EmotionManager.getInstance().getDownloadStatus(id);
                // When the manager already has a status for this id, the row's state is left alone
                // and only a first start resets the row to an empty bar.
                if (status != null) {
                    return;
                }

                StickerStoreFragment.this.showDownloadStart(id);
            }

            if ("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_PROGRESS".equals(action)) {
                id = SkinPackageRecordBase.getIdFromIntent(intent);
                // Length and progress are byte counts. setProgressBytes turns them into a percent
                // and ignores a length of 0. Example: progress 300 of length 1200 shows 25%.
                length = SkinPackageRecordBase.getLengthFromIntent(intent);
                long progress = SkinPackageRecordBase.getProgressFromIntent(intent);
                StickerStoreFragment.this.updateDownloadProgress(id, length, progress);
            }

            if ("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_FAILED".equals(action)) {
                id = SkinPackageRecordBase.getIdFromIntent(intent);
                // A failure with no id cannot be matched to a row, so it is dropped before any
                // status lookup.
                if (StringUtils2.isEmpty(id)) {
                    return;
                }

                RecordDownloadStatus status = EmotionManager.getInstance().getDownloadStatus(id);
                // A status of 1 is the state `bindStickerItem` treats as in progress. A failure
                // broadcast for a package in that state does not reset its row.
                if (status != null && status.getStatus() == 1) {
                    return;
                }

                boolean cancelled = SkinPackageRecordBase.isCancelledFromIntent(intent);
                String message = SkinPackageRecordBase.getMsgFromIntent(intent);
                // The id is read from the intent again here. It is the same value that was checked
                // for emptiness above.
                StickerStoreFragment.this.showDownloadFailed(SkinPackageRecordBase.getIdFromIntent(intent), cancelled, message);
            }

            // On success, showDownloadedState reloads the list only when the package's row holder
            // is bound. The prefs check and the broadcast below run in either case.
            if ("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_SUCCESS".equals(action)) {
                // The row switches to "open" before the prefs check and the keyboard image
                // broadcast run.
                StickerStoreFragment.this.showDownloadedState(SkinPackageRecordBase.getIdFromIntent(intent));
                id = SkinPackageRecordBase.getIdFromIntent(intent);
                String localPath = SkinPackageRecordBase.getLocalPathFromIntent(intent);
                // Example: a push download stamped at t that finishes at t + 240000 ms is within
                // the 300000 ms window, so use_stickere becomes true. At t + 360000 ms it becomes
                // false.
                long now = System.currentTimeMillis();
                // Of the code shown, only the download button in bindStickerItem writes these
                // three values, and only for the pending package when it is started from the push.
                long successTime = SharedPrefs.getLong2("download_sticker_success");
                String stickerId = SharedPrefs.getString2("download_sticker_id");
                String stickerName = SharedPrefs.getString2("download_sticker_name");
                LOGGER.debug("name :    ---" + stickerName + " stickerID : " + stickerId);
                // The pushed sticker counts as used when its download finishes within five minutes
                if (id.equals(stickerId) && now - successTime <= 300000L) {
                    // The flag is written on every success, so it reflects only the most recent
                    // completed download.
                    SharedPrefs.putBoolean("use_stickere", true);
                    StatUtil.FeatureStats.reportNewStickerUse(stickerId);
                } else {
                    SharedPrefs.putBoolean("use_stickere", false);
                }

                // The manager is marked paused and given the new local path before the keyboard
                // image broadcast is sent. `onPause` sets paused back to false.
                EmotionManager.getInstance().setPaused(true);
                SoftInputUtil.showSoftInput();
                EmotionManager.getInstance().setSourcePath(localPath);
                new Intent();
                // The broadcast is sent through this fragment's handler with a null intent
                // argument.
                ErrorReporter.sendBroadcastWithHandler(context, StickerStoreFragment.this.handler, null, "emoji.input.freekeyboard.ACTION_KEYBOARD_IMAGE_SHOW");
            }

            if ("emoji.input.freekeyboard.EMOTION_REMOVED".equals(action)) {
                // A removal reloads the whole list from the manager, as EMOTION_UPDATE does.
                StickerStoreFragment.this.loadStickers();
            }

        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. The
     * success block passes it to the keyboard-image broadcast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Message 0 reloads the sticker list.
            if (message.what == 0) {
                StickerStoreFragment.this.loadStickers();
            }

        }
    };

    /**
     * Switches a bound row to its downloaded look and then reloads. It does nothing when the view
     * or the row's holder is missing.
     */
    private void showDownloadedState(String id) {
        if (this.recyclerView != null) {
            // A null result, meaning no bound holder shows that id, leaves the list untouched.
            RecyclerView.ViewHolder viewHolder = ViewUtil.findViewHolderById(this.recyclerView, this.adapter, id);
            if (viewHolder != null) {
                // The cast assumes that the holder found for a package id is a sticker row, the
                // only row type bound to a record.
                StickerStoreFragment.StickerAdapter.DownloadViewHolder holder = (StickerStoreFragment.StickerAdapter.DownloadViewHolder) viewHolder;
                holder.downloadButton.setVisibility(View.GONE);
                holder.openButton.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);
                // Resets the bar and text to 0%, so the next use of this holder starts from empty.
                holder.setProgressPercent(0);
                // A reload follows so that the rows are rebuilt from the manager's updated
                // records.
                this.loadStickers();
            }
        }
    }

    /**
     * Example: with 3 stickers the adapter has positions 0 to 3. Positions 0 and 1 share the first
     * line, 2 sits alone on the second, and the bottom row at 3 fills the third. A mid ad row
     * (type 4) or a type 7 row would take one column, like a sticker.
     */
    private void setupLayoutManager() {
        // The lookup reads the adapter field each time the grid lays out, so loadStickers creates
        // the adapter before calling this.
        GridLayoutManager layoutManager = new GridLayoutManager(this.recyclerView.getContext(), 2);
        // Ads, empty and bottom rows span both columns
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                // The span types set 2 and fall through to `default`, which returns the span.
                // Every other type takes one column.
                switch (StickerStoreFragment.this.adapter.getItemViewType(position)) {
                    case 0:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                        spanSize = 2;
                    default:
                        return spanSize;
                }
            }
        });
        this.recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The idle look shows the percent text and hides the state and hint views. The progress-area
     * tap checks which of them is visible to choose between resuming and restarting.
     */
    private void showIdleState(StickerStoreFragment.StickerAdapter.DownloadViewHolder holder) {
        holder.stateView.setVisibility(View.GONE);
        holder.hintView.setVisibility(View.GONE);
        holder.percentText.setVisibility(View.VISIBLE);
    }

    /**
     * Puts one row into the in-progress look at 0% when its download starts. Other rows are left
     * as they are.
     */
    private void showDownloadStart(String id) {
        if (this.recyclerView != null) {
            RecyclerView.ViewHolder viewHolder = ViewUtil.findViewHolderById(this.recyclerView, this.adapter, id);
            if (viewHolder != null) {
                StickerStoreFragment.StickerAdapter.DownloadViewHolder holder = (StickerStoreFragment.StickerAdapter.DownloadViewHolder) viewHolder;
                holder.openButton.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                // A total of 1 shows 0% and gets past the zero-total guard in `setProgressBytes`.
                holder.setProgressBytes(0L, 1L);
            }
        }
    }

    /**
     * The broadcast's progress is the downloaded byte count and its length is the total. They are
     * passed to setProgressBytes in that order.
     */
    private void updateDownloadProgress(String id, long length, long progress) {
        if (this.recyclerView != null) {
            RecyclerView.ViewHolder viewHolder = ViewUtil.findViewHolderById(this.recyclerView, this.adapter, id);
            if (viewHolder != null) {
                StickerStoreFragment.StickerAdapter.DownloadViewHolder holder = (StickerStoreFragment.StickerAdapter.DownloadViewHolder) viewHolder;
                holder.setProgressBytes(progress, length);
            }
        }
    }

    public static StickerStoreFragment newInstance(Bundle bundle) {
        StickerStoreFragment fragment = new StickerStoreFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * onCreateView has already run at this point in the fragment lifecycle, so loadStickers finds
     * the RecyclerView in place.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.loadStickers();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LOGGER.debug("sticker onCreate");
        // Six actions: list update and removal reload the list, and the four download actions
        // update single rows.
        IntentFilter filter = new IntentFilter();
        filter.addAction("emoji.input.freekeyboard.EMOTION_UPDATE");
        filter.addAction("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_START");
        filter.addAction("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_PROGRESS");
        filter.addAction("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_FAILED");
        filter.addAction("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_SUCCESS");
        filter.addAction("emoji.input.freekeyboard.EMOTION_REMOVED");
        // This registration is paired with the unregister in `onDestroy`, not with view teardown.
        // Events that arrive while no view exists are handled by the null checks on `recyclerView`
        // and the holder lookups.
        AndroidUtils.registerLocalReceiverSafely(this.getActivity(), this.downloadReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The RecyclerView is kept across view recreation and returned again, so the adapter and
        // scroll state survive. `onDestroyView` detaches it from its parent so it can be attached
        // again.
        if (this.recyclerView != null) {
            // Returning the kept view skips inflation and the scroll listener, which was added
            // once with the first inflate.
            return this.recyclerView;
        } else {
            // Inflated with the container for its layout params but not attached; the returned
            // view is attached by the fragment host.
            this.recyclerView = (RecyclerView) inflater.inflate(R.layout.d2, container, false);
            this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    // The keyboard is hidden on every scroll callback, so any movement of the list
                    // dismisses it.
                    SoftInputUtil.hideSoftInput();
                    // The scroll position is saved on every scroll, so `restoreScrollPosition` has
                    // an up-to-date row and pixel offset.
                    StickerStoreFragment.this.saveScrollPosition(StickerStoreFragment.this.recyclerView);
                }

                @Override
                public void onScrollStateChanged(RecyclerView view, int newState) {

                }
            });
            return this.recyclerView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy runs before the fragment detaches, so getActivity still returns the activity
        // for the unregister.
        AndroidUtils.unregisterLocalReceiverSafely(this.getActivity(), this.downloadReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view that still has a parent cannot be added to another one, so without this the
        // reused RecyclerView would throw when the next onCreateView returns it.
        ViewUtil.removeFromParent(this.recyclerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the success handler, which sets paused to true while the store is showing.
        EmotionManager.getInstance().setPaused(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        LOGGER.debug("onResume");
        LOGGER.debug("needToScroll() :" + EmotionManager.getInstance().isPending());
        // The pending scroll only runs when there are stickers to scroll to.
        if (EmotionManager.getInstance().isPending() && this.stickers.size() > 0) {
            // The pending flag is cleared only when the record is found. If the manager has no
            // record for the pending source, the listener removes itself and the flag stays set
            // for the next resume.
            this.recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Returning false cancels this draw pass. The listener keeps returning false
                    // until the list has children, then removes itself and lets drawing go on.
                    boolean handled = false;
                    if (StickerStoreFragment.this.recyclerView.getChildCount() > 0) {
                        StickerStoreFragment.this.recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // The pending source is a package id. It is resolved to a record, and
                        // indexOf then finds that record in stickers by the record's equals.
                        EmotionPackageRecord record = EmotionManager.getInstance().getEmotionPackage(EmotionManager.getInstance().getPendingSource());
                        LOGGER.debug("record == null");
                        if (record == null) {
                            handled = true;
                        } else {
                            // When the record is not in the list, `indexOf` returns -1 and the
                            // scroll target becomes position 0.
                            int index = StickerStoreFragment.this.stickers.indexOf(record);
                            // The scroll below uses offset 0, which puts the record's row at the
                            // top of the list.
                            GridLayoutManager layoutManager = (GridLayoutManager) StickerStoreFragment.this.recyclerView.getLayoutManager();
                            LOGGER.debug("totalindex : " + index);
                            // The target position is the record's index, since sticker rows start
                            // at position 0.
                            layoutManager.scrollToPositionWithOffset(Math.max(index, 0), 0);
                            // Clears the pending state for this id, so the next resume does not
                            // scroll again.
                            EmotionManager.getInstance().setPendingState(false, record.getId());
                            handled = true;
                        }
                    }

                    return handled;
                }
            });
        }

    }

    private void loadStickers() {
        LOGGER.debug("loadData");
        // Runs on list updates, removals, handler message 0 and successful downloads, as well as
        // on the first load.
        this.stickers = EmotionManager.getInstance().getEmotionPackages();
        // Every reload replaces `stickers` with the current package list from the manager and
        // rebuilds the adapter rows from it. `onActivityCreated` calls this before `onResume`
        // runs, so `onResume` can read `stickers.size()` without a null check.
        LOGGER.debug("loadData : num : " + this.stickers.size());
        // The first load creates the adapter and attaches it. Later loads reuse the same adapter
        // and only rebuild its row tables.
        if (this.adapter == null) {
            this.adapter = new StickerStoreFragment.StickerAdapter(this.getActivity(), this.stickers);
            // A new GridLayoutManager is installed on every load. Each one gets a span lookup that
            // reads the current adapter's view types.
            this.setupLayoutManager();
            this.recyclerView.setAdapter(this.adapter);
        } else {
            this.adapter.updateStickers(this.stickers);
            // A new layout manager starts without the old one's scroll state, which is why
            // restoreScrollPosition runs after every load.
            this.setupLayoutManager();
            // Rebinds every row, so bindStickerItem reads each package's state from the manager
            // again.
            this.adapter.notifyDataSetChanged();
        }

        // Scrolling back to the saved row and offset keeps the visible area stable when the list
        // reloads, for example after a download event.
        this.restoreScrollPosition(this.recyclerView);
    }

    private void saveScrollPosition(RecyclerView view) {
        // The cast holds because GridLayoutManager extends LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
        // The first attached child gives the adapter position and its top offset. With no
        // children, the previous values are kept.
        View firstChild = layoutManager.getChildAt(0);
        if (firstChild != null) {
            this.scrollOffset = firstChild.getTop();
            this.scrollPosition = layoutManager.getPosition(firstChild);
        }

    }

    /**
     * The active look hides the percent text and shows the state and hint views. bindStickerItem
     * uses it for a status of 1, and a tap in idle switches to it.
     */
    private void showActiveState(StickerStoreFragment.StickerAdapter.DownloadViewHolder holder) {
        holder.stateView.setVisibility(View.VISIBLE);
        holder.hintView.setVisibility(View.VISIBLE);
        holder.percentText.setVisibility(View.GONE);
    }

    private void restoreScrollPosition(RecyclerView view) {
        // `scrollPosition` starts at 0, so the first restore scrolls to the top.
        if (view.getLayoutManager() != null && this.scrollPosition >= 0) {
            ((LinearLayoutManager) view.getLayoutManager()).scrollToPositionWithOffset(this.scrollPosition, this.scrollOffset);
        }

    }

    private void showDownloadFailed(String id, boolean cancelled, String message) {
        if (this.recyclerView != null) {
            // The row is updated only while its holder is bound. Otherwise the next bind derives
            // its state from the manager.
            RecyclerView.ViewHolder viewHolder = ViewUtil.findViewHolderById(this.recyclerView, this.adapter, id);
            if (viewHolder != null) {
                StickerStoreFragment.StickerAdapter.DownloadViewHolder holder = (StickerStoreFragment.StickerAdapter.DownloadViewHolder) viewHolder;
                // Leaves only the download button, so a failed or cancelled package can be started
                // again from its row.
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.openButton.setVisibility(View.GONE);
                holder.retryButton.setVisibility(View.GONE);
                holder.setProgressPercent(0);
                // A cancelled download resets the row without showing the failure message.
                if (!cancelled) {
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(this.getActivity(), message, 0).show();
                }
            }
        }

    }

    /**
     * Maps each adapter position to a view type and a data index, rebuilt from a record list by
     * buildItemTypes. Types 0, 4, 5, 6 and 7 have holders and spans, but buildItemTypes produces
     * only 1 for stickers and 3 for the bottom row. Type 2 comes from getItemViewType when the
     * list is empty.
     */
    class StickerAdapter extends RecyclerAdapter {
        private SparseIntArray viewTypes;
        private SparseIntArray dataIndexes;
        /**
         * The list the rows are built from. getItem indexes into it with the row's data index.
         */
        private List<EmotionPackageRecord> items;
        /**
         * Sticker count plus one for the bottom row. It is read only while hasData is true.
         */
        private int itemCount;
        private boolean hasData;
        /**
         * The activity passed in at creation, used as the inflater context for every row layout.
         */
        private Context context;

        /**
         * Builds the tables at once, so the count and types are valid before the adapter is
         * attached.
         */
        public StickerAdapter(Context context, List<EmotionPackageRecord> list) {
            this.context = context;
            this.buildItemTypes(list);
        }

        /**
         * Rebuilds the row tables from a list. Example: with 3 stickers, positions 0 to 2 get type
         * 1 with data index 0 to 2, and position 3 gets type 3 (bottom row) with data index -1, so
         * `itemCount` is 4. An empty or null list sets `hasData` to false, and the adapter then
         * shows a single empty row.
         */
        private void buildItemTypes(List<EmotionPackageRecord> list) {
            // The result is checked for null below, so a null result ends in the empty state.
            this.items = CollectionUtils.copyList(list);
            // New tables on every build, so no position from a longer earlier list carries over.
            this.viewTypes = new SparseIntArray();
            this.dataIndexes = new SparseIntArray();
            if (this.items != null && this.items.size() != 0) {
                this.hasData = true;
            } else {
                this.hasData = false;
            }

            if (this.hasData) {
                int size = this.items == null ? 0 : this.items.size();
                LOGGER.debug("preColumnSize : " + size);
                for (int position = 0; position < size; ++position) {
                    LOGGER.debug("type index : " + position);
                    if (position < size) {
                        this.viewTypes.put(position, 1);
                        this.dataIndexes.put(position, position);
                        LOGGER.debug("position : " + position + ", type : " + "item");
                    } else {
                        this.viewTypes.put(position, -1);
                        this.dataIndexes.put(position, -1);
                        LOGGER.debug("position : " + position + ", type : " + "invalid");
                    }
                }
                // One extra row at the end for the bottom ad
                this.itemCount = size + 1;
                LOGGER.debug("setAdapterData : mDataSize : " + this.itemCount + ", type is bottom");
                // The bottom row always takes the last position, `itemCount - 1`.
                this.viewTypes.put(this.itemCount - 1, 3);
                // A data index of -1 marks a row with no backing record, so `getItem` returns null
                // for it.
                this.dataIndexes.put(this.itemCount - 1, -1);
                LOGGER.debug("setAdapterData : dataSize : " + this.itemCount + ", stickerSize : " + size);
            }
        }

        /**
         * Returns without changing anything unless the holder is a DownloadViewHolder and the item
         * is a record.
         */
        private void bindStickerItem(RecyclerAdapter<ItemViewHolder>.ClickableViewHolder viewHolder, Object item) {
            if (viewHolder != null
                    && viewHolder instanceof StickerStoreFragment.StickerAdapter.DownloadViewHolder
                    && item instanceof EmotionPackageRecord) {
                EmotionPackageRecord record = (EmotionPackageRecord) item;
                StickerStoreFragment.StickerAdapter.DownloadViewHolder holder = (StickerStoreFragment.StickerAdapter.DownloadViewHolder) viewHolder;
                holder.container.setVisibility(View.VISIBLE);
                if (record.getDescImgUrl() != null) {
                    // The image URL is also kept as a view tag under R.id.v before Glide loads it
                    // into the thumbnail.
                    holder.thumbnailView.setTag(R.id.v, record.getDescImgUrl());
                    GlideManager.getInstance().loadImage(MainApp.getInstance(), record.getDescImgUrl(), holder.thumbnailView);
                }

                // The order of the checks sets the row's state: queued first, then an active
                // status of 1, then downloaded (valid or not), and otherwise not downloaded.
                // Exactly one of the four controls is left visible in each branch.
                RecordDownloadStatus emotionProgress = EmotionManager.getInstance().getDownloadStatus(record.getId());
                if (EmotionManager.isEmotionQueued(record.getId())) {
                    long packageLength = record.getPackageInfoLength();
                    // The stored byte count is used only when the manager has no live status for
                    // the package.
                    long downloaded = EmotionManager.getEmotionDownloadProgress(record.getId());
                    // A live status gives an exact percent. Without one, the percent is derived
                    // from the stored byte count and the package length.
                    if (emotionProgress != null) {
                        holder.setProgressPercent(emotionProgress.getDownloadPercent());
                    } else {
                        // Example: 1048576 of 4194304 bytes shows 25%. A package length of 0
                        // leaves the bar as it was.
                        holder.setProgressBytes(downloaded, packageLength);
                    }

                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.GONE);
                    holder.openButton.setVisibility(View.GONE);
                    // A queued row uses the idle look, so a tap on its progress area resumes from
                    // the bar's progress.
                    StickerStoreFragment.this.showIdleState(holder);
                } else if (emotionProgress != null && emotionProgress.getStatus() == 1) {
                    holder.setProgressPercent(emotionProgress.getDownloadPercent());
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.GONE);
                    holder.openButton.setVisibility(View.GONE);
                    // A row with status 1 uses the active look, so a tap on its progress area
                    // shows the percent again and restarts the package download.
                    StickerStoreFragment.this.showActiveState(holder);
                } else if (record.hasLocalPath()) {
                    // A package marked downloaded whose local files fail validation offers retry
                    // rather than open.
                    if (!record.hasLocalFile()) {
                        holder.progressLayout.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.retryButton.setVisibility(View.VISIBLE);
                        holder.openButton.setVisibility(View.GONE);
                    } else {
                        holder.progressLayout.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.retryButton.setVisibility(View.GONE);
                        holder.openButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.retryButton.setVisibility(View.GONE);
                    holder.openButton.setVisibility(View.GONE);
                }

                // Listeners are set on every bind and replace those of the holder's previous
                // record, so a recycled holder acts on the record it now shows.
                holder.downloadButton.setOnClickListener(new ConfirmClickListener(MainApp.getInstance()) {
                    @Override
                    public void onConfirmed(View view) {
                        EmotionManager.getInstance().startEmotionPackageDownload(record.getId());
                        // The download source is stored per package id, so each package keeps its
                        // own value.
                        SharedPrefs.putString("PREF_KEY_DOWNLOAD_TYPE_" + record.getId(), "app");
                        boolean fromPush = SharedPrefs.getBoolean2("push_sticker_down_btn");
                        // Only a download of the pending package, started from the push button,
                        // records its time, id and name. The success handler compares against
                        // these values for its five-minute check.
                        if (fromPush && record.getId().equals(EmotionManager.getInstance().getPendingSource())) {
                            SharedPrefs.putLong("download_sticker_success", System.currentTimeMillis());
                            SharedPrefs.putString("download_sticker_id", record.getId());
                            SharedPrefs.putString("download_sticker_name", record.getName());
                            StatUtil.FeatureStats.reportNewStickerDownload(record.getId());
                        } else {
                            // Any other download clears the push flag, so a later download of the
                            // pending package is not counted as coming from the push.
                            SharedPrefs.putBoolean("push_sticker_down_btn", false);
                        }

                    }

                    @Override
                    public void onBeforeClick(View view) {
                        StatUtil.FeatureStats.reportEmojiDownloadClick(record.getId());
                    }
                });
                // Retry only restarts the download. Unlike the download button, it records no
                // download type and no push details.
                holder.retryButton.setOnClickListener(new ConfirmClickListener(MainApp.getInstance()) {
                    @Override
                    public void onConfirmed(View view) {
                        EmotionManager.getInstance().startEmotionPackageDownload(record.getId());
                    }

                    @Override
                    public void onBeforeClick(View view) {
                        StatUtil.FeatureStats.reportEmojiDownloadClick(record.getId());
                    }
                });
                // The handler reads visibility at tap time, so it follows whichever look the last
                // bind or tap left.
                holder.progressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the progress area switches between the two states. When the
                        // percent text shows, the download resumes from the bar's current progress
                        // and the view moves to the active state. When the state view shows, the
                        // current percent is shown again and a package download is started.
                        if (holder.percentText.getVisibility() == 0) {
                            // A package length of 0 gives no basis for resuming, so the tap is
                            // ignored.
                            if (record.getPackageInfoLength() != 0L) {
                                // The bar holds a percent from 0 to 100, as set by
                                // setProgressPercent or setProgressBytes, and startEmotionDownload
                                // receives that percent.
                                int progress = holder.progressBar.getProgress();
                                EmotionManager.getInstance().startEmotionDownload(record, progress);
                                StickerStoreFragment.this.showActiveState(holder);
                            }
                        } else if (holder.stateView.getVisibility() == 0) {
                            // A tap does nothing when the manager has no status for the package.
                            RecordDownloadStatus emotionProgress = EmotionManager.getInstance().getDownloadStatus(record.getId());
                            if (emotionProgress != null) {
                                holder.setProgressPercent(emotionProgress.getDownloadPercent());
                                EmotionManager.getInstance().startEmotionPackageDownload(record.getId());
                                // The row goes back to the idle look, so the next tap takes the
                                // resume path.
                                StickerStoreFragment.this.showIdleState(holder);
                            }
                        }

                    }
                });
            }

        }

        /**
         * Example: 3 stickers give 4 rows, and an empty list gives 1.
         */
        @Override
        public int getItemCount() {
            // With no data, the list shows one row, of the empty type 2.
            return !this.hasData ? 1 : this.itemCount;
        }

        /**
         * Example: with 3 stickers, positions 0 to 2 give 1 and position 3 gives 3.
         */
        @Override
        public int getItemViewType(int position) {
            // `SparseIntArray.get` returns 0 for a missing key. A position outside the built table
            // would therefore report type 0, not type 1.
            return !this.hasData ? 2 : this.viewTypes.get(position);
        }

        /**
         * Only sticker rows yield a record. The bottom row and the empty row yield null.
         */
        @Override
        public Object getItem(int position) {
            Object item = null;
            if (this.hasData) {
                // The data index is only read for sticker rows (type 1), whose index was always
                // set to the row's own position.
                int dataIndex = this.dataIndexes.get(position);
                switch (this.getItemViewType(position)) {
                    case 1:
                        item = this.items.get(dataIndex);
                }
            }

            return item;
        }

        /**
         * The banner, bottom and mid ad rows inflate the same layout and differ only in holder
         * class. Type 1 and any unlisted type fall through to the sticker row.
         */
        @Override
        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            LOGGER.debug("onCreateViewHolder : viewType : " + viewType);
            switch (viewType) {
                case 0:
                    // Inflated with no parent, so the layout root's layout params are dropped and
                    // RecyclerView supplies defaults. Only the spacer inflates against the parent.
                    ViewGroup bannerView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.f7, null);
                    return new StickerStoreFragment.StickerAdapter.BannerAdViewHolder(bannerView);
                case 2:
                    View emptyView = LayoutInflater.from(this.context).inflate(R.layout.g9, null);
                    return new StickerStoreFragment.StickerAdapter.EmptyViewHolder(emptyView);
                case 3:
                    ViewGroup bottomView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.f7, null);
                    StickerStoreFragment.StickerAdapter.BottomAdViewHolder bottomHolder = new StickerStoreFragment.StickerAdapter.BottomAdViewHolder(bottomView);
                    // The bottom ad is filled when the holder is created, not on each bind,
                    // because `bindHolder` skips type 3 rows, which have a null item.
                    AdManager3.getInstance().showBottomStickerAd((ViewGroup) bottomHolder.container);
                    return bottomHolder;
                case 4:
                    ViewGroup midView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.f7, null);
                    return new StickerStoreFragment.StickerAdapter.MidAdViewHolder(midView);
                case 5:
                    ViewGroup spacerView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.b_, parent, false);
                    return new StickerStoreFragment.StickerAdapter.SpacerViewHolder(spacerView);
                case 6:
                    ViewGroup imageTextView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.eg, null);
                    return new StickerStoreFragment.StickerAdapter.ImageTextViewHolder(imageTextView);
                case 7:
                    ViewGroup textImageView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.ef, null);
                    // Type 7 uses a different layout but the same holder class as type 6.
                    return new StickerStoreFragment.StickerAdapter.ImageTextViewHolder(textImageView);
                default:
                    View stickerView = LayoutInflater.from(this.context).inflate(R.layout.b9, null);
                    return new StickerStoreFragment.StickerAdapter.DownloadViewHolder(stickerView);
            }
        }

        /**
         * Only rebuilds the tables. The caller must then call notifyDataSetChanged, as
         * loadStickers does.
         */
        public void updateStickers(List<EmotionPackageRecord> list) {
            this.buildItemTypes(list);
        }

        /**
         * Sticker rows go to bindStickerItem. The banner and mid ad cases need a non-null item,
         * whose string is used as the ad slot.
         */
        public void bindHolder(ItemViewHolder holder, int position) {
            int itemViewType = this.getItemViewType(position);
            Object item = this.getItem(position);
            // A null item is accepted only for the empty and image-text types. The bottom row
            // (type 3) has no item, so it only logs here; its ad is shown once in `createHolder`
            // instead.
            if (item == null && itemViewType != 2 && itemViewType != 6 && itemViewType != 7) {
                // The bottom row reaches this on every bind, because its item is always null.
                LOGGER.debug("onBindViewHolder data is null : " + position + ", type : " + this.getItemViewType(position));
            } else {
                switch (itemViewType) {
                    case 0:
                        if (!StringUtils2.isEmpty(item.toString()) && holder != null && holder instanceof StickerStoreFragment.StickerAdapter.BannerAdViewHolder) {
                            LOGGER.debug("showStickerBannerAd : " + position);
                            AdManager3.getInstance().showTopStickerAd(((StickerStoreFragment.StickerAdapter.BannerAdViewHolder) holder).container, new AdManager3.AdCallback() {
                                @Override
                                public void onLoaded(String placement) {}

                                @Override
                                public void onFailed() {}
                            });
                        }
                        break;
                    case 1:
                        this.bindStickerItem(holder, item);
                        break;
                    case 2:
                        if (holder != null && holder instanceof StickerStoreFragment.StickerAdapter.EmptyViewHolder) {}
                        break;
                    case 4: {
                        String slotId = item.toString();
                        LOGGER.debug("showSkinMiddleAd : " + position + ", is ClassicSkinsMidAdHolder : "
                                + (holder instanceof StickerStoreFragment.StickerAdapter.MidAdViewHolder));
                        if (!StringUtils2.isEmpty(slotId) && holder != null && holder instanceof StickerStoreFragment.StickerAdapter.MidAdViewHolder) {
                            LOGGER.debug("showSkinMiddleAd : " + position + ", soltId : " + slotId);
                            AdManager3.getInstance().showMiddleStickerAd(((StickerStoreFragment.StickerAdapter.MidAdViewHolder) holder).container, new AdManager3.AdCallback() {
                                @Override
                                public void onLoaded(String placement) {}

                                @Override
                                public void onFailed() {}
                            });
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder built by createHolder extends ItemViewHolder, so this cast holds.
            this.bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createHolder(parent, viewType);
        }

        /**
         * Holds the controls of one sticker row. Of downloadButton, retryButton, openButton and
         * progressLayout, the binding code leaves one visible at a time.
         */
        class DownloadViewHolder extends ItemViewHolder {
            private LinearLayout container;
            private ImageView thumbnailView;
            private View progressLayout;
            private TextView percentText;
            private ProgressBar progressBar;
            private View downloadButton;
            private View retryButton;
            private View openButton;
            private View stateView;
            private View hintView;

            public DownloadViewHolder(View view) {
                super(view);
                this.container = (LinearLayout) view.findViewById(R.id.o9);
                this.thumbnailView = (ImageView) view.findViewById(R.id.nq);
                this.downloadButton = view.findViewById(R.id.oe);
                this.openButton = view.findViewById(R.id.oi);
                this.retryButton = view.findViewById(R.id.og);
                this.percentText = (TextView) view.findViewById(R.id.ob);
                this.progressBar = (ProgressBar) view.findViewById(R.id.oa);
                this.progressLayout = view.findViewById(R.id.o_);
                this.stateView = view.findViewById(R.id.oc);
                this.hintView = view.findViewById(R.id.od);
            }

            /**
             * The percent is shown as given, with no clamping.
             */
            public void setProgressPercent(int percent) {
                // If a layout lacks either view, its field is null and progress updates are
                // ignored.
                if (this.progressBar != null && this.percentText != null) {
                    this.progressBar.setProgress(percent);
                    this.percentText.setText(percent + "%");
                }

            }

            public void setProgressBytes(long downloaded, long total) {
                if (this.progressBar != null && this.percentText != null && total != 0L) {
                    // Multiplying before dividing keeps integer precision, and the `long` math
                    // avoids overflow on large byte counts. For example, 512 of 2048 bytes gives
                    // 25%. A total of 0 is skipped by the guard above.
                    int percent = (int) (100L * downloaded / total);
                    this.progressBar.setProgress(percent);
                    this.percentText.setText(percent + "%");
                }

            }
        }

        class EmptyViewHolder extends ItemViewHolder {
            public EmptyViewHolder(View view) {
                super(view);
            }
        }

        /**
         * The container is the whole inflated view, which createHolder passes to the bottom ad.
         */
        class BottomAdViewHolder extends ItemViewHolder {
            private ViewGroup container;

            public BottomAdViewHolder(ViewGroup container) {
                super(container);
                this.container = container;
            }
        }

        class MidAdViewHolder extends ItemViewHolder {
            private ViewGroup container;

            public MidAdViewHolder(ViewGroup container) {
                super(container);
                this.container = container;
            }
        }

        class BannerAdViewHolder extends ItemViewHolder {
            private ViewGroup container;

            public BannerAdViewHolder(ViewGroup container) {
                super(container);
                this.container = container;
            }
        }

        class SpacerViewHolder extends ItemViewHolder {
            public SpacerViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Shared by types 6 and 7, so both layouts need the two ids looked up here.
         */
        class ImageTextViewHolder extends ItemViewHolder {
            private ViewGroup container;
            private ImageView iconView;
            private TextView titleView;

            public ImageTextViewHolder(ViewGroup container) {
                super(container);
                this.container = container;
                this.iconView = (ImageView) container.findViewById(R.id.zs);
                this.titleView = (TextView) container.findViewById(R.id.zt);
            }
        }

        class ItemViewHolder extends ClickableViewHolder {
            public ItemViewHolder(View view) {
                super(view);
            }
        }
    }
}
