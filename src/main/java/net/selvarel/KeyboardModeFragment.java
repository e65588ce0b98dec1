/*
 * Keyboard panel that lists the top emotion packages from EmotionManager in a horizontal
 * RecyclerView and shows each one's download state. onCreateView inflates the layout, binds the
 * views, applies the current skin and registers a local receiver for update, download start,
 * progress, failure, success and removal broadcasts, which onDestroyView unregisters. The receiver
 * finds a package's row by id through ViewUtil.findViewHolderById and changes only rows that
 * currently have a holder, while bindItem rebuilds a row's whole state from EmotionManager each
 * time it is bound. The two header buttons send key codes to keyboardConfig, and the store button
 * records a pending package and opens MainActivity.
 */
package net.selvarel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fennotix.MainApp;
import com.fennotix.core.rpc.model.RecordDownloadStatus;
import com.fennotix.ui.activity.MainActivity;

import emoji.input.freekeyboard.R;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyboardModeFragment extends ImeFragmentBase implements View.OnClickListener {

    /**
     * The logger uses this fixed tag rather than the class name.
     */
    private static final Logger LOG = LoggerFactory.getLogger("ImageAddKeyboardFragment");

    private ViewGroup rootView;

    private RelativeLayout headerLayout;
    private RelativeLayout prevButton;
    private RelativeLayout nextButton;
    private RelativeLayout bottomLayout;
    private RecyclerView stickerList;

    private TextView storeButton;
    private StickerAdapter adapter;
    /**
     * Last list fetched by reloadStickers; the store button reads its final entry.
     */
    private List<EmotionPackageRecord> stickers;


    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * stickerList must be found before reloadStickers runs, because reloadStickers sets the
     * adapter on it; the horizontal layout manager is set afterwards, and RecyclerView lays
     * nothing out until it has one.
     */
    private void bindViews(ViewGroup root) {
        headerLayout = (RelativeLayout) root.findViewById(R.id.vr);
        prevButton = (RelativeLayout) root.findViewById(R.id.vs);
        nextButton = (RelativeLayout) root.findViewById(R.id.vu);
        bottomLayout = (RelativeLayout) root.findViewById(R.id.vw);
        stickerList = (RecyclerView) root.findViewById(R.id.vx);
        storeButton = (TextView) root.findViewById(R.id.vq);

        // On this first call adapter is still null, so a new StickerAdapter is created and
        // attached.
        reloadStickers(false);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        storeButton.setOnClickListener(this);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerList.setLayoutManager(linearLayoutManager);
    }


    /**
     * Shows the pause and resume controls and hides the percentage text; the downloading panel's
     * click handler checks which of these is visible to choose its EmotionManager call, so the two
     * helpers must stay exact opposites.
     */
    private void hideProgressText(StickerAdapter.StickerViewHolder holder) {
        holder.pauseButton.setVisibility(View.VISIBLE);
        holder.resumeButton.setVisibility(View.VISIBLE);
        holder.progressText.setVisibility(View.GONE);
    }

    /**
     * Opposite of hideProgressText: only the percentage text is visible.
     */
    private void showProgressText(StickerAdapter.StickerViewHolder holder) {
        holder.pauseButton.setVisibility(View.GONE);
        holder.resumeButton.setVisibility(View.GONE);
        holder.progressText.setVisibility(View.VISIBLE);
    }

    /**
     * Only a row that currently has a holder is updated; rows scrolled off screen pick up progress
     * from EmotionManager the next time they are bound. length is the total size and downloaded is
     * the byte count.
     */
    private void updateProgress(String id, long length, long downloaded) {
        RecyclerView.ViewHolder viewHolder = ViewUtil.findViewHolderById(stickerList,
                adapter, id);
        if (viewHolder != null) {
            ((StickerAdapter.StickerViewHolder) viewHolder).setProgressFromBytes(downloaded, length);
        }
    }

    /**
     * Swaps the download button for the downloading panel on a bound row.
     */
    private void startDownloading(String id) {
        RecyclerView.ViewHolder viewHolder = ViewUtil.findViewHolderById(stickerList,
                adapter, id);
        if (viewHolder != null) {
            StickerAdapter.StickerViewHolder holder = (StickerAdapter.StickerViewHolder) viewHolder;
            holder.downloadButton.setVisibility(View.GONE);
            holder.downloadingPanel.setVisibility(View.VISIBLE);
            // 0 of 1 byte shows 0%; a max of 0 would make setProgressFromBytes return without
            // resetting the bar.
            holder.setProgressFromBytes(0, 1);
        }
    }

    /**
     * Brings back the download button and hides the downloading panel, so a bound row can start
     * again; an unbound row gets its state when next bound.
     */
    private void showFailed(String id, boolean user, String msg) {
        RecyclerView.ViewHolder viewHolder = ViewUtil.findViewHolderById(stickerList,
                adapter, id);
        if (viewHolder != null) {
            StickerAdapter.StickerViewHolder holder = (StickerAdapter.StickerViewHolder) viewHolder;
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.downloadingPanel.setVisibility(View.GONE);
        }

    }

    /**
     * With forced true or no adapter yet, a new adapter replaces the old one; otherwise the
     * existing adapter takes the new list and rebinds every row through notifyDataSetChanged.
     */
    private void reloadStickers(boolean forced) {
        stickers = EmotionManager.getInstance().getTopEmotionPackages();
        if (adapter == null || forced) {
            adapter = new StickerAdapter(MainApp.getInstance(), stickers);
            stickerList.setAdapter(adapter);
        } else {
            adapter.setItems(stickers);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Colors the store button and header from the skin's menu bar color, with the store text in
     * the skin's key text color.
     */
    @Override
    protected void onThemeChanged(SkinPackage skin) {
        final Resources res = MainApp.getInstance().getResources();
        final Map<Integer, Integer> colorMap = SkinManager.getColorMapForSkin(skin);

        final boolean wide = SkinManager.isWhiteBackground(skin);
        final boolean hasKbBg = skin.keyboardKeyBk != null;

        int bgColor;
        // A white-background skin or one with a key background uses the menu bar color; any other
        // skin uses R.color.c7 mapped through the skin's color map.
        if (wide || hasKbBg) {
            bgColor = skin.menuBarBkColor;
        } else {
            bgColor = res.getColor(SkinManager.mapColorRes(colorMap, R.color.c7));
        }

        int maskColor;
        // A nonzero skin mask color is used as is; zero falls back to R.color.cq mapped through
        // the color map.
        if (skin.keyboardSettingPanelMaskColor != 0) {
            maskColor = skin.keyboardSettingPanelMaskColor;
        } else {
            maskColor = res.getColor(SkinManager.mapColorRes(colorMap, R.color.cq));
        }

        storeButton.setTextColor(skin.keyboardKeyTextColor);
        storeButton.setBackgroundColor(skin.menuBarBkColor);

        headerLayout.setBackgroundColor(skin.menuBarBkColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the caller adds the returned view to the container.
        rootView = (ViewGroup) inflater.inflate(R.layout.di, container, false);
        addAttachListener(rootView);

        // Views are bound before the skin is applied, so the header and store button exist when
        // theming reaches them.
        bindViews(rootView);
        SkinPackage skin = SkinManager.getInstance().getCurrentSkin();
        setTheme(skin);
        // Registered with the application context, and onDestroyView unregisters with the same
        // context, so each created view pairs one register with one unregister.
        IntentFilter filter = new IntentFilter();

        filter.addAction("emoji.input.freekeyboard.EMOTION_UPDATE");
        filter.addAction("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_START");
        filter.addAction("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_PROGRESS");
        filter.addAction("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_FAILED");
        filter.addAction("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_SUCCESS");
        filter.addAction("emoji.input.freekeyboard.EMOTION_REMOVED");
        AndroidUtils.registerLocalReceiverSafely(MainApp.getInstance(), downloadReceiver, filter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this no broadcast reaches holders of the destroyed view.
        AndroidUtils.unregisterLocalReceiverSafely(MainApp.getInstance(), downloadReceiver);
    }

    /**
     * Hides the downloading panel and shows the done icon on a bound row; rows off screen get
     * their state when next bound.
     */
    private void markDownloaded(String id) {
        StickerAdapter.StickerViewHolder sticker = (StickerAdapter.StickerViewHolder) ViewUtil.findViewHolderById(stickerList, adapter, id);
        if (sticker != null) {
            sticker.downloadingPanel.setVisibility(View.GONE);
            sticker.doneIcon.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Each action is tested separately rather than with else-if; since an intent has one action,
     * at most one block does work.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("emoji.input.freekeyboard.EMOTION_UPDATE")) {
                reloadStickers(false);
            }
            // A package that already has a download status is left as bindItem drew it, so its row
            // is not reset to 0%.
            if ("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_START".equals(action)) {
                String id = SkinPackageRecordBase.getIdFromIntent(intent);

                RecordDownloadStatus pending = EmotionManager.getInstance().getDownloadStatus(id);
                if (pending != null) {
                    return;
                }
                startDownloading(id);
            }
            // Raw byte counts are passed on; the holder turns them into a percentage.
            if ("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_PROGRESS".equals(action)) {
                String id = SkinPackageRecordBase.getIdFromIntent(intent);
                long length = SkinPackageRecordBase.getLengthFromIntent(intent);
                long downloaded = SkinPackageRecordBase.getProgressFromIntent(intent);

                updateProgress(id, length, downloaded);
            }
            if ("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_FAILED".equals(action)) {
                String id = SkinPackageRecordBase.getIdFromIntent(intent);
                // An empty id names no row, so nothing is changed.
                if (android.text.TextUtils.isEmpty(id)) {
                    return;
                }
                RecordDownloadStatus pending = EmotionManager.getInstance().getDownloadStatus(id);
                // A package whose status reports 1 keeps its row, the same status for which
                // bindItem shows the pause and resume controls.
                if (pending != null && pending.getStatus() == 1) {
                    return;
                }

                boolean user = SkinPackageRecordBase.isCancelledFromIntent(intent);
                String msg = SkinPackageRecordBase.getMsgFromIntent(intent);
                showFailed(SkinPackageRecordBase.getIdFromIntent(intent), user, msg);
            }
            // The row is marked done, then the record written by the download button decides
            // use_stickere.
            if ("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_SUCCESS".equals(action)) {
                String downloadSkinId = SkinPackageRecordBase.getIdFromIntent(intent);
                markDownloaded(downloadSkinId);

                String id = SkinPackageRecordBase.getIdFromIntent(intent);

                long time = System.currentTimeMillis();
                long oldTime = SharedPrefs.getLong2("download_sticker_success");
                String stickerID = SharedPrefs.getString2("download_sticker_id");
                String name = SharedPrefs.getString2("download_sticker_name");
                LOG.debug("name :    ---"+name+" stickerID : "+stickerID);
                // True only if this is the recorded package and at most 300000 ms passed since its
                // download started: started at t and finished at t + 240000 passes, t + 360000
                // sets false.
                if (id.equals(stickerID) && (time - oldTime <= 300000L)) {
                    SharedPrefs.putBoolean("use_stickere", true);
                    StatUtil.reportSetDefaultKeyboardStatus(stickerID);
                } else {
                    SharedPrefs.putBoolean("use_stickere", false);
                }
            }
            if ("emoji.input.freekeyboard.EMOTION_REMOVED".equals(action)) {
                // A removed package drops out of the refreshed list on the same adapter.
                reloadStickers(false);
            }
        }
    };

    /**
     * Reapplies the current skin on every resume, so a skin changed while the panel was hidden
     * takes effect.
     */
    @Override
    public void onResume() {
        super.onResume();
        SkinPackage skin = SkinManager.getInstance().getCurrentSkin();
        setTheme(skin);
    }

    @Override
    public void onClick(View v) {
        // The previous and next header buttons send key codes -33 and -25 to keyboardConfig with
        // the other arguments fixed.
        switch (v.getId()) {
            case R.id.vs:
                keyboardConfig.onCodeInput(-33, -1, -1, false);
                break;
            case R.id.vu:
                keyboardConfig.onCodeInput(-25, -1, -1, false);
                break;
            case R.id.vq:
                // The last listed package's id becomes EmotionManager's pending source, which the
                // download button later compares against; a null or empty list records nothing but
                // still opens MainActivity.
                if (stickers != null && stickers.size() > 0) {
                    String id = stickers.get(stickers.size() - 1).getId();
                    EmotionManager.getInstance().setPendingState(true, id);
                }
                MainActivity.start(MainApp.getInstance(), 1);
                break;
            default:
        }
    }

    /**
     * Adapter over the package list; it keeps its own list reference, replaced through setItems,
     * and builds every row in bindItem.
     */
    class StickerAdapter extends RecyclerAdapter {


        private List<EmotionPackageRecord> items;
        private Context context;


        private StickerAdapter(Context context, List<EmotionPackageRecord> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * boundItem records which package the row currently shows, so image loads that finish
         * after the row is reused can be dropped.
         */
        class StickerViewHolder extends ClickableViewHolder {
            private ImageView thumbnail;
            private View downloadingPanel;
            private View downloadButton;
            private View pendingButton;
            private View doneIcon;
            private TextView progressText;
            private ProgressBar progressBar;
            private View resumeButton;
            private View pauseButton;
            private EmotionPackageRecord boundItem;

            public StickerViewHolder(View itemView) {
                super(itemView);

                thumbnail = (ImageView) itemView.findViewById(R.id.n_);
                downloadButton = itemView.findViewById(R.id.ng);
                doneIcon = itemView.findViewById(R.id.nk);
                downloadingPanel = itemView.findViewById(R.id.nb);
                pendingButton = itemView.findViewById(R.id.ni);

                progressText = (TextView) itemView.findViewById(R.id.nd);
                progressBar = (ProgressBar) itemView.findViewById(R.id.nc);
                pauseButton = itemView.findViewById(R.id.ne);
                resumeButton = itemView.findViewById(R.id.nf);
            }

            /**
             * Takes a ready percentage; if the bar or the text is missing nothing changes.
             */
            public void setProgress(int progress) {
                if (progressBar != null && progressText != null) {
                    progressBar.setProgress(progress);
                    progressText.setText(progress + "%");
                }
            }

            /**
             * Integer percentage of cur over max, computed in long before the cast: 512 of 2048
             * gives 25. A max of 0 returns early to avoid dividing by zero.
             */
            public void setProgressFromBytes(long cur, long max) {
                if (progressBar != null && progressText != null) {
                    if (max == 0) {
                        return;
                    }
                    int progress = (int) (100 * cur / max);
                    progressBar.setProgress(progress);
                    progressText.setText(progress + "%");
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so no row is bound.
            return items == null ? 0 : items.size();
        }

        @Override
        public StickerViewHolder createHolder(ViewGroup parent, int viewType) {
            return new StickerViewHolder(LayoutInflater.from(MainApp.getInstance()).inflate(R.layout.b2, parent, false));
        }

        @Override
        public EmotionPackageRecord getItem(int position) {
            return items.get(position);
        }

        /**
         * The caller must notify the adapter afterwards, as reloadStickers does.
         */
        public void setItems(List<EmotionPackageRecord> items) {
            this.items = items;
        }

        /**
         * Sets the thumbnail, then chooses one of four row states in order: queued download,
         * status 1, local file present (pending or done), or not downloaded; finally attaches
         * click handlers that capture this item.
         */
        public void bindItem(final StickerViewHolder holder, int position) {
            final EmotionPackageRecord item = getItem(position);
            holder.boundItem = item;
            // The thumbnail stays visible only when its tag shows it already holds this item's
            // image; otherwise it is hidden until the load below finishes, so a reused row does
            // not show another package's picture.
            if (holder.thumbnail.getTag() != null && item.getDescImgUrl2() != null
                    && item.getDescImgUrl2().equals(holder.thumbnail.getTag().toString())) {
                holder.thumbnail.setVisibility(View.VISIBLE);
            } else {
                holder.thumbnail.setVisibility(View.GONE);
            }

            if (item.getDescImgUrl2() != null) {
                GlideManager.getInstance().loadImageTarget(MainApp.getInstance(), item.getDescImgUrl2(), new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
                        // The holder may have been rebound to another item before the load
                        // finished; comparing boundItem by identity drops the stale image.
                        if (holder.boundItem != item) {
                            return;
                        }
                        holder.thumbnail.setImageDrawable(drawable);
                        holder.thumbnail.setVisibility(View.VISIBLE);
                        // Tagging with the URL lets the next bind of the same item keep the image
                        // visible at once.
                        holder.thumbnail.setTag(item.getDescImgUrl2());
                    }
                });
            }

            RecordDownloadStatus status = EmotionManager.getInstance().getDownloadStatus(item.getId());
            // A queued package shows its status percentage if it has a status, otherwise the
            // stored byte progress over the package length, with the percentage text showing.
            if (EmotionManager.isEmotionQueued(item.getId())) {
                long length = item.getPackageInfoLength();
                long downloaded = EmotionManager.getEmotionDownloadProgress(item.getId());
                if (status != null) {
                    holder.setProgress(status.getDownloadPercent());
                } else {
                    holder.setProgressFromBytes(downloaded, length);
                }
                holder.downloadingPanel.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.pendingButton.setVisibility(View.GONE);
                holder.doneIcon.setVisibility(View.GONE);

                showProgressText(holder);
            } else if (status != null && status.getStatus() == 1) {
                holder.setProgress(status.getDownloadPercent());
                holder.downloadingPanel.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.pendingButton.setVisibility(View.GONE);
                holder.doneIcon.setVisibility(View.GONE);
                hideProgressText(holder);
            } else if (item.localFileExists()) {
                // A local file whose package has changed shows the pending button, which starts
                // the download again; an unchanged one shows the done icon.
                if (!item.isPackageUnchanged()) {
                    holder.downloadingPanel.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.pendingButton.setVisibility(View.VISIBLE);
                    holder.doneIcon.setVisibility(View.GONE);
                } else {
                    holder.downloadingPanel.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.pendingButton.setVisibility(View.GONE);
                    holder.doneIcon.setVisibility(View.VISIBLE);
                }
            } else {
                // No local file and no download: only the download button shows.
                holder.downloadingPanel.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.pendingButton.setVisibility(View.GONE);
                holder.doneIcon.setVisibility(View.GONE);
            }

            // Starts the download and records the download type as keyboard for this id. When
            // push_sticker_down_btn is set and this id is EmotionManager's pending source from the
            // store button, the start time, id and name are saved for the success broadcast's
            // 300000 ms check; otherwise the flag is cleared.
            holder.downloadButton.setOnClickListener(new ConfirmClickListener(MainApp.getInstance()) {

                @Override
                public void onConfirmed(View v) {

                    EmotionManager.getInstance().startEmotionPackageDownload(item.getId());
                    SharedPrefs.putString("PREF_KEY_DOWNLOAD_TYPE_" +item.getId() , "keyboard");
                    if (SharedPrefs.getBoolean2("push_sticker_down_btn")
                            && item.getId().equals(EmotionManager.getInstance().getPendingSource())) {
                        SharedPrefs.putLong("download_sticker_success", System.currentTimeMillis());
                        SharedPrefs.putString("download_sticker_id", item.getId());
                        SharedPrefs.putString("download_sticker_name", item.getName());
                        StatUtil.reportGuideEnableKeyboardStatus(item.getId());
                    }else{
                        SharedPrefs.putBoolean("push_sticker_down_btn", false);
                    }
                }

                @Override
                public void onBeforeClick(View v) {
                    StatUtil.reportKbOpen(item.getId());
                }
            });
            // Starts a fresh download for a package whose local file has changed.
            holder.pendingButton.setOnClickListener(new ConfirmClickListener(MainApp.getInstance()) {

                @Override
                public void onConfirmed(View v) {
                    EmotionManager.getInstance().startEmotionPackageDownload(item.getId());
                }

                @Override
                public void onBeforeClick(View v) {
                    StatUtil.reportKbOpen(item.getId());
                }
            });

            // With the percentage text showing, startEmotionDownload is called from the bar's
            // current percentage and the pause and resume controls appear; a package length of 0
            // does nothing. With those controls showing and a known status,
            // startEmotionPackageDownload is called and the text returns.
            holder.downloadingPanel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (holder.progressText.getVisibility() == View.VISIBLE) {
                        long length = item.getPackageInfoLength();
                        if (length == 0) {
                            return;
                        }

                        int startPercent = holder.progressBar.getProgress();
                        EmotionManager.getInstance().startEmotionDownload(item, startPercent);
                        hideProgressText(holder);
                    } else if (holder.pauseButton.getVisibility() == View.VISIBLE) {
                        RecordDownloadStatus status = EmotionManager.getInstance().getDownloadStatus(item.getId());
                        if (status != null) {
                            holder.setProgress(status.getDownloadPercent());
                            EmotionManager.getInstance().startEmotionPackageDownload(item.getId());
                            showProgressText(holder);
                        }
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast holds because every holder comes from createHolder.
            bindItem((StickerViewHolder) viewHolder, position);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }
    }

}
