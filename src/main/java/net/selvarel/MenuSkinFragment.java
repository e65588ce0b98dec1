/*
 * Shows the keyboard's skin menu as one horizontal list: built-in skin packages first, then
 * external skin plugin packages. Each row's download, install and apply controls follow skin
 * events. onCreateView builds the views and creates the adapter through refreshSkins. It then
 * registers skinReceiver for local skin broadcasts and starts syncSkinStates on a background
 * executor; onDestroyView unregisters the receiver. The receiver finds the visible row for an id
 * and tab type (0 built-in, 1 external) and changes its progress views, or reloads both lists from
 * SkinManager. SkinAdapter picks each row's state from SkinManager and the shared enabledStates
 * map, and wires its buttons to downloads, installs, plugin launches and skin changes.
 */
package net.selvarel;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotix.MainApp;
import com.fennotix.core.rpc.model.RecordDownloadStatus;
import com.fennotix.ui.activity.SetupGuideActivity;

import emoji.input.freekeyboard.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.selvarel.StatUtil.FeatureStats;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements View.OnClickListener so the header and footer controls share one onClick that
 * switches on the clicked view's id.
 */
public class MenuSkinFragment extends ImeFragmentBase implements View.OnClickListener {
    private static final Logger LOG;
    private ViewGroup rootView;

