/*
 * Shows the keyboard skin gallery as a two-column RecyclerView grid with a photo-skin header,
 * bundled asset skins, downloadable skin records, an optional filler and a footer row. SkinManager
 * holds the data: refreshData pulls its lists into SkinAdapter, which flattens them into position
 * tables and binds each row's download, redeem, apply or installed state. Local broadcasts about
 * downloads, removals and skin changes either patch the one visible row or trigger a refresh.
 * onResume rescans install states on a TaskExecutor and posts the result back through
 * refreshHandler. The header's camera and gallery buttons start a pick, crop and preview chain
 * that onActivityResult drives by request codes 256, 257 and 258.
 */
package net.selvarel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennotix.MainApp;
import com.fennotix.core.skin.imgcrop.CropImageActivity;
import com.fennotix.ui.activity.ImgFontAdjustActivity;

import emoji.input.freekeyboard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SkinFragment extends BaseFragment {

    private static final Logger LOG = LoggerFactory.getLogger("SkinFragment");

    // 上次退出的时候滚动的位置
    private int firstVisiblePosition;
    /**
     * Pixel top of the first visible child. Together with firstVisiblePosition it is rewritten by
     * saveScrollPosition on every scroll-state change.
     */
    private int firstVisibleOffset;
    private boolean initialLoad = true;
    /**
     * Wall-clock time of the latest onResume.
     */
    private long lastResumeTime = 0;
    /**
     * Copied from SkinManager.isBuiltInLoaded() in each onResume.
     */
    private boolean downloading = false;
    /**
     * Pending skin tag taken from SkinManager in each onResume.
     */
    private String currentSkinId = "";
    /**
     * Install-state cache keyed by skin id, fetched from SkinManager when the fragment is
     * constructed. The onResume scan updates it and writes it back with setInstallStatus.
     * initRecyclerView uses its size to decide whether to load data early.
     */
    private Map<String, Boolean> skinStates = SkinManager.getInstance().getInstallStatus();
    final TaskExecutor executor = new TaskExecutor("SkinFragment", 0, 1);
    private RecyclerView recyclerView;
    private SkinAdapter adapter;
    /**
     * URI of the image being processed: the gallery result, the camera result or the camera temp
     * file. startCrop receives it, and the preview activity later gets it as its data.
     */
    private Uri pickedUri;
    /**
     * Set to 0 after the camera button and 1 after the gallery button, in SkinAdapter.onClick; it
     * defaults to 0 before any click. It decides where a cancelled crop returns to and is passed
     * to the preview as the type extra.
     */
    private int pickType;
    /**
     * Camera output target. It is named once in onCreate, so every capture made by this fragment
     * instance writes to the same path.
     */
    private File cameraTempFile;
    /**
     * Replaced by each startCrop call. The 257 result reads it to tell the preview where the
     * cropped image was written.
     */
    private File cropOutputFile = null;
    /**
     * Receives the scan result from onResume. The no-argument Handler constructor binds it to the
     * looper of the thread that constructs the fragment, so refreshData runs there rather than on
     * the executor thread.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Does a full refresh when the scan found an install-state change, or when SkinManager
            // reports the red dot shown or the built-in skins loaded. Otherwise the
            // refreshData(true) already done in onResume stands.
            if (msg.getData().getBoolean("need_refresh", false) || SkinManager.getInstance().isRedDotShown() || SkinManager.getInstance().isBuiltInLoaded()) {
                refreshData(true);
            }
        }
    };
    /**
     * Main-looper handler passed to ErrorReporter.broadcast when a normal skin is applied.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each action is tested by its own if rather than else-if; an intent carries one action, so at
     * most one branch runs. Row-level download actions patch the visible holder in place, while
     * update, remove and change actions rebuild the adapter data through refreshData(false).
     */
    private BroadcastReceiver skinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("emoji.input.freekeyboard.SKIN_UPDATE")) {
                refreshData(false);
            }
            if ("emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_START".equals(action)) {
                // 开始下载
                String id = SkinPackageRecordBase.getIdFromIntent(intent);
                // Only a row that is on screen changes. If the skin is scrolled off, its next bind
                // reads the download state from SkinManager instead.
                SkinFragment.this.showDownloadStart(id, 0);
            }
            if ("emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_PROGRESS".equals(action)) {
                String id = SkinPackageRecordBase.getIdFromIntent(intent);
                long len = SkinPackageRecordBase.getLengthFromIntent(intent);
                long progress = SkinPackageRecordBase.getProgressFromIntent(intent);
                // len is the package size and progress the amount received so far; the holder
                // turns them into a percent.
                SkinFragment.this.updateDownloadProgress(id, len, progress, 0);
            }
            if ("emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_FAILED".equals(action)) {
                boolean isCancel = SkinPackageRecordBase.isCancelledFromIntent(intent);
                String errorMessage = SkinPackageRecordBase.getMsgFromIntent(intent);
                // The cancel flag lets a cancellation pass without a message, while a real failure
                // shows errorMessage as a toast.
                SkinFragment.this.showDownloadFailed(SkinPackageRecordBase.getIdFromIntent(intent), isCancel, errorMessage, 0);
            }
            if ("emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_SUCCESS".equals(action)) {
                String id = SkinPackageRecordBase.getIdFromIntent(intent);
                long currentTimeMillis = System.currentTimeMillis();
                // These three prefs values describe a previously recorded download. The new-skin
                // stat is reported only when this id matches the stored one.
                long downloadSuccessTime = SharedPrefs.getLong2("download_skin_success");
                String downloadSkinId = SharedPrefs.getString2("download_skin_id");
                String packageName = SharedPrefs.getString2("download_skin_packagename");
                LOG.debug("packageName :    ---" + packageName);
                // 5 * 60 * 1000 is 300000 ms, so the success counts only within five minutes of
                // the stored time. For example, a stored time t with success at t + 240000
                // reports, but success at t + 360000 does not.
                if (id.equals(downloadSkinId) && currentTimeMillis - downloadSuccessTime <= 5 * 60 * 1000) {
                    StatUtil.FeatureStats.reportNewSkinDownloaded(packageName);
                }
                // Hides the progress on the visible row first. refreshData(false) then rebinds
                // every row so the finished skin shows its new state.
                SkinFragment.this.hideDownloadProgress(SkinPackageRecordBase.getIdFromIntent(intent), 0);
                SkinFragment.this.refreshData(false);
            }
            if ("emoji.input.freekeyboard.SKIN_REMOVED".equals(action)) {
                SkinFragment.this.refreshData(false);
            }
            if ("emoji.input.freekeyboard.SKIN_CHANGED".equals(action)) {
                // This action also arrives after this adapter's own apply click on a normal skin,
                // which sends SKIN_CHANGED.
                SkinFragment.this.refreshData(false);
            }
        }
    };

    /**
     * Stores bundle as the new fragment's arguments.
     */
    public static SkinFragment newInstance(Bundle bundle) {
        SkinFragment fragment = new SkinFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any capture, because both the header camera button and the
        // cancelled-crop path hand this file to the camera as EXTRA_OUTPUT.
        cameraTempFile = new File("/sdcard/", "tmp_pic_" + System.currentTimeMillis() + ".jpg");
        IntentFilter filter = new IntentFilter();
        filter.addAction("emoji.input.freekeyboard.SKIN_UPDATE");
        filter.addAction("emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_START");
        filter.addAction("emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_PROGRESS");
        filter.addAction("emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_FAILED");
        filter.addAction("emoji.input.freekeyboard.ACTION_SKIN_DOWNLOAD_SUCCESS");
        filter.addAction("emoji.input.freekeyboard.SKIN_REMOVED");
        filter.addAction("emoji.input.freekeyboard.SKIN_CHANGED");
        // Registered in onCreate and removed in onDestroy, so events are delivered for the whole
        // fragment lifetime, not only while it is resumed.
        AndroidUtils.registerLocalReceiverSafely(getActivity(), skinReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the RecyclerView when the view is recreated, so its adapter, layout manager and
        // scroll listener survive. initRecyclerView runs only on the first inflate.
        if (recyclerView != null) {
            return recyclerView;
        }
        recyclerView = (RecyclerView) inflater.inflate(R.layout.cm, container, false);
        initRecyclerView();
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        AndroidUtils.unregisterLocalReceiverSafely(getActivity(), skinReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        LOG.debug("onPause()");
        // onPause writes true and onResume writes false under the same SkinManager keys, so the
        // stored flag is false only between onResume and onPause.
        SharedPrefs.putBooleanIn(SkinManager.getInstance().notificationSkinKey, SkinManager.getInstance().notificationKey, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.debug("onResume");
        lastResumeTime = System.currentTimeMillis();
        downloading = SkinManager.getInstance().isBuiltInLoaded();
        currentSkinId = SkinManager.getInstance().getPendingSkinTag();
        SharedPrefs.putBooleanIn(SkinManager.getInstance().notificationSkinKey, SkinManager.getInstance().notificationKey, false);
        // The install-state scan calls hasInstalledPackage for each external skin, so it
        // runs on the executor instead of the main thread.
        executor.execute2(new Runnable() {
            @Override
            public void run() {
                List<SkinPackageExternalRecord> skinRecords = SkinManager.getInstance().getExternalSkins();
                // 更新状态缓存
                boolean needRefresh = false;
                // The "-1" entry is reset to false and the map is saved before the loop, so
                // SkinManager holds the map even when there are no external skins.
                skinStates.put("-1", false);
                SkinManager.getInstance().setInstallStatus(skinStates);
                for (SkinPackageExternalRecord skinRecord : skinRecords) {
                    // 判断是否已安装
                    final boolean installed = SkinManager.getInstance().hasInstalledPackage(skinRecord.getDeserialized().getPackageName());
                    // A missing entry counts as a change. For example, id "a" absent with
                    // installed true stores true and sets needRefresh; a later scan with the same
                    // result leaves both untouched.
                    if (skinStates.get(skinRecord.getId()) == null || !skinStates.get(skinRecord.getId()).equals(installed)) {
                        if (!needRefresh) {
                            // 应用安装状态变化
                            needRefresh = true;
                        }
                        skinStates.put(skinRecord.getId(), installed);
                        // The map is written back on each change rather than once after the loop.
                        SkinManager.getInstance().setInstallStatus(skinStates);
                    }
                }
                // obtainMessage targets refreshHandler, so sendToTarget hands the bundle over to
                // that handler's thread.
                Message msg = refreshHandler.obtainMessage(0);
                Bundle bundle = new Bundle();
                bundle.putBoolean("need_refresh", needRefresh);
                // Compares the count of external skins kept by filterInstalledExternal with the
                // stored count. For example, 3 now versus 2 stored sets need_show_red and stores
                // 3. A count of 0 never changes the stored value.
                int currentSkinNum = SkinManager.getInstance().filterInstalledExternal(skinRecords).size();
                int activeSkinNum = SkinManager.getInstance().getActiveSkinNum();
                if (currentSkinNum > 0 && currentSkinNum != activeSkinNum) {
                    bundle.putBoolean("need_show_red", true);
                    SkinManager.getInstance().setActiveSkinNum(currentSkinNum);
                }
                msg.setData(bundle);
                msg.sendToTarget();
            }
        });
        // Builds a fresh adapter right away from SkinManager's current lists. The background scan
        // may trigger a second full refresh when its message arrives.
        refreshData(true);
    }

    /**
     * Works for the grid because GridLayoutManager extends LinearLayoutManager. Child 0 is the
     * topmost attached view, and its top is negative when it is partly scrolled out. With no
     * children, nothing is written.
     */
    private void saveScrollPosition() {
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        View topView = lm.getChildAt(0);
        if (topView != null) {
            firstVisibleOffset = topView.getTop();
            firstVisiblePosition = lm.getPosition(topView);
        }
    }

    private void hideDownloadProgress(String id, int viewType) {
        // The lookup returns null when the row is not attached, and then nothing changes here.
        RecyclerView.ViewHolder holder = ViewUtil.findViewHolderByIdAndType(recyclerView, adapter, id, viewType);
        if (holder != null) {
            // The cast expects the found holder to be a skin item, the only holder type that has
            // these containers.
            SkinAdapter.SkinItemHolder skinViewHolder = (SkinAdapter.SkinItemHolder) holder;
            skinViewHolder.downloadingContainer.setVisibility(View.GONE);
        }
    }

    private void showDownloadStart(String id, int viewType) {
        RecyclerView.ViewHolder holder = ViewUtil.findViewHolderByIdAndType(recyclerView, adapter, id, viewType);
        if (holder != null) {
            SkinAdapter.SkinItemHolder skinViewHolder = (SkinAdapter.SkinItemHolder) holder;
            skinViewHolder.downloadButton.setVisibility(View.GONE);
            // Switches the row from the download button to progress, then resets it:
            // setProgress(0, 1) gives 0 * 100 / 1 = 0%.
            skinViewHolder.downloadingContainer.setVisibility(View.VISIBLE);
            adapter.bindProgressState(skinViewHolder);
            skinViewHolder.setProgress(0, 1);
        }
    }

    private void updateDownloadProgress(String id, long len, long progress, int viewType) {
        RecyclerView.ViewHolder holder = ViewUtil.findViewHolderByIdAndType(recyclerView, adapter, id, viewType);
        if (holder != null) {
            SkinAdapter.SkinItemHolder skinViewHolder = (SkinAdapter.SkinItemHolder) holder;
            // For example, progress 512 of len 2048 shows 25%. setProgress ignores a zero len.
            skinViewHolder.setProgress(progress, len);
        }
    }

    private void showDownloadFailed(String id, boolean isCancel, String errorMessage, int viewType) {
        RecyclerView.ViewHolder holder = ViewUtil.findViewHolderByIdAndType(recyclerView, adapter, id, viewType);
        if (holder != null) {
            SkinAdapter.SkinItemHolder skinViewHolder = (SkinAdapter.SkinItemHolder) holder;
            // Brings the download button back so the download can be started again.
            skinViewHolder.downloadButton.setVisibility(View.VISIBLE);
            skinViewHolder.downloadingContainer.setVisibility(View.GONE);
            if (!isCancel) {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Both paths read fresh lists from SkinManager. On the first call, or with fullRefresh, it
     * builds a new SkinAdapter and sets it, which discards every bound holder. Otherwise the
     * existing adapter rebuilds its tables and notifyDataSetChanged rebinds every row. Both paths
     * use recyclerView, so the view must exist.
     */
    private void refreshData(boolean fullRefresh) {
        LOG.debug("refreshData");
        List<SkinPackageRecord> skinRecordList = SkinManager.getInstance().getNormalSkinsCopy();
        // The ArrayList constructor copies the packages into a list the adapter gets as its own.
        List<SkinEntry> skinPkgList = new ArrayList<SkinEntry>(SkinManager.getInstance().getSkinPackages());
        LOG.debug("skin record size : " + skinRecordList.size());
        if (this.adapter == null || fullRefresh) {
            this.adapter = new SkinAdapter(getActivity(), skinRecordList, skinPkgList);
            // Called on both paths. The new GridLayoutManager replaces the one from
            // initRecyclerView, and its span lookup reads the adapter field at lookup time, so it
            // follows whichever adapter is current.
            this.setupGridLayout();
            recyclerView.setAdapter(this.adapter);
        } else {
            this.adapter.updateData(skinRecordList, skinPkgList);
            this.setupGridLayout();
            this.adapter.notifyDataSetChanged();
        }
    }

    private void setupGridLayout() {
        // Two columns, where full-width rows take both spans so skins pair up between them. With 3
        // assets and 2 records the rows are: the header, positions 1-2, positions 3-4, position 5
        // with the filler at 6, then the footer at 7.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this.recyclerView.getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                int spanSize = 1;
                // banner, empty, footer, header and text rows take the full width
                switch (adapter.getItemViewType(pos)) {
                    case 0:
                    case 2:
                    case 3:
                    case 6:
                    case 7:
                        spanSize = 2;
                        break;
                }
                return spanSize;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void pickImageFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 256);
        } catch (Exception e) {
            ErrorReporter.printStackTraceSafe(e);
            try {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setType("image/*");
                // setAction replaces the ACTION_PICK given to the constructor, so the fallback is
                // a GET_CONTENT intent.
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(galleryIntent, 256);
            } catch (Exception e1) {
                ErrorReporter.printStackTraceSafe(e1);
            }
        }
    }

    protected void initRecyclerView() {
        // Plain two-column grid used until refreshData installs the one with the span lookup.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.recyclerView.getContext(), 2));
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide loads are paused only while a fling settles and resumed once the list is
                // idle or being dragged, so fast flings do not start loads for rows that fly past.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        GlideManager.getInstance().resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        GlideManager.getInstance().pauseRequests();
                        break;
                }
                // Runs on every state change, so the saved position follows the latest idle, drag
                // or settle.
                saveScrollPosition();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 强制关闭键盘
                SoftInputUtil.hideSoftInput();
            }
        });
        // Loads early only if SkinManager already has cached install states; otherwise the first
        // data arrives with onResume's refreshData(true).
        if (skinStates.size() > 0) {
            refreshData(false);
        }
    }

    /**
     * Sends uri to CropImageActivity with a box as wide as the screen and as tall as
     * DeviceProfile's crop height. For example, 1080 px wide and 720 high give aspectX 1.5,
     * aspectY 1, outputX 1080 and outputY 720. The result goes to a new millis-named jpg in the
     * private skins directory, kept in cropOutputFile for the 257 result. A null uri returns
     * before anything starts.
     */
    public void startCrop(Uri uri) {
        if (uri == null) return;
        Intent intent = new Intent(MainApp.getInstance(), CropImageActivity.class);
        intent.setData(uri);
        Bundle extras = new Bundle();
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        float keyboardHeight = DeviceProfile.getInstance().getCropHeight();
        // The whole ratio goes into aspectX, with aspectY fixed at 1.
        extras.putFloat("aspectX", screenWidth / keyboardHeight);
        extras.putFloat("aspectY", 1);
        extras.putInt("outputX", (int) screenWidth);
        extras.putInt("outputY", (int) keyboardHeight);
        extras.putBoolean("scale", true);
        extras.putBoolean("scaleUpIfNeeded", true);
        // getDir creates the private directory when it is missing. The next line replaces the
        // directory with a file inside it.
        cropOutputFile = MainApp.getInstance().getDir("skins", Context.MODE_PRIVATE);
        cropOutputFile = new File(cropOutputFile.getAbsolutePath(), System.currentTimeMillis() + ".jpg");
        extras.putParcelable("output", Uri.fromFile(cropOutputFile));
        intent.putExtras(extras);
        startActivityForResult(intent, 257);
    }

    /**
     * Handles three chained requests. 256 is the gallery pick and 258 the camera capture; both
     * feed startCrop, whose result arrives as 257 and opens ImgFontAdjustActivity. A cancelled
     * crop starts the source again according to pickType. Other codes go straight to super.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        switch (requestCode) {
            case 256: //pick image from gallery
                // A cancelled gallery pick or an empty result does nothing further.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    pickedUri = intent.getData();
                    if (pickedUri != null) {
                        startCrop(pickedUri);
                    } else {
                        // This return also skips the super call at the end of the method.
                        return;
                    }
                }
                break;
            case 257:
                // Requires a non-null result intent, even though the image itself is then read
                // from cropOutputFile.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    if (cropOutputFile != null) {
                        Intent previewIntent = new Intent(MainApp.getInstance(), ImgFontAdjustActivity.class);
                        // The preview gets the source uri as data and the cropped file path as a
                        // separate extra.
                        previewIntent.setData(pickedUri);
                        previewIntent.putExtra("filePath", cropOutputFile.getPath());
                        previewIntent.putExtra("type", pickType);
                        startActivity(previewIntent);
                    }
                } else {
                    // cropping was cancelled: go back to the source the image came from
                    if (pickType == 0) {
                        // Same camera intent as the header button, writing again to
                        // cameraTempFile.
                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraTempFile));
                        startActivityForResult(captureIntent, 258);
                    } else {
                        pickImageFromGallery();
                    }
                }
                break;
            case 258:
                // A cancelled capture ends the chain without reopening anything.
                if (resultCode == Activity.RESULT_OK) {
                    // Uses the image uri when the camera app returns one in the result. Otherwise
                    // it crops the temp file that was passed as EXTRA_OUTPUT.
                    if (intent != null && intent.getData() != null) {
                        pickedUri = intent.getData();
                        startCrop(pickedUri);

                    } else {
                        pickedUri = Uri.fromFile(cameraTempFile);
                        //crop
                        startCrop(pickedUri);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Flattens the asset and record lists into positions through viewTypes and
     * positionToDataIndex, which setAdapterData rebuilds on every data change. It is also the
     * click listener for the header's camera and gallery buttons. As an inner class it uses the
     * fragment's fields and startActivityForResult.
     */
    class SkinAdapter extends RecyclerAdapter implements View.OnClickListener {

        private List<SkinPackageRecord> skinRecords;
        private List<SkinEntry> assetSkins;
        /**
         * Maps position to view type; filled only when hasItems is true.
         */
        private SparseIntArray viewTypes;
        /**
         * Maps position to an index in assetSkins or skinRecords, chosen by the view type; -1 for
         * the header, filler and footer.
         */
        private SparseIntArray positionToDataIndex;
        /**
         * Row count when hasItems is true. It is not reset when the lists are empty, because
         * getItemCount then returns 1.
         */
        private int itemCount;
        /**
         * False when both lists are null or empty; the adapter then shows a single type 2 row.
         */
        boolean hasItems;
        /**
         * Falls back to the application instance when getActivity() returned null. It is used to
         * inflate rows and to build the confirm listeners.
         */
        private Context context;

        public SkinAdapter(Context context, List<SkinPackageRecord> skinRecordList, List<SkinEntry> skinPkgList) {
            this.context = context;
            if (this.context == null) {
                this.context = MainApp.getInstance();
            }
            setAdapterData(skinRecordList, skinPkgList);
        }

        /**
         * Rebuilds the position tables from scratch. The photo-skin header (type 6) comes first,
         * then asset skins as type 9 (positions 1..a, data index i), then normal skin records as
         * type 4 (positions a+1..a+s, data index i - a). An odd skin count gets a type -1 filler,
         * and a type 3 footer always closes the list. For example, 3 assets and 2 records give
         * the header at 0, positions 1-3 as type 9, 4-5 as type 4, 6 as the filler and 7 as the
         * footer, so itemCount is 8. With 2 and 2 there is no filler: the footer sits at 5.
         */
        private void setAdapterData(List<SkinPackageRecord> skinRecordList, List<SkinEntry> skinPkgList) {
            int dataIndex = 0;
            // getItem and the bind methods read these two fields later. The checks below treat a
            // null list as empty.
            this.assetSkins = CollectionUtils.copyOf(skinPkgList);
            this.skinRecords = CollectionUtils.copyOf(skinRecordList);
            viewTypes = new SparseIntArray();
            positionToDataIndex = new SparseIntArray();
            if (skinRecords != null && skinRecords.size() > 0) {
                hasItems = true;
            } else if (assetSkins != null && assetSkins.size() > 0) {
                hasItems = true;
            } else {
                hasItems = false;
            }
            if (hasItems) {
                int assetSkinSize = assetSkins == null ? 0 : assetSkins.size(); // 本地皮肤
                int skinSize = skinRecords == null ? 0 : skinRecords.size();
                // Records start right after the assets. For example, with 3 assets and 2 records,
                // i runs over 3 and 4, giving positions 4 and 5 with data indexes 0 and 1.
                int normalSkinEndIndex = assetSkinSize;
                int normalSkinSize = normalSkinEndIndex + skinSize;
                // The header at position 0 is added only when there is at least one skin.
                viewTypes.put(0, 6);
                positionToDataIndex.put(0, -1);
                for (int i = 0; i < assetSkinSize; i++) {
                    dataIndex = i + 1;
                    viewTypes.put(dataIndex, 9);
                    positionToDataIndex.put(dataIndex, i);
                }
                for (int i = normalSkinEndIndex; i < normalSkinSize; i++) {
                    LOG.debug("normal : index : " + i);
                    dataIndex = i + 1;
                    viewTypes.put(dataIndex, 4);
                    positionToDataIndex.put(dataIndex, i - assetSkinSize);
                }
                // One more than the skin count, to account for the header.
                itemCount = normalSkinSize + 1;
                // pad to an even skin count so the footer starts a new row
                if ((normalSkinSize % 2) != 0) {
                    viewTypes.put(itemCount, -1);
                    positionToDataIndex.put(itemCount, -1);
                    itemCount++;
                }
                // The footer always takes the last position, which is itemCount - 1 after the
                // increment below.
                viewTypes.put(itemCount, 3);
                positionToDataIndex.put(itemCount, -1);
                itemCount++;
                LOG.debug("setAdapterData : dataSize : " + itemCount + ", skinSize : " + skinSize + ", normalSkin : " + skinSize);
            }
        }

        /**
         * Makes one state area visible: installed for the current skin, progress while SkinManager
         * reports a download, redeem for a paid skin without a local file, apply for a paid skin
         * with one, and the download button for any other free skin. Listeners are set again on
         * every bind because holders are recycled, and each closure must capture this row's
         * record.
         */
        private void bindNormalSkin(RecyclerAdapter.ClickableViewHolder holder, final Object normalSkin) {
            LOG.debug("nornalSkinShow");
            // Does nothing unless the holder is a skin item and the data is a SkinPackageRecord.
            if (holder != null && (holder instanceof SkinItemHolder) && normalSkin instanceof SkinPackageRecord) {
                final SkinPackageRecord skinRecord = (SkinPackageRecord) normalSkin;
                LOG.debug("skinRecord : " + skinRecord.getId() + ", url : " + skinRecord.getDescImgUrl());
                SkinItemHolder skinViewHolder = (SkinItemHolder) holder;
                skinViewHolder.itemLayout.setVisibility(View.VISIBLE);
                if (skinRecord.getDescImgUrl() != null) {
                    skinViewHolder.previewImage.setTag(R.id.v, skinRecord.getDescImgUrl());
                    GlideManager.getInstance().loadImage(MainApp.getInstance(), skinRecord.getDescImgUrl(), skinViewHolder.previewImage);
                }
                long packageTotalLength = skinRecord.getPackageInfoLength();
                // Read from SkinManager rather than from the last broadcast, so a row that scrolls
                // back in during a download shows the current percent.
                long currentDownloadSize = SkinManager.getSkinDownloadSize(skinRecord.getId());
                if (SkinManager.getInstance().isCurrentNormalSkin(skinRecord)) {
                    skinViewHolder.installedContainer.setVisibility(View.VISIBLE);
                    skinViewHolder.downloadingContainer.setVisibility(View.GONE);
                    skinViewHolder.downloadButton.setVisibility(View.GONE);
                    skinViewHolder.redeemContainer.setVisibility(View.GONE);
                    skinViewHolder.applyContainer.setVisibility(View.GONE);
                } else {
                    if (!SkinManager.isSkinDownloading(skinRecord.getId())) {
                        // a paid skin is unlocked once redeemed, i.e. its package is on the device
                        if (skinRecord.getPrice() > 0) {
                            if (!skinRecord.hasLocalFile()) {
                                skinViewHolder.downloadingContainer.setVisibility(View.GONE);
                                skinViewHolder.downloadButton.setVisibility(View.GONE);
                                skinViewHolder.redeemContainer.setVisibility(View.VISIBLE);
                                skinViewHolder.applyContainer.setVisibility(View.GONE);
                            } else {
                                skinViewHolder.downloadingContainer.setVisibility(View.GONE);
                                skinViewHolder.downloadButton.setVisibility(View.GONE);
                                skinViewHolder.redeemContainer.setVisibility(View.GONE);
                                skinViewHolder.applyContainer.setVisibility(View.VISIBLE);
                            }
                            skinViewHolder.installedContainer.setVisibility(View.GONE);
                        } else {
                            skinViewHolder.downloadingContainer.setVisibility(View.GONE);
                            skinViewHolder.downloadButton.setVisibility(View.VISIBLE);
                            skinViewHolder.installedContainer.setVisibility(View.GONE);
                            skinViewHolder.redeemContainer.setVisibility(View.GONE);
                            skinViewHolder.applyContainer.setVisibility(View.GONE);
                        }
                    } else {
                        // For example, 3 MB of a 6 MB package shows 50%.
                        skinViewHolder.setProgress(currentDownloadSize, packageTotalLength);
                        skinViewHolder.downloadingContainer.setVisibility(View.VISIBLE);
                        skinViewHolder.downloadButton.setVisibility(View.GONE);
                        skinViewHolder.installedContainer.setVisibility(View.GONE);
                        skinViewHolder.redeemContainer.setVisibility(View.GONE);
                        skinViewHolder.applyContainer.setVisibility(View.GONE);
                    }
                }
                // Download and redeem start the same download. onBeforeClick records "app" as the
                // skin source and reports the click.
                skinViewHolder.downloadButton.setOnClickListener(new ConfirmClickListener(context) {

                    @Override
                    public void onConfirmed(View v) {
                        SkinManager.getInstance().downloadNormalSkinById(skinRecord.getId());
                    }

                    @Override
                    public void onBeforeClick(View v) {
                        SharedPrefs.putString(SkinManager.getInstance().skinResourceKey, "app");
                        StatUtil.FeatureStats.reportSkinDownloadClick(2, skinRecord.getId(), "app");
                    }
                });
                // Tapping the progress area cancels the download. The row changes back only when a
                // later broadcast or rebind shows the new state.
                skinViewHolder.downloadingContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SkinManager.getInstance().cancelSkinDownload(skinRecord.getId());
                        StatUtil.FeatureStats.reportSkinDownloadCancelClick(2, skinRecord.getId());
                    }
                });
                skinViewHolder.redeemContainer.setOnClickListener(new ConfirmClickListener(context) {
                    @Override
                    public void onConfirmed(View v) {
                        SkinManager.getInstance().downloadNormalSkinById(skinRecord.getId());
                    }

                    @Override
                    public void onBeforeClick(View v) {
                        SharedPrefs.putString(SkinManager.getInstance().skinResourceKey, "app");
                        StatUtil.FeatureStats.reportSkinDownloadClick(2, skinRecord.getId(), "app");
                    }
                });
                skinViewHolder.applyContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The apply steps run in this order: show the keyboard, report, switch the
                        // skin in SkinManager, rebind all rows so the installed marker moves, then
                        // send SKIN_CHANGED with the record id through mainHandler.
                        SoftInputUtil.showSoftInput();
                        StatUtil.reportSkinEnable(skinRecord.getName());
                        SkinManager.getInstance().applyNormalSkin(skinRecord);
                        notifyDataSetChanged();
                        ErrorReporter.broadcast(MainApp.getInstance(), mainHandler, SkinPackageRecordBase.putIdExtra(null, skinRecord), "emoji.input.freekeyboard.SKIN_CHANGED");
                    }
                });
            }
        }

        /**
         * Bundled skins need no download, so a row shows either installed, for the current
         * package, or apply. Each entry is cast to SkinBundle for SkinManager, so every asset
         * entry must be one or the cast throws.
         */
        private void bindAssetSkin(RecyclerAdapter.ClickableViewHolder holder, final Object obj) {
            LOG.debug("assetSkinShow");
            if (holder != null && (holder instanceof SkinItemHolder) && obj instanceof SkinEntry) {
                final SkinEntry assetSkin = (SkinEntry) obj;
                LOG.debug("skinBean: " + assetSkin.getPath() + ", url : " + assetSkin.getBaseName());
                SkinItemHolder skinViewHolder = (SkinItemHolder) holder;
                skinViewHolder.itemLayout.setVisibility(View.VISIBLE);
                if (assetSkin.getBaseName() != null) {
                    // The base name is the source Glide loads as the preview.
                    GlideManager.getInstance().loadImage(MainApp.getInstance(), assetSkin.getBaseName(), skinViewHolder.previewImage);
                }
                if (SkinManager.getInstance().isCurrentSkinPackage((SkinBundle) assetSkin)) {
                    skinViewHolder.installedContainer.setVisibility(View.VISIBLE);
                    skinViewHolder.downloadingContainer.setVisibility(View.GONE);
                    skinViewHolder.downloadButton.setVisibility(View.GONE);
                    skinViewHolder.redeemContainer.setVisibility(View.GONE);
                    skinViewHolder.applyContainer.setVisibility(View.GONE);
                } else {
                    skinViewHolder.downloadingContainer.setVisibility(View.GONE);
                    skinViewHolder.downloadButton.setVisibility(View.GONE);
                    skinViewHolder.installedContainer.setVisibility(View.GONE);
                    skinViewHolder.redeemContainer.setVisibility(View.GONE);
                    skinViewHolder.applyContainer.setVisibility(View.VISIBLE);
                }
                skinViewHolder.applyContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoftInputUtil.showSoftInput();
                        StatUtil.reportSkinEnable(assetSkin.getName());
                        // Only this adapter is rebound after applying; no broadcast is sent from
                        // here.
                        SkinManager.getInstance().applySkinPackage((SkinBundle) assetSkin);
                        notifyDataSetChanged();
                    }
                });
            }
        }

        /**
         * Called from showDownloadStart. It hides the in-row downloading and cancel buttons so the
         * percent text is the only progress label.
         */
        private void bindProgressState(SkinItemHolder skinViewHolder) {
            skinViewHolder.downloadingButton.setVisibility(View.GONE);
            skinViewHolder.cancelButton.setVisibility(View.GONE);
            skinViewHolder.progressText.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            // Returns one row even when empty, so the empty view appears.
            return hasItems ? itemCount : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // SparseIntArray.get returns 0 for a position it does not hold, so callers must stay
            // below getItemCount.
            return hasItems ? viewTypes.get(position) : 2;
        }

        @Override
        public Object getItem(int position) {
            // Only skin rows carry data: type 4 reads skinRecords and type 9 reads assetSkins at
            // the stored index. Every other row, and every row while the lists are empty, yields
            // null. For example, with 3 assets and 2 records, position 5 is type 4 with index 1,
            // giving skinRecords.get(1).
            Object obj = null;
            if (hasItems) {
                int dataPosition = positionToDataIndex.get(position);
                int dataType = getItemViewType(position);
                LOG.debug("getItem position : " + position + ", dataPosition : " + dataPosition + ", dataType : " + dataType);
                switch (dataType) {
                    case 4:
                        obj = skinRecords.get(dataPosition);
                        break;
                    case 9:
                        obj = assetSkins.get(dataPosition);
                        break;
                }
            }
            return obj;
        }

        @Override
        public SkinViewHolder createHolder(ViewGroup parent, int viewType) {
            LOG.debug("onCreateViewHolder viewType : " + viewType);
            SkinViewHolder holder;
            switch (viewType) {
                case -1:
                    View fillerView = LayoutInflater.from(context).inflate(R.layout.g6, null);
                    holder = new EmptyHolder(fillerView);
                    break;
                case 0:
                    ViewGroup bannerLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.f7, null);
                    holder = new SmallBannerHolder(bannerLayout);
                    break;
                case 2:
                    View emptyView = LayoutInflater.from(context).inflate(R.layout.g6, null);
                    holder = new EmptyHolder(emptyView);
                    break;
                case 3:
                    ViewGroup footerLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.f7, null);
                    BannerHolder footerHolder = new BannerHolder(footerLayout);
                    holder = footerHolder;
                    // The footer's banner ad is requested once, when the holder is created, not on
                    // each bind.
                    AdManager3.getInstance().showSkinBannerAd(footerHolder.bannerLayout, new AdManager3.AdCallback() {
                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onLoaded(String placement) {
                        }
                    });
                    break;
                case 5:
                    ViewGroup bannerADLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.f7, null);
                    holder = new FeedHolder(bannerADLayout);
                    break;
                case 6:
                    ViewGroup headerLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ho, null);
                    // Both header buttons go to this adapter's onClick, which tells them apart by
                    // view id.
                    headerLayout.findViewById(R.id.kh).setOnClickListener(this);
                    headerLayout.findViewById(R.id.kg).setOnClickListener(this);
                    holder = new BannerHolder(headerLayout);
                    break;
                case 7:
                    ViewGroup textLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.eg, null);
                    holder = new TextHolder(textLayout);
                    break;
                case 8:
                    ViewGroup adLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ef, null);
                    holder = new TextHolder(adLayout);
                    break;
                case 4:
                    View normalView = LayoutInflater.from(context).inflate(R.layout.b1, null);
                    SkinItemHolder skinItemHolder = new SkinItemHolder(normalView);
                    holder = skinItemHolder;
                    // Skin item fields are filled here, not in the holder's constructor.
                    // bindNormalSkin, bindAssetSkin and the fragment's progress methods all depend
                    // on them.
                    skinItemHolder.itemLayout = ((LinearLayout) normalView.findViewById(R.id.n8));
                    skinItemHolder.previewImage = ((ImageView) normalView.findViewById(R.id.l0));
                    skinItemHolder.downloadButton = normalView.findViewById(R.id.o4);
                    skinItemHolder.downloadingContainer = (ViewGroup) normalView.findViewById(R.id.ox);
                    skinItemHolder.progressBar = (ProgressBar) normalView.findViewById(R.id.o1);
                    skinItemHolder.progressText = (TextView) normalView.findViewById(R.id.o2);
                    skinItemHolder.redeemContainer = (ViewGroup) normalView.findViewById(R.id.o7);
                    skinItemHolder.applyContainer = (ViewGroup) normalView.findViewById(R.id.p4);
                    skinItemHolder.openContainer = (ViewGroup) normalView.findViewById(R.id.p1);
                    skinItemHolder.installedContainer = (ViewGroup) normalView.findViewById(R.id.p5);
                    skinItemHolder.downloadingButton = normalView.findViewById(R.id.oy);
                    skinItemHolder.cancelButton = normalView.findViewById(R.id.oz);
                    skinItemHolder.badgeContainer = (ViewGroup) normalView.findViewById(R.id.n7);
                    break;
                case 9:
                    View assetView = LayoutInflater.from(context).inflate(R.layout.b1, null);
                    SkinItemHolder skinAssetItemHolder = new SkinItemHolder(assetView);
                    holder = skinAssetItemHolder;
                    skinAssetItemHolder.itemLayout = ((LinearLayout) assetView.findViewById(R.id.n8));
                    skinAssetItemHolder.previewImage = ((ImageView) assetView.findViewById(R.id.l0));
                    skinAssetItemHolder.downloadButton = assetView.findViewById(R.id.o4);
                    skinAssetItemHolder.downloadingContainer = (ViewGroup) assetView.findViewById(R.id.ox);
                    skinAssetItemHolder.progressBar = (ProgressBar) assetView.findViewById(R.id.o1);
                    skinAssetItemHolder.progressText = (TextView) assetView.findViewById(R.id.o2);
                    skinAssetItemHolder.redeemContainer = (ViewGroup) assetView.findViewById(R.id.o7);
                    skinAssetItemHolder.applyContainer = (ViewGroup) assetView.findViewById(R.id.p4);
                    skinAssetItemHolder.openContainer = (ViewGroup) assetView.findViewById(R.id.p1);
                    skinAssetItemHolder.installedContainer = (ViewGroup) assetView.findViewById(R.id.p5);
                    skinAssetItemHolder.downloadingButton = assetView.findViewById(R.id.oy);
                    skinAssetItemHolder.cancelButton = assetView.findViewById(R.id.oz);
                    skinAssetItemHolder.badgeContainer = (ViewGroup) assetView.findViewById(R.id.n7);
                    break;
                default:
                    View defaultView = LayoutInflater.from(context).inflate(R.layout.b1, null);
                    SkinItemHolder defaultSkinItemHolder = new SkinItemHolder(defaultView);
                    holder = defaultSkinItemHolder;
                    defaultSkinItemHolder.itemLayout = ((LinearLayout) defaultView.findViewById(R.id.n8));
                    defaultSkinItemHolder.previewImage = ((ImageView) defaultView.findViewById(R.id.l0));
                    defaultSkinItemHolder.downloadButton = defaultView.findViewById(R.id.o4);
                    defaultSkinItemHolder.downloadingContainer = (ViewGroup) defaultView.findViewById(R.id.ox);
                    defaultSkinItemHolder.progressBar = (ProgressBar) defaultView.findViewById(R.id.o1);
                    defaultSkinItemHolder.progressText = (TextView) defaultView.findViewById(R.id.o2);
                    defaultSkinItemHolder.redeemContainer = (ViewGroup) defaultView.findViewById(R.id.o7);
                    defaultSkinItemHolder.applyContainer = (ViewGroup) defaultView.findViewById(R.id.p4);
                    defaultSkinItemHolder.openContainer = (ViewGroup) defaultView.findViewById(R.id.p1);
                    defaultSkinItemHolder.installedContainer = (ViewGroup) defaultView.findViewById(R.id.p5);
                    defaultSkinItemHolder.downloadingButton = defaultView.findViewById(R.id.oy);
                    defaultSkinItemHolder.cancelButton = defaultView.findViewById(R.id.oz);
                    defaultSkinItemHolder.badgeContainer = (ViewGroup) defaultView.findViewById(R.id.n7);
                    break;
            }
            return holder;
        }

        /**
         * Rebuilds the tables only; the caller must then call notifyDataSetChanged, as refreshData
         * does.
         */
        public void updateData(List<SkinPackageRecord> skinRecordList, List<SkinEntry> skinPkgList) {
            setAdapterData(skinRecordList, skinPkgList);
        }

        /**
         * Binds only when getItem returned data or the row is type 2, 7 or 8, which carry none.
         * Header (6), footer (3) and filler (-1) rows get null from getItem, so they take the else
         * branch and keep the state createHolder gave them.
         */
        public void bindItem(SkinViewHolder holder, final int position) {
            final int viewType = getItemViewType(position);
            final Object data = getItem(position);
            LOG.debug("onBindViewHolder position : " + position + ", type : " + viewType);
            if (data != null
                    || (viewType == 2)
                    || (viewType == 7)
                    || (viewType == 8)) {
                switch (viewType) {
                    case -1:
                        if (holder != null && (holder instanceof EmptyHolder)) {
                            holder.itemView.setVisibility(View.GONE);
                        }
                        break;
                    case 0:
                        if (!StringUtils2.isEmpty(data.toString()) && holder != null && (holder instanceof SmallBannerHolder)) {
                            SmallBannerHolder bannerHolder = (SmallBannerHolder) holder;
                            AdManager3.getInstance().showTopSkinAd(bannerHolder.smallBannerLayout, new AdManager3.AdCallback() {
                                @Override
                                public void onLoaded(String placement) {
                                    StatUtil.FeatureStats.reportAdView("newskin", "smallbanner", position);
                                }

                                @Override
                                public void onFailed() {
                                }
                            });
                        }
                        break;
                    case 2:
                        LOG.debug("simple type is empty");
                        if (holder != null && (holder instanceof EmptyHolder)) {
                        }
                        break;
                    case 4:
                        bindNormalSkin(holder, data);
                        break;
                    case 5:
                        if (!StringUtils2.isEmpty(data.toString()) && holder != null && (holder instanceof FeedHolder)) {
                            FeedHolder adHolder = (FeedHolder) holder;
                            AdManager3.getInstance().showMiddleSkinAd(adHolder.feedLayout, new AdManager3.AdCallback() {
                                @Override
                                public void onLoaded(String placement) {
                                    StatUtil.FeatureStats.reportAdView("newskin", "feedsad", position);
                                }

                                @Override
                                public void onFailed() {
                                }
                            });
                        }
                        break;
                    case 9:
                        bindAssetSkin(holder, data);
                        break;
                }
            } else {
                LOG.debug("onBindViewHolder data is null : " + position + ", type : " + getItemViewType(position));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Every holder from createHolder is a SkinViewHolder, so this cast holds.
            final SkinViewHolder baseHolder = (SkinViewHolder) holder;
            final int dataPosition = position;
            bindItem(baseHolder, dataPosition);
        }

        @Override
        public void onClick(View v) {
            // pickType is set after the activity is launched; the result only arrives later, so
            // onActivityResult sees the new value. The camera button uses request 258 with
            // cameraTempFile and sets 0; the gallery button goes through pickImageFromGallery and
            // sets 1.
            switch (v.getId()) {
                case R.id.kg:
                    StatUtil.reportSkinPhotoTakeClick();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraTempFile));
                    startActivityForResult(intent, 258);
                    pickType = 0;
                    break;
                case R.id.kh:
                    StatUtil.reportSkinPhotoSelectClick();
                    pickImageFromGallery();
                    pickType = 1;
                    break;

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Common base that lets createHolder and bindItem handle every row type alike. Both
         * constructors only pass their arguments on to ClickableViewHolder.
         */
        class SkinViewHolder extends RecyclerAdapter.ClickableViewHolder {

            public SkinViewHolder(View itemView) {
                super(itemView);
            }

            public SkinViewHolder(View itemView, boolean forceFind) {
                super(itemView, forceFind);
            }

        }

        /**
         * Keeps the inflated root so an ad can be placed into it; used for both the header and the
         * footer.
         */
        class BannerHolder extends SkinViewHolder {

            private ViewGroup bannerLayout;

            public BannerHolder(ViewGroup itemView) {
                super(itemView);
                bannerLayout = itemView;
            }

        }

        class FeedHolder extends SkinViewHolder {

            private ViewGroup feedLayout;

            public FeedHolder(ViewGroup itemView) {
                super(itemView);
                feedLayout = itemView;
            }
        }

        class SmallBannerHolder extends SkinViewHolder {

            private ViewGroup smallBannerLayout;

            public SmallBannerHolder(ViewGroup itemView) {
                super(itemView);
                smallBannerLayout = itemView;
            }
        }

        /**
         * Looks up the icon and title views once, at creation.
         */
        class TextHolder extends SkinViewHolder {
            private ViewGroup itemLayout;
            private ImageView iconView;
            private TextView titleView;

            public TextHolder(ViewGroup itemView) {
                super(itemView);
                itemLayout = itemView;
                iconView = (ImageView) itemView.findViewById(R.id.zs);
                titleView = (TextView) itemView.findViewById(R.id.zt);
            }

        }

        class EmptyHolder extends SkinViewHolder {
            public EmptyHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Fields start null and are assigned by createHolder right after construction.
         */
        class SkinItemHolder extends SkinViewHolder {
            private LinearLayout itemLayout;
            private ImageView previewImage;
            private View downloadButton;
            private ViewGroup downloadingContainer;
            private ViewGroup redeemContainer;
            private ViewGroup applyContainer;
            private ViewGroup openContainer;
            private ViewGroup installedContainer;
            private ViewGroup badgeContainer;
            private ProgressBar progressBar;
            private TextView progressText;
            private View downloadingButton;
            private View cancelButton;

            public SkinItemHolder(View itemView) {
                super(itemView, true);
            }

            /**
             * Multiplies before dividing, in long arithmetic, so small fractions do not round to
             * 0. For example, 300 of 1200 gives 30000 / 1200 = 25. A zero length or missing views
             * leave the row unchanged.
             */
            public void setProgress(long progress, long length) {
                if (progressBar != null && progressText != null && length != 0) {
                    int percent = (int) ((progress * 100) / length);
                    progressBar.setProgress(percent);
                    progressText.setText(percent + "%");
                }
            }
        }

    }

}