    private RecyclerView skinList;
    private RelativeLayout openLayout;
    private RelativeLayout storeLayout;
    private ImageButton backButton;
    private ImageButton settingsButton;
    private RelativeLayout titleLayout;
    private RelativeLayout headerLayout;
    private RelativeLayout footerLayout;
    private TextView actionText;
    /**
     * External plugin skins, shown after skinItems; refreshSkins replaces the whole list from
     * SkinManager rather than editing it.
     */
    private List<SkinPackageExternalRecord> skinRecords;
    /**
     * Built-in skin packages, shown first; adapter positions below this list's size map to it.
     */
    private List<SkinPackageRecord> skinItems;
    /**
     * Last theme given to onThemeChanged; its colors paint the root, the title bar, the footer and
     * the action text.
     */
    private SkinPackage skinTheme;
    /**
     * Null until initViews calls refreshSkins; after that a non-forced refresh reuses it and a
     * forced one replaces it.
     */
    private SkinAdapter adapter;
    /**
     * Map from external skin id to whether its plugin package is installed, taken from SkinManager
     * at construction. syncSkinStates writes it on the background executor, and bindSkinItem reads
     * it on the UI thread to choose between the applied and download states.
     */
    private Map<String, Boolean> enabledStates;
    /**
     * Epoch milliseconds of the latest onResume; 0 until the first resume.
     */
    private long lastResumeTime;
    private boolean isPremium;
    /**
     * Pending skin tag read from SkinManager on each resume; an empty string before that.
     */
    private String sourceTag;
    /**
     * Executor that syncSkinStates posts its install scan to, keeping package lookups off the UI
     * thread.
     */
    final TaskExecutor backgroundExecutor;

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the fragment. A message with what 0 triggers a non-forced refresh. It is passed
     * to ErrorReporter.sendBroadcast when a built-in skin is applied.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                MenuSkinFragment.this.refreshSkins(false);
            }
        }
    };

    /**
     * Dispatches local skin broadcasts through separate if checks rather than else-ifs. Each
     * action string matches only one check, so at most one branch runs. The returns in the
     * external start and failure branches end the whole callback.
     */
    private BroadcastReceiver skinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Built-in events pass tab type 0 and external events pass 1, so the holder lookup
            // matches only a row of that kind.
            String action = intent.getAction();
            if (action.equals("emoji.input.freekeyboard.SKIN_UPDATE")) {
                MenuSkinFragment.this.refreshSkins(false);
            }

            String id;
            if ("emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_START".equals(action)) {
                // Starting a download only rearranges a row that is on screen. An off-screen row
                // is skipped here, and its next bind reads the downloading state back from
                // SkinManager.
                id = SkinPackageRecordBase.getIdFromIntent(intent);
                MenuSkinFragment.this.showDownloadStart(id, 0);
            }

            long size;
            long progress;
            if ("emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_PROGRESS".equals(action)) {
                id = SkinPackageRecordBase.getIdFromIntent(intent);
                // Length and progress are passed in that order because updateDownloadProgress
                // takes the total before the downloaded amount.
                size = SkinPackageRecordBase.getLengthFromIntent(intent);
                progress = SkinPackageRecordBase.getProgressFromIntent(intent);
                MenuSkinFragment.this.updateDownloadProgress(id, size, progress, 0);
            }

            String errorMsg;
            boolean isCancelled;
            if ("emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_FAILED".equals(action)) {
                // showDownloadFailed puts the row back to its apply button whatever the cancel
                // flag and message hold.
                isCancelled = SkinPackageRecordBase.isCancelledFromIntent(intent);
                errorMsg = SkinPackageRecordBase.getMsgFromIntent(intent);
                MenuSkinFragment.this.showDownloadFailed(SkinPackageRecordBase.getIdFromIntent(intent), isCancelled, errorMsg, 0);
            }

            if ("emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_SUCCESS".equals(action)) {
                id = SkinPackageRecordBase.getIdFromIntent(intent);
                // Example: a time saved at 1,000,000 ms and a broadcast received at 1,250,000 ms
                // give 250,000 elapsed, inside the 300,000 window. If the ids match, the download
                // is reported. The same broadcast received at 1,400,000 ms is not reported.
                long currentTime = System.currentTimeMillis();
                long downloadTime = SharedPrefs.getLong2("download_skin_success");
                String downloadingSkinId = SharedPrefs.getString2("download_skin_id");
                String downloadingPluginPkg = SharedPrefs.getString2("download_skin_packagename");
                // Report only when the recorded skin matches and was saved within the last five minutes
                if (id.equals(downloadingSkinId) && currentTime - downloadTime <= 300000L) {
                    FeatureStats.reportNewSkinDownloaded(downloadingPluginPkg);
                }

                // The progress area is hidden before refreshSkins so the visible row drops its bar
                // even before the list is rebound.
                MenuSkinFragment.this.hideProgressLayout(SkinPackageRecordBase.getIdFromIntent(intent), 0);
                MenuSkinFragment.this.refreshSkins(false);
            }

            if ("emoji.input.freekeyboard.SKIN_REMOVED".equals(action)) {
            }

            if ("emoji.input.freekeyboard.SKIN_CHANGED".equals(action)) {
                MenuSkinFragment.this.refreshSkins(false);
            }

            if ("emoji.input.freekeyboard.EXTERNAL_SKIN_REMOVED".equals(action)) {
                MenuSkinFragment.this.refreshSkins(false);
            }

            if ("emoji.input.freekeyboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_START".equals(action)) {
                id = SkinPackageRecordBase.getIdFromIntent(intent);
                // External events whose id is null or empty are ignored entirely.
                if (!StringUtils2.isNullOrEmpty(id)) {
                    // If SkinManager already holds a download status for this id, onReceive
                    // returns and the row keeps the state bindSkinItem drew.
                    RecordDownloadStatus status = SkinManager.getInstance().getDownloadStatus(id);
                    if (status != null) {
                        return;
                    }

                    MenuSkinFragment.this.showDownloadStart(id, 1);
                }
            }

            if ("emoji.input.freekeyboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_PROGRESS".equals(action)) {
                id = SkinPackageRecordBase.getIdFromIntent(intent);
                if (!StringUtils2.isNullOrEmpty(id)) {
                    size = SkinPackageRecordBase.getLengthFromIntent(intent);
                    progress = SkinPackageRecordBase.getProgressFromIntent(intent);
                    MenuSkinFragment.this.updateDownloadProgress(id, size, progress, 1);
                }
            }

            if ("emoji.input.freekeyboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_FAILED".equals(action)) {
                id = SkinPackageRecordBase.getIdFromIntent(intent);
                if (!StringUtils2.isNullOrEmpty(id)) {
                    RecordDownloadStatus status = SkinManager.getInstance().getDownloadStatus(id);
                    // A failure broadcast is dropped while the stored status is 1. That is the
                    // state in which bindSkinItem shows cancel and retry instead of the
                    // percentage.
                    if (status != null && status.getStatus() == 1) {
                        return;
                    }

                    isCancelled = SkinPackageRecordBase.isCancelledFromIntent(intent);
                    errorMsg = SkinPackageRecordBase.getMsgFromIntent(intent);
                    MenuSkinFragment.this.showDownloadFailed(id, isCancelled, errorMsg, 1);
                }
            }

            if ("emoji.input.freekeyboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_SUCCESS".equals(action)) {
                id = SkinPackageRecordBase.getIdFromIntent(intent);
                if (!StringUtils2.isNullOrEmpty(id)) {
                    long currentTime = System.currentTimeMillis();
                    long downloadTime = SharedPrefs.getLong2("download_skin_success");
                    String downloadingSkinId = SharedPrefs.getString2("download_skin_id");
                    String downloadingPackageName = SharedPrefs.getString2("download_skin_packagename");
                    // Same five-minute attribution check as the built-in success branch, reporting
                    // the package name saved alongside the id.
                    if (id.equals(downloadingSkinId) && currentTime - downloadTime <= 300000L) {
                        FeatureStats.reportNewSkinDownloaded(downloadingPackageName);
                    }

                    MenuSkinFragment.this.hideProgressLayout(id, 1);
                    MenuSkinFragment.this.refreshSkins(false);
                }
            }

        }
    };

    /**
     * Both lists start empty and stay so until initViews runs refreshSkins. The install map is
     * whatever SkinManager returns at construction time.
     */
    public MenuSkinFragment() {
        skinRecords = new ArrayList();
        skinItems = new ArrayList();
        enabledStates = SkinManager.getInstance().getInstallStatus();
        lastResumeTime = 0L;
        isPremium = false;
        sourceTag = "";
        backgroundExecutor = new TaskExecutor("MenuSkinFragment", 0, 1);
    }

    /**
     * Must run after initViews, which assigns every view used here; all five controls route to
     * onClick.
     */
    private void initClickListeners() {
        openLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        storeLayout.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        actionText.setOnClickListener(this);
    }

    /**
     * Looks up the fragment's views and gives the list a horizontal layout manager; orientation 0
     * is LinearLayoutManager.HORIZONTAL. It then pauses image loading during flings and builds the
     * first adapter.
     */
    private void initViews(View view) {
        titleLayout = (RelativeLayout) view.findViewById(R.id.a2u);
        headerLayout = (RelativeLayout) view.findViewById(R.id.vw);
        skinList = (RecyclerView) view.findViewById(R.id.vx);
        actionText = (TextView) view.findViewById(R.id.a2t);
        openLayout = (RelativeLayout) view.findViewById(R.id.a2v);
        backButton = (ImageButton) view.findViewById(R.id.vt);
        storeLayout = (RelativeLayout) view.findViewById(R.id.a2w);
        settingsButton = (ImageButton) view.findViewById(R.id.vv);
        footerLayout = (RelativeLayout) view.findViewById(R.id.a2s);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(0);
        skinList.setLayoutManager(layoutManager);
        skinList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scroll state 0 is idle and 1 is dragging; both resume Glide requests. State 2 is
                // settling after a fling, where requests pause so images are not fetched for rows
                // that pass by quickly.
                switch (newState) {
                    case 0:
                    case 1:
                        GlideManager.getInstance().resumeRequests();
                        break;
                    case 2:
                        GlideManager.getInstance().pauseRequests();
                }

            }
        });
        // adapter is still null at this point, so this call creates it and attaches it to
        // skinList.
        refreshSkins(false);
    }

    /**
     * Hides the progress area of the row for skinId in the given tab type, but only if that row is
     * currently bound; other rows pick up state on their next bind.
     */
    private void hideProgressLayout(String skinId, int tabIndex) {
        RecyclerView.ViewHolder holder = ViewUtil.findViewHolderByIdAndType(skinList, adapter, skinId, tabIndex);
        if (holder != null) {
            SkinAdapter.SkinViewHolder skinHolder = (SkinAdapter.SkinViewHolder) holder;
            skinHolder.progressContainer.setVisibility(View.GONE);
        }
    }

    // Refreshes the stored install state of every external skin package off the main thread
    private void syncSkinStates() {
        // The task changes enabledStates on the executor's thread and writes the whole map back to
        // SkinManager each time an entry changes.
        backgroundExecutor.execute2(new Runnable() {
            @Override
            public void run() {
                List<SkinPackageExternalRecord> allSkins = SkinManager.getInstance().getExternalSkins();
                // The "-1" key is stored as false and persisted before the scan on every run.
                MenuSkinFragment.this.enabledStates.put("-1", false);
                SkinManager.getInstance().setInstallStatus(MenuSkinFragment.this.enabledStates);
                Iterator iter = allSkins.iterator();

                while (iter.hasNext()) {
                    SkinPackageExternalRecord skinItem = (SkinPackageExternalRecord) iter.next();
                    String pkg = ((PackageRecord) skinItem.getDeserialized()).getPackageName();
                    boolean isEnabled = SkinManager.getInstance().hasInstalledPackage(pkg);
                    // An entry is written only when it is missing or its flag differs from the
                    // package check, so an unchanged scan persists nothing beyond the "-1" write.
                    // Example: stored {a: false}, with a's plugin now installed, becomes {a: true}
                    // and triggers one setInstallStatus call.
                    if (MenuSkinFragment.this.enabledStates.get(skinItem.getId()) == null || !((Boolean) MenuSkinFragment.this.enabledStates.get(skinItem.getId())).equals(isEnabled)) {
                        MenuSkinFragment.this.enabledStates.put(skinItem.getId(), isEnabled);
                        SkinManager.getInstance().setInstallStatus(MenuSkinFragment.this.enabledStates);
                    }
                }

                // The active count is overwritten only when at least one external plugin is
                // installed and the stored count differs. Example: 3 installed with 2 stored
                // becomes 3, while 0 installed leaves 2 as it was.
                int installedCount = SkinManager.getInstance().filterInstalledExternal(allSkins).size();
                int activeCount = SkinManager.getInstance().getActiveSkinNum();
                if (installedCount > 0 && installedCount != activeCount) {
                    SkinManager.getInstance().setActiveSkinNum(installedCount);
                }

            }
        });
    }

    /**
     * Asks before downloading an external skin that has no local file. Both buttons dismiss the
     * dialog first. Only the positive one tags the skin's tab as "hot" and then requests the
     * download.
     */
    private void showConfirmDialog(Context context, final SkinPackageExternalRecord pkg) {
        final ImeAlertDialog dialog = new ImeAlertDialog(context);
        dialog.setTitleResource(R.string.mt);
        dialog.setMessageResource(R.string.mv);
        dialog.setPositiveButton(R.string.mw, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SkinManager.getInstance().setTabExternSkin(pkg.getId(), "hot");
                SkinManager.getInstance().downloadExternalSkinAsync(pkg.getId(), false);
            }
        });
        dialog.setNegativeButton(R.string.mu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Switches a visible row to the downloading look: apply hidden, progress shown with percentage
     * text, and the bar reset to 0% because 100 * 0 / 1 is 0.
     */
    private void showDownloadStart(final String pkg, int type) {
        RecyclerView.ViewHolder holder = ViewUtil.findViewHolderByIdAndType(skinList, adapter, pkg, type);
        if (holder != null) {
            SkinAdapter.SkinViewHolder skinHolder = (SkinAdapter.SkinViewHolder) holder;
            skinHolder.applyButton.setVisibility(View.GONE);
            skinHolder.progressContainer.setVisibility(View.VISIBLE);
            adapter.showCompleteState(skinHolder);
            skinHolder.setProgressBytes(0L, 1L);
        }
    }

    /**
     * Takes the total first and the downloaded amount second, the reverse of setProgressBytes; a
     * row that is not bound is skipped.
     */
    private void updateDownloadProgress(String skinId, long totalSize, long downloadedSize, int type) {
        RecyclerView.ViewHolder holder = ViewUtil.findViewHolderByIdAndType(skinList, adapter, skinId, type);
        if (holder != null) {
            SkinAdapter.SkinViewHolder skinHolder = (SkinAdapter.SkinViewHolder) holder;
            skinHolder.setProgressBytes(downloadedSize, totalSize);
        }
    }

    /**
     * Puts a visible row back to its apply button with progress hidden; the canceled flag and
     * message do not change what is shown.
     */
    private void showDownloadFailed(String skinId, boolean canceled, String msg, int type) {
        RecyclerView.ViewHolder holder = ViewUtil.findViewHolderByIdAndType(skinList, adapter, skinId, type);
        if (holder != null) {
            SkinAdapter.SkinViewHolder skinHolder = (SkinAdapter.SkinViewHolder) holder;
            skinHolder.applyButton.setVisibility(View.VISIBLE);
            skinHolder.progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Opens an external skin's plugin app through its plugin main action, passing this app's
     * package name as an extra.
     */
    private void openSkinPlugin(SkinPackageExternalRecord record) {
        String pkg = ((PackageRecord) record.getDeserialized()).getPackageName();

        try {
            // getPackageInfo throws NameNotFoundException when the plugin is not installed; that
            // case is caught and nothing is launched.
            MainApp.getInstance().getPackageManager().getPackageInfo(pkg, 0);
            Intent openIntent = new Intent();
            openIntent.setAction("emoji.input.freekeyboard.plugin.MAIN");
            openIntent.putExtra("ime_package_name", MainApp.getInstance().getPackageName());
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openIntent.setPackage(pkg);
            MainApp.getInstance().startActivity(openIntent);
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
            // Any other failure, such as no activity answering the plugin action, falls back to a
            // launcher intent for a class named like SetupGuideActivity inside the plugin package.
            // FLAG_ACTIVITY_NEW_TASK is needed because both starts go through the application
            // context, not an activity. An exception here is not caught.
            Intent openIntent = new Intent("android.intent.action.MAIN");
            openIntent.addCategory("android.intent.category.LAUNCHER");
            openIntent.setComponent(new ComponentName(pkg, SetupGuideActivity.class.getName()));
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApp.getInstance().startActivity(openIntent);
        }
    }

    /**
     * Reloads both lists from SkinManager on every call.
     */
    private void refreshSkins(boolean force) {
        this.skinItems = SkinManager.getInstance().getTopSkinsLimited();
        this.skinRecords = SkinManager.getInstance().getTopExternalSkins();
        // With force false and an existing adapter, only the lists are swapped and every row is
        // rebound. With force true or no adapter, a new adapter is built and attached, which
        // discards the current item views.
        if (this.adapter != null && !force) {
            this.adapter.updateData(this.skinItems, this.skinRecords);
            this.adapter.notifyDataSetChanged();
        } else {
            this.adapter = new SkinAdapter(MainApp.getInstance(), this.skinItems, this.skinRecords);
            this.skinList.setAdapter(this.adapter);
        }
    }

    @Override
    protected void onThemeChanged(SkinPackage theme) {
        this.skinTheme = theme;
        if (this.rootView != null) {
            // A mask color of 0 counts as unset and falls back to a mapped color resource, so a
            // fully transparent mask can never be used.
            if (this.skinTheme.keyboardSettingPanelMaskColor != 0) {
                this.rootView.setBackgroundColor(this.skinTheme.keyboardSettingPanelMaskColor);
            } else {
                this.rootView.setBackgroundColor(this.context.getResources().getColor(SkinManager.getMappedColorRes(this.skinTheme, R.color.cq)));
            }
        }

        // These views are used without null checks, so the theme must not change before initViews
        // has assigned them.
        this.actionText.setTextColor(this.skinTheme.keyboardKeyTextColor);
        this.titleLayout.setBackgroundColor(this.skinTheme.menuBarBkColor);
        this.footerLayout.setBackgroundColor(this.skinTheme.menuBarBkColor);
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        // The back and settings buttons and the two header layouts all send key code -25 through
        // keyboardConfig. The action text marks the skin page as first started and then opens it.
        switch (v.getId()) {
            case R.id.vt:
            case R.id.vv:
            case R.id.a2v:
            case R.id.a2w:
                this.keyboardConfig.onCodeInput(-25, -1, -1, false);
                break;
            case R.id.a2t:
                SkinManager.getInstance().setFirstStarted(true);
                SkinManager.getInstance().openSkinPage();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views are found and the first adapter built before click listeners
        // and the theme are applied. The receiver is registered before syncSkinStates starts.
        rootView = (ViewGroup) inflater.inflate(R.layout.ff, container, false);
        addAttachListener(rootView);
        initViews(rootView);
        initClickListeners();
        setTheme(SkinManager.getInstance().getCurrentSkin());
        IntentFilter filter = new IntentFilter();
        filter.addAction("emoji.input.freekeyboard.SKIN_UPDATE");
        filter.addAction("emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_START");
        filter.addAction("emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_PROGRESS");
        filter.addAction("emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_FAILED");
        filter.addAction("emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_SUCCESS");
        filter.addAction("emoji.input.freekeyboard.SKIN_REMOVED");
        filter.addAction("emoji.input.freekeyboard.SKIN_CHANGED");
        filter.addAction("emoji.input.freekeyboard.EXTERNAL_SKIN_REMOVED");
        filter.addAction("emoji.input.freekeyboard.EXTERNAL_SKIN_UPDATE");
        filter.addAction("emoji.input.freekeyboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_START");
        filter.addAction("emoji.input.freekeyboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_PROGRESS");
        filter.addAction("emoji.input.freekeyboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_FAILED");
        filter.addAction("emoji.input.freekeyboard.ACTION_EXTERNAL_SKIN_DOWNLOAD_SUCCESS");
        filter.addAction("emoji.input.freekeyboard.EXTERNAL_SKIN_CHANGED");
        // Paired with the unregister call in onDestroyView, so each created view registers the
        // receiver once and removes it when destroyed.
        AndroidUtils.registerLocalReceiverSafely(MainApp.getInstance(), skinReceiver, filter);
        // Install states refresh in the background; rows bound before the scan finishes use the
        // map as it stood.
        syncSkinStates();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.debug("onResume");
        // Each resume records the time, reloads two values from SkinManager, reapplies the current
        // skin and forces a new adapter. Rows therefore reflect any state changed while the
        // fragment was paused.
        lastResumeTime = System.currentTimeMillis();
        isPremium = SkinManager.getInstance().isBuiltInLoaded();
        sourceTag = SkinManager.getInstance().getPendingSkinTag();
        setTheme(SkinManager.getInstance().getCurrentSkin());
        refreshSkins(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so broadcasts stop reaching holders of the destroyed view.
        AndroidUtils.unregisterLocalReceiverSafely(MainApp.getInstance(), skinReceiver);
    }

    static {
        // Logger named after the fragment, used for lifecycle debug output.
        LOG = LoggerFactory.getLogger("MenuSkinFragment");
    }

    /**
     * Adapter over two lists joined end to end: built-in records at positions below items.size(),
     * then external records. Every row uses the same card layout, and bindViewHolder picks the
     * binder by position.
     */
    class SkinAdapter extends RecyclerAdapter {
        private Context context;
        private List<SkinPackageRecord> items;
        private List<SkinPackageExternalRecord> records;

        /**
         * Keeps the list references it is given; updateData later replaces them.
         */
        private SkinAdapter(Context context, List<SkinPackageRecord> items, List<SkinPackageExternalRecord> records) {
            this.context = context;
            this.items = items;
            this.records = records;
        }

        /**
         * The in-progress look: percentage text shown, cancel and retry hidden. showActionState
         * sets the opposite, and the progress click toggles between the two.
         */
        private void showCompleteState(SkinViewHolder holder) {
            holder.cancelButton.setVisibility(View.GONE);
            holder.retryButton.setVisibility(View.GONE);
            holder.percentText.setVisibility(View.VISIBLE);
        }

        /**
         * Picks one state for an external row in fixed priority: currently applied, actively
         * downloading, stored status 1, local file present, else not downloaded. A record that
         * matches several takes the first. For example, one being downloaded that also has a local
         * path shows progress.
         */
        private void bindSkinItem(final SkinViewHolder holder, int position) {
            final SkinPackageExternalRecord record = (SkinPackageExternalRecord) this.getItem(position);
            if (record != null) {
                if (record.getDescImgUrlLarge() != null) {
                    holder.previewImage.setTag(R.id.v, record.getDescImgUrlLarge());
                    GlideManager.getInstance().loadImageInto(this.context, record.getDescImgUrlLarge(), R.drawable.ao5, holder.previewImage);
                }

                holder.nameText.setText(record.getName());
                // External rows hide the badge; bindResourceItem shows it on built-in rows.
                holder.badgeImage.setVisibility(View.GONE);
                RecordDownloadStatus downloadStatus = SkinManager.getInstance().getDownloadStatus(record.getId());
                if (SkinManager.getInstance().isCurrentExternalSkin(record)) {
                    holder.progressContainer.setVisibility(View.GONE);
                    holder.applyButton.setVisibility(View.GONE);
                    holder.installContainer.setVisibility(View.GONE);
                    holder.appliedContainer.setVisibility(View.GONE);
                    holder.downloadContainer.setVisibility(View.GONE);
                    holder.usedContainer.setVisibility(View.VISIBLE);
                } else if (SkinManager.isExternalDownloading(record.getId())) {
                    // The percentage comes from bytes. For a 4,000,000-byte package with 1,000,000
                    // downloaded, the bar reads 25%.
                    long pkgTotalBytes = record.getPackageInfoLength();
                    long downloadedBytes = SkinManager.getExternalDownloadSize(record.getId());
                    holder.setProgressBytes(downloadedBytes, pkgTotalBytes);
                    holder.progressContainer.setVisibility(View.VISIBLE);
                    holder.applyButton.setVisibility(View.GONE);
                    holder.installContainer.setVisibility(View.GONE);
                    holder.appliedContainer.setVisibility(View.GONE);
                    holder.downloadContainer.setVisibility(View.GONE);
                    holder.usedContainer.setVisibility(View.GONE);
                    this.showCompleteState(holder);
                } else if (downloadStatus != null && downloadStatus.getStatus() == 1) {
                    holder.updateProgress(downloadStatus.getDownloadPercent());
                    holder.progressContainer.setVisibility(View.VISIBLE);
                    holder.applyButton.setVisibility(View.GONE);
                    holder.installContainer.setVisibility(View.GONE);
                    holder.appliedContainer.setVisibility(View.GONE);
                    holder.downloadContainer.setVisibility(View.GONE);
                    holder.usedContainer.setVisibility(View.GONE);
                    this.showActionState(holder);
                } else if (record.hasLocalPath()) {
                    // A local file whose package is not unchanged offers the install container. An
                    // unchanged one shows the applied container when enabledStates marks its
                    // plugin installed. Otherwise it shows the download container, whose click
                    // installs the local apk.
                    if (!record.isPackageUnchanged()) {
                        holder.progressContainer.setVisibility(View.GONE);
                        holder.applyButton.setVisibility(View.GONE);
                        holder.installContainer.setVisibility(View.VISIBLE);
                        holder.appliedContainer.setVisibility(View.GONE);
                        holder.downloadContainer.setVisibility(View.GONE);
                    } else if (MenuSkinFragment.this.enabledStates.get(record.getId()) != null && (Boolean) MenuSkinFragment.this.enabledStates.get(record.getId())) {
                        holder.progressContainer.setVisibility(View.GONE);
                        holder.applyButton.setVisibility(View.GONE);
                        holder.installContainer.setVisibility(View.GONE);
                        holder.appliedContainer.setVisibility(View.VISIBLE);
                        holder.downloadContainer.setVisibility(View.GONE);
                    } else {
                        holder.progressContainer.setVisibility(View.GONE);
                        holder.applyButton.setVisibility(View.GONE);
                        holder.installContainer.setVisibility(View.GONE);
                        holder.appliedContainer.setVisibility(View.GONE);
                        holder.downloadContainer.setVisibility(View.VISIBLE);
                    }

                    holder.usedContainer.setVisibility(View.GONE);
                } else {
                    holder.progressContainer.setVisibility(View.GONE);
                    holder.applyButton.setVisibility(View.VISIBLE);
                    holder.installContainer.setVisibility(View.GONE);
                    holder.appliedContainer.setVisibility(View.GONE);
                    holder.downloadContainer.setVisibility(View.GONE);
                    holder.usedContainer.setVisibility(View.GONE);
                }

                // Listeners are set again on every bind because holders are recycled and each
                // closure must capture this position's record.
                holder.applyButton.setOnClickListener(new ConfirmClickListener(this.context) {
                    @Override
                    public void onConfirmed(View view) {
                        // The rewarded ad is started before the tab tag is set and the download is
                        // requested.
                        AdManager3.getInstance().startRewardedAd(MainApp.getInstance(), true, 7, record.getId());
                        SkinManager.getInstance().setTabExternSkin(record.getId(), "keyboard");
                        SkinManager.getInstance().downloadExternalSkinAsync(record.getId(), false);
                    }

                    @Override
                    public void onBeforeClick(View view) {
                        StatUtil.reportSkinApkDownClick(record.getId(), "keyboard");
                    }
                });
                holder.progressContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Visibility 0 is View.VISIBLE. While the percentage shows, a tap reports
                        // a pause. If the package length is known, the tap also stores the bar's
                        // value through resetDownloadRecord and shows cancel and retry. With a
                        // length of 0, only the report happens.
                        if (holder.percentText.getVisibility() == 0) {
                            StatUtil.reportSkinApkDownPause(record.getId(), "keyboard");
                            if (record.getPackageInfoLength() != 0L) {
                                int currentProgress = holder.progressBar.getProgress();
                                SkinManager.getInstance().resetDownloadRecord(record, currentProgress);
                                SkinAdapter.this.showActionState(holder);
                            }
                        } else if (holder.cancelButton.getVisibility() == 0) {
                            RecordDownloadStatus status = SkinManager.getInstance().getDownloadStatus(record.getId());
                            if (status != null) {
                                holder.updateProgress(status.getDownloadPercent());
                                SkinManager.getInstance().downloadExternalSkinAsync(record.getId(), false);
                                SkinAdapter.this.showCompleteState(holder);
                            }
                        }

                    }
                });
                // Used in the state where a local file exists but its package is not unchanged;
                // confirming requests the external download again.
                holder.installContainer.setOnClickListener(new ConfirmClickListener(this.context) {
                    @Override
                    public void onConfirmed(View view) {
                        SkinManager.getInstance().downloadExternalSkinAsync(record.getId(), false);
                    }

                    @Override
                    public void onBeforeClick(View view) {
                        StatUtil.reportSkinApkOnlineClick(record.getId());
                    }
                });
                holder.downloadContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a local file, the user confirms through showConfirmDialog. With
                        // one, the apk at the path SkinManager derives from the record's md5 is
                        // installed, and the install count for its package is set to 0. The
                        // install tab is set both before and after.
                        if (!record.hasLocalPath()) {
                            showConfirmDialog(context, record);
                        } else {
                            SkinManager.getInstance().setSkinInstallTab(record.getId(), "keyboard");
                            StatUtil.reportSkinApkInstallClick(record.getId(), "keyboard");
                            SkinManager.getInstance().installApk(context, SkinManager.getInstance().getSkinFilePath(record.getMd5()), false);
                            SkinManager.getInstance().setInstallCount(((PackageRecord) record.getDeserialized()).getPackageName(), 0);
                            SkinManager.getInstance().setSkinInstallTab(record.getId(), "keyboard");
                        }

                    }
                });
                holder.appliedContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Applied external rows open the plugin app rather than switching the
                        // keyboard skin here.
                        StatUtil.reportSkinApkActiveClick(record.getId(), "keyboard");
                        openSkinPlugin(record);
                    }
                });
            }

        }

        /**
         * The alternate look: cancel and retry shown, percentage hidden. The progress click reads
         * these visibilities to decide what a tap means.
         */
        private void showActionState(SkinViewHolder holder) {
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.retryButton.setVisibility(View.VISIBLE);
            holder.percentText.setVisibility(View.GONE);
        }

        /**
         * Binds a built-in row with the same priority as bindSkinItem, minus the stored-status
         * step: applied, downloading, local file present, else not downloaded.
         */
        private void bindResourceItem(final SkinViewHolder holder, int position) {
            if (holder != null) {
                holder.infoLayout.setVisibility(View.VISIBLE);
                final SkinPackageRecord resource = (SkinPackageRecord) this.getItem(position);
                if (resource != null) {
                    holder.nameText.setText(resource.getName());
                    holder.badgeImage.setVisibility(View.VISIBLE);
                    if (resource.getDescImgUrl2() != null) {
                        holder.previewImage.setTag(R.id.v, resource.getDescImgUrl2());
                        GlideManager.getInstance().loadImageInto(this.context, resource.getDescImgUrl2(), R.drawable.ao5, holder.previewImage);
                    }

                    // Both sizes are read before the branch but only used while downloading;
                    // setProgressBytes ignores a total of 0.
                    long pkgTotalBytes = resource.getPackageInfoLength();
                    long downloadedBytes = SkinManager.getSkinDownloadSize(resource.getId());
                    if (SkinManager.getInstance().isCurrentNormalSkin(resource)) {
                        holder.usedContainer.setVisibility(View.VISIBLE);
                        holder.progressContainer.setVisibility(View.GONE);
                        holder.applyButton.setVisibility(View.GONE);
                        holder.installContainer.setVisibility(View.GONE);
                        holder.appliedContainer.setVisibility(View.GONE);
                    } else if (SkinManager.isSkinDownloading(resource.getId())) {
                        holder.setProgressBytes(downloadedBytes, pkgTotalBytes);
                        holder.progressContainer.setVisibility(View.VISIBLE);
                        holder.applyButton.setVisibility(View.GONE);
                        holder.usedContainer.setVisibility(View.GONE);
                        holder.installContainer.setVisibility(View.GONE);
                        holder.appliedContainer.setVisibility(View.GONE);
                    } else if (resource.hasLocalPath()) {
                        // A local file that is not unchanged offers install. Otherwise the applied
                        // container is shown, and its click applies the skin.
                        if (!resource.isPackageUnchanged()) {
                            holder.progressContainer.setVisibility(View.GONE);
                            holder.applyButton.setVisibility(View.GONE);
                            holder.installContainer.setVisibility(View.VISIBLE);
                            holder.appliedContainer.setVisibility(View.GONE);
                        } else {
                            holder.progressContainer.setVisibility(View.GONE);
                            holder.applyButton.setVisibility(View.GONE);
                            holder.installContainer.setVisibility(View.GONE);
                            holder.appliedContainer.setVisibility(View.VISIBLE);
                        }

                        holder.usedContainer.setVisibility(View.GONE);
                    } else {
                        holder.progressContainer.setVisibility(View.GONE);
                        holder.applyButton.setVisibility(View.VISIBLE);
                        holder.usedContainer.setVisibility(View.GONE);
                        holder.installContainer.setVisibility(View.GONE);
                        holder.appliedContainer.setVisibility(View.GONE);
                    }

                    // Apply and install both download the skin by id and write the source pref and
                    // click report the same way; apply also starts a rewarded ad first.
                    holder.applyButton.setOnClickListener(new ConfirmClickListener(this.context) {
                        @Override
                        public void onConfirmed(View view) {
                            AdManager3.getInstance().startRewardedAd(MainApp.getInstance(), true, 2, resource.getId());
                            SkinManager.getInstance().downloadNormalSkinById(resource.getId());
                        }

                        @Override
                        public void onBeforeClick(View view) {
                            SharedPrefs.putString("skin_resource", "keyboard");
                            FeatureStats.reportSkinDownloadClick(2, resource.getId(), "keyboard");
                        }
                    });
                    holder.progressContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping progress on a built-in row cancels the download outright;
                            // these rows have no cancel-and-retry step.
                            SkinManager.getInstance().cancelSkinDownload(resource.getId());
                            FeatureStats.reportSkinDownloadCancelClick(2, resource.getId());
                        }
                    });
                    holder.installContainer.setOnClickListener(new ConfirmClickListener(this.context) {
                        @Override
                        public void onConfirmed(View view) {
                            SkinManager.getInstance().downloadNormalSkinById(resource.getId());
                        }

                        @Override
                        public void onBeforeClick(View view) {
                            SharedPrefs.putString("skin_resource", "keyboard");
                            FeatureStats.reportSkinDownloadClick(2, resource.getId(), "keyboard");
                        }
                    });
                    holder.appliedContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Shows the keyboard, reports and applies the skin, then broadcasts
                            // SKIN_CHANGED carrying the record's id. messageHandler goes along,
                            // and a what-0 message to it refreshes the list.
                            SoftInputUtil.showSoftInput();
                            StatUtil.reportSkinEnable(resource.getName());
                            SkinManager.getInstance().applyNormalSkin(resource);
                            ErrorReporter.sendBroadcast(MainApp.getInstance(), MenuSkinFragment.this.messageHandler, SkinPackageRecordBase.putIdExtra(null, resource), "emoji.input.freekeyboard.SKIN_CHANGED");
                        }
                    });
                }
            }

        }

        @Override
        public int getItemCount() {
            // Example: 3 built-in and 2 external records give 5 rows.
            return this.items.size() + this.records.size();
        }

        @Override
        public Object getItem(int position) {
            // Example: with 3 built-in records, position 2 is items.get(2) and position 4 is
            // records.get(1).
            return position < this.items.size() ? this.items.get(position) : this.records.get(position - this.items.size());
        }

        @Override
        public SkinViewHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View view = inflater.inflate(R.layout.bb, parent, false);
            SkinViewHolder holder = new SkinViewHolder(view);
            // "window" is Context.WINDOW_SERVICE. Each card gets half the screen width less three
            // 2dp gaps, with height 1.3 times the width. If dpToPx(2.0F) returns 6 on a 1080-pixel
            // screen, width is (1080 - 18) / 2 = 531 and height is (int) 690.3 = 690.
            int screenWidth = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay().getWidth();
            int width = (screenWidth - ViewUtil.dpToPx(2.0F) * 3) / 2;
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, (int) ((double) width * 1.3D));
            holder.rootView.setLayoutParams(layoutParams);
            return holder;
        }

        /**
         * Only swaps references; refreshSkins follows it with notifyDataSetChanged, and any other
         * caller must do the same.
         */
        public void updateData(List<SkinPackageRecord> items, List<SkinPackageExternalRecord> records) {
            this.items = items;
            this.records = records;
        }

        /**
         * Positions inside getItemCount reset the shared visibilities, then go to the built-in or
         * external binder by position. Any other position shows the empty view and hides the
         * content and more button.
         */
        public void bindViewHolder(SkinViewHolder holder, int position) {
            if (position < this.getItemCount()) {
                holder.infoLayout.setVisibility(View.VISIBLE);
                holder.emptyView.setVisibility(View.GONE);
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.contentContainer.setVisibility(View.VISIBLE);
                if (position < this.items.size()) {
                    bindResourceItem(holder, position);
                } else {
                    bindSkinItem(holder, position);
                }
            } else {
                holder.emptyView.setVisibility(View.VISIBLE);
                holder.contentContainer.setVisibility(View.GONE);
                holder.moreButton.setVisibility(View.GONE);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindViewHolder((SkinViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createHolder(parent, viewType);
        }

        /**
         * Holds every view of one skin card. Each field is found once in the constructor and
         * reused across binds.
         */
        class SkinViewHolder extends ClickableViewHolder {
            private View rootView;
            private ViewGroup skinContainer;
            private ViewGroup contentContainer;
            private LinearLayout infoLayout;
            private ImageView previewImage;
            private TextView nameText;
            private View applyButton;
            private ImageView badgeImage;
            private ViewGroup progressContainer;
            private ProgressBar progressBar;
            private View cancelButton;
            private View retryButton;
            private ImageView statusImage;
            private View moreButton;
            private View emptyView;
            private ViewGroup installContainer;
            private ViewGroup appliedContainer;
            private ViewGroup downloadContainer;
            private ViewGroup usedContainer;
            private TextView titleText;
            private TextView percentText;
            private TextView sizeText;
            private TextView countText;
            private TextView tagText;

            private SkinViewHolder(View itemView) {
                super(itemView);
                this.rootView = itemView;
                this.skinContainer = (ViewGroup) this.rootView.findViewById(R.id.n7);
                this.contentContainer = (ViewGroup) this.rootView.findViewById(R.id.na);
                this.infoLayout = (LinearLayout) this.rootView.findViewById(R.id.n8);
                this.previewImage = (ImageView) this.rootView.findViewById(R.id.l0);
                this.nameText = (TextView) this.rootView.findViewById(R.id.ny);
                this.applyButton = this.rootView.findViewById(R.id.o4);
                this.badgeImage = (ImageView) this.rootView.findViewById(R.id.ou);
                this.progressContainer = (ViewGroup) this.rootView.findViewById(R.id.ox);
                this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.o1);
                this.cancelButton = this.rootView.findViewById(R.id.oy);
                this.retryButton = this.rootView.findViewById(R.id.oz);
                this.statusImage = (ImageView) this.rootView.findViewById(R.id.ow);
                this.moreButton = this.rootView.findViewById(R.id.n9);
                this.emptyView = this.rootView.findViewById(R.id.ov);
                this.installContainer = (ViewGroup) this.rootView.findViewById(R.id.o7);
                this.appliedContainer = (ViewGroup) this.rootView.findViewById(R.id.p4);
                this.downloadContainer = (ViewGroup) this.rootView.findViewById(R.id.p1);
                this.usedContainer = (ViewGroup) this.rootView.findViewById(R.id.p5);
                this.contentContainer = (ViewGroup) this.rootView.findViewById(R.id.na);
                this.titleText = (TextView) this.rootView.findViewById(R.id.p0);
                this.percentText = (TextView) this.rootView.findViewById(R.id.o2);
                this.sizeText = (TextView) this.rootView.findViewById(R.id.p3);
                this.countText = (TextView) this.rootView.findViewById(R.id.p2);
                this.tagText = (TextView) this.rootView.findViewById(R.id.ot);
                // Called only from the constructor, so the content background is set once per
                // holder, not on each bind.
                this.tintBackground(SkinManager.getInstance().getCurrentSkin());
            }

            /**
             * Takes a ready percentage, as stored in a download status, and applies no range
             * check.
             */
            public void updateProgress(int progress) {
                if (this.progressBar != null && this.percentText != null) {
                    this.progressBar.setProgress(progress);
                    this.percentText.setText(progress + "%");
                }

            }

            /**
             * Works in long arithmetic and multiplies before dividing, so small fractions are not
             * truncated to 0. A total of 0 leaves both views unchanged. Example: 512 of 2048 bytes
             * gives 100 * 512 / 2048 = 25, shown as "25%".
             */
            public void setProgressBytes(long downloadedBytes, long totalBytes) {
                if (this.progressBar != null && this.percentText != null && totalBytes != 0L) {
                    int percent = (int) (100L * downloadedBytes / totalBytes);
                    this.progressBar.setProgress(percent);
                    this.percentText.setText(percent + "%");
                }

            }

            /**
             * Paints the content container opaque white (-1 is 0xFFFFFFFF) whatever theme is
             * passed.
             */
            public void tintBackground(SkinPackage skinTheme) {
                this.contentContainer.setBackgroundColor(-1);
            }
        }
    }
}
