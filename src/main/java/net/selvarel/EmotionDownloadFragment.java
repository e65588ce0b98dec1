/*
 * Lists every custom emotion package in a grid and keeps each visible cell in step with download
 * broadcasts. onResume fills items from EmotionManager through refreshList, and
 * DownloadEmotionAdapter.bindViewHolder chooses each cell's buttons and badges from its record and
 * the DownloadManager status. The receiver is registered in onCreate and removed in onDestroy. It
 * sends download start, progress, failure and success broadcasts to methods that edit the matching
 * cell's holder in place, and a removal broadcast to a full refresh. Cell buttons start or cancel
 * downloads, and their outcome comes back through those broadcasts.
 */
package net.selvarel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import emoji.input.freekeyboard.R;

public class EmotionDownloadFragment extends Fragment {
    private GridView gridView;
    private DownloadEmotionAdapter adapter;

    /**
     * Backing list for the adapter. refreshList clears and refills this same object instead of
     * replacing it, so the adapter created on the first refresh is reused and only told that its
     * data changed.
     */
    private List<CustomEmotionPackageRecord> items = new ArrayList<>();

    /**
     * Registration happens in onCreate, so broadcasts can arrive before onCreateView has set
     * gridView. That is why every handler, and refreshList, does nothing while the grid is null.
     * Each action has its own if, and an intent carries one action, so one branch runs per
     * broadcast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("emoji.input.freekeyboard.ACTION_CUSTOM_EMOTION_DOWNLOAD_START".equals(action)) {
                String id = SkinPackageRecordBase.getIdFromIntent(intent);
                showDownloadStart(id);
            }
            if ("emoji.input.freekeyboard.ACTION_CUSTOM_EMOTION_DOWNLOAD_PROGRESS".equals(action)) {
                String id = SkinPackageRecordBase.getIdFromIntent(intent);
                long length = SkinPackageRecordBase.getLengthFromIntent(intent);
                long progress = SkinPackageRecordBase.getProgressFromIntent(intent);
                updateProgress(id, length, progress);
            }
            if ("emoji.input.freekeyboard.ACTION_CUSTOM_EMOTION_DOWNLOAD_FAILED".equals(action)) {
                boolean isCancelled = SkinPackageRecordBase.isCancelledFromIntent(intent);
                String msg = SkinPackageRecordBase.getMsgFromIntent(intent);
                String id = SkinPackageRecordBase.getIdFromIntent(intent);
                showDownloadFailed(id, isCancelled, msg);
            }

            // On success, showQueued switches the cell to its downloaded look and writes the new
            // download count carried by the intent.
            if ("emoji.input.freekeyboard.ACTION_CUSTOM_EMOTION_DOWNLOAD_SUCCESS".equals(action)) {
                String id = SkinPackageRecordBase.getIdFromIntent(intent);
                int downloadNum = SkinPackageRecordBase.getDownloadNumFromIntent(intent);
                showQueued(id, downloadNum);
            }
            // A removal reloads and rebinds the whole list instead of patching one cell, so
            // bindViewHolder recomputes the state of every cell.
            if ("emoji.input.freekeyboard.CUSTOM_EMOTION_REMOVED".equals(action)) {
                refreshList();
            }
        }
    };

    /**
     * Arguments go through setArguments rather than a constructor, so the framework can hand them
     * back when it recreates the fragment.
     */
    public static EmotionDownloadFragment newInstance(Bundle args) {
        EmotionDownloadFragment frag = new EmotionDownloadFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Does nothing until onCreateView has bound gridView. The first call that finds a grid creates
     * the adapter. Later calls reattach the adapter if the grid holds a different one, then notify
     * it so the visible cells are rebound from the refilled list.
     */
    private void refreshList() {
        if (gridView == null)
            return;

        // update list
        items.clear();
        List<CustomEmotionPackageRecord> customEmotions = EmotionManager.getInstance().getCustomEmotions();
        items.addAll(customEmotions);

        if (adapter == null) {
            adapter = new DownloadEmotionAdapter(getActivity(), items);
            gridView.setAdapter(adapter);
        } else {
            if (gridView.getAdapter() != adapter)
                gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    private void bindViews(View view) {
        gridView = (GridView) view.findViewById(R.id.tf);
    }

    /**
     * This handler and the three below look up the cell by record id and change only that cell. If
     * no matching child is found, nothing happens, and the cell takes its state from
     * bindViewHolder the next time it is bound.
     */
    private void showDownloadStart(String id) {
        if (gridView != null) {
            View child = ViewUtil.findGridChildById(gridView, id);
            if (child != null) {
                DownloadEmotionAdapter.DownloadViewHolder holder = (DownloadEmotionAdapter.DownloadViewHolder) child.getTag();
                // Start state: hides download, remove and the progress icon, and shows
                // updateButton, whose click cancels the task. Progress is reset to 0 so a value
                // left from an earlier run does not show.
                holder.progressIcon.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.GONE);
                holder.updateButton.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(0);
                holder.percentText.setText("0%");
            }
        }
    }

    /**
     * Runs on download success. The progress icon marks the package as present. Both badges are
     * cleared, matching bindViewHolder, which shows badges only for records without a local path.
     * The count is replaced with downloadNum from the broadcast.
     */
    private void showQueued(String id, int downloadNum) {
        if (gridView != null) {
            View child = ViewUtil.findGridChildById(gridView, id);
            if (child != null) {
                DownloadEmotionAdapter.DownloadViewHolder holder = (DownloadEmotionAdapter.DownloadViewHolder) child.getTag();
                holder.downloadButton.setVisibility(View.GONE);
                holder.progressIcon.setVisibility(View.VISIBLE);
                holder.updateButton.setVisibility(View.GONE);

                holder.downloadCountText.setText(ViewUtil.formatCount(downloadNum));
                holder.newBadge.setVisibility(View.GONE);
                holder.updateBadge.setVisibility(View.GONE);

                holder.progressBar.setProgress(0);
            }
        }
    }

    private void updateProgress(String id, long length, long progress) {
        if (gridView != null) {
            View child = ViewUtil.findGridChildById(gridView, id);
            if (child != null) {
                DownloadEmotionAdapter.DownloadViewHolder holder = (DownloadEmotionAdapter.DownloadViewHolder) child.getTag();
                // The ratio is scaled to a whole percent by truncation: a ratio of 0.456 gives 45,
                // and that one integer drives both the label and the bar.
                float pro = MathUtil.ratio(length, progress);
                int percent = (int) (pro * 100);
                holder.percentText.setText(percent + "%");
                holder.progressBar.setProgress(percent);
            }
        }
    }

    /**
     * Puts the cell back in its not-downloaded state so the user can retry with downloadButton.
     * The toast with msg appears only when the failure was not a cancel, so a cancel ends without
     * a message.
     */
    private void showDownloadFailed(String id, boolean isCancelled, String msg) {
        if (gridView != null) {
            View child = ViewUtil.findGridChildById(gridView, id);
            if (child != null) {
                DownloadEmotionAdapter.DownloadViewHolder holder = (DownloadEmotionAdapter.DownloadViewHolder) child.getTag();
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.updateButton.setVisibility(View.GONE);
                holder.progressIcon.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.GONE);

                holder.progressBar.setProgress(0);
                holder.percentText.setText("0%");

                if (!isCancelled)
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate rather than onCreateView, so the fragment keeps receiving updates
        // while it has no view. The matching unregister is in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("emoji.input.freekeyboard.CUSTOM_EMOTION_UPDATE");
        filter.addAction("emoji.input.freekeyboard.ACTION_CUSTOM_EMOTION_DOWNLOAD_START");
        filter.addAction("emoji.input.freekeyboard.ACTION_CUSTOM_EMOTION_DOWNLOAD_PROGRESS");
        filter.addAction("emoji.input.freekeyboard.ACTION_CUSTOM_EMOTION_DOWNLOAD_FAILED");
        filter.addAction("emoji.input.freekeyboard.ACTION_CUSTOM_EMOTION_DOWNLOAD_SUCCESS");
        filter.addAction("emoji.input.freekeyboard.CUSTOM_EMOTION_REMOVED");
        AndroidUtils.registerLocalReceiverSafely(getActivity(), receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // container.
        View view = inflater.inflate(R.layout.d4, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AndroidUtils.unregisterLocalReceiverSafely(getActivity(), receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up any change made while the fragment was paused or
        // before the grid existed.
        refreshList();
    }

    /**
     * An inner, non-static class, so bindViewHolder can reach the fragment for image loading and
     * getActivity for its click listeners. The broadcast handlers cast each cell's tag to
     * DownloadViewHolder, so that cast depends on the base adapter storing the holder as the tag.
     */
    class DownloadEmotionAdapter extends ViewHolderAdapter<CustomEmotionPackageRecord, DownloadEmotionAdapter.DownloadViewHolder> {

        protected DownloadEmotionAdapter(Context context, List<CustomEmotionPackageRecord> items) {
            super(context, items, R.layout.ba);
        }

        @Override
        public DownloadViewHolder createViewHolder(View itemView) {
            DownloadViewHolder holder = new DownloadViewHolder();
            holder.nameText = (TextView) itemView.findViewById(R.id.nr);
            holder.sizeText = (TextView) itemView.findViewById(R.id.oo);
            holder.downloadCountText = (TextView) itemView.findViewById(R.id.nt);
            holder.thumbnail = (ImageView) itemView.findViewById(R.id.nq);

            holder.downloadButton = itemView.findViewById(R.id.oe);
            holder.progressIcon = itemView.findViewById(R.id.op);
            holder.updateButton = itemView.findViewById(R.id.om);
            holder.removeButton = itemView.findViewById(R.id.og);
            holder.newBadge = (TextView)itemView.findViewById(R.id.oj);
            holder.updateBadge = (TextView)itemView.findViewById(R.id.ol);

            holder.percentText = (TextView) itemView.findViewById(R.id.ob);
            holder.progressBar = (ProgressBar) itemView.findViewById(R.id.oa);
            return holder;
        }

        class DownloadViewHolder {
            private View downloadButton;
            private TextView updateBadge;
            private TextView percentText;
            private TextView sizeText;
            private View updateButton;
            private ImageView thumbnail;
            private ProgressBar progressBar;
            private TextView newBadge;
            private View removeButton;
            private TextView nameText;
            private View progressIcon;
            private TextView downloadCountText;
        }

        /**
         * Visibility is set in three passes, each overwriting the one before. The first pass uses
         * the local path and the task status. The second shows the remove button for a local
         * package whose isPackageUnchanged is false. The third sets the badges. Example: a record
         * with a local path and a changed package ends with only removeButton visible, while a
         * record with no local path and a status other than -1 shows only updateButton.
         */
        @Override
        public void bindViewHolder(DownloadViewHolder viewHolder, final CustomEmotionPackageRecord record) {
            viewHolder.nameText.setText(record.getName());
            viewHolder.sizeText.setText(MathUtil.formatSize(record.getPackageInfoLength()));
            GlideManager.getInstance().loadImage(EmotionDownloadFragment.this, record.getDescImgUrl2(), viewHolder.thumbnail);
            viewHolder.downloadCountText.setText(ViewUtil.formatCount(record.getLocalDownloads()));

            if (record.hasLocalPath()) {
                // INVISIBLE keeps the button's space in the layout, whereas the failure handler
                // hides it with GONE.
                viewHolder.downloadButton.setVisibility(View.INVISIBLE);
                viewHolder.updateButton.setVisibility(View.GONE);
                viewHolder.progressIcon.setVisibility(View.VISIBLE);
                viewHolder.removeButton.setVisibility(View.GONE);
            } else {
                // The status is looked up by the key built from the record id, the same key
                // updateButton cancels with.
                int status = DownloadManager.getInstance().getStatus(EmotionManager.customEmotionKey(record.getId()));
                // -1 means no download task exists for this record
                if (status != -1) {
                    viewHolder.downloadButton.setVisibility(View.INVISIBLE);
                    viewHolder.updateButton.setVisibility(View.VISIBLE);
                    viewHolder.progressIcon.setVisibility(View.GONE);
                    viewHolder.removeButton.setVisibility(View.GONE);
                } else {
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.updateButton.setVisibility(View.GONE);
                    viewHolder.progressIcon.setVisibility(View.GONE);
                    viewHolder.removeButton.setVisibility(View.GONE);
                }
            }
            boolean isUnchanged = record.isPackageUnchanged();
            if (record.hasLocalPath()) {
                if (!isUnchanged) {
                    viewHolder.downloadButton.setVisibility(View.GONE);
                    viewHolder.updateButton.setVisibility(View.GONE);
                    viewHolder.progressIcon.setVisibility(View.GONE);
                    viewHolder.removeButton.setVisibility(View.VISIBLE);
                }
            }

            // Listeners are set again on every bind because a recycled cell may now show a
            // different record. The click is reported in onBeforeClick, and the download begins in
            // onConfirmed. The outcome reaches the grid through the broadcasts the receiver
            // handles.
            viewHolder.downloadButton.setOnClickListener(new ConfirmClickListener(getActivity()) {
                @Override
                public void onBeforeClick(View v) {
                    StatUtil.FeatureStats.reportCustomEmojiDownloadClick(record.getId());
                }

                @Override
                public void onConfirmed(View v) {
                    EmotionManager.getInstance().startCustomEmotionDownload(record.getId());
                }
            });
            // removeButton is given the same report and the same download start as downloadButton.
            viewHolder.removeButton.setOnClickListener(new ConfirmClickListener(getActivity()) {
                @Override
                public void onBeforeClick(View v) {
                    StatUtil.FeatureStats.reportCustomEmojiDownloadClick(record.getId());
                }

                @Override
                public void onConfirmed(View v) {
                    EmotionManager.getInstance().startCustomEmotionDownload(record.getId());
                }
            });
            // Cancels with no confirmation step, using the key from the status lookup above, then
            // reports the cancel click.
            viewHolder.updateButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadManager.getInstance().cancel(EmotionManager.customEmotionKey(record.getId()));
                    StatUtil.FeatureStats.reportCustomEmojiDownloadCancelClick(record.getId());
                }
            });

            // Badges appear only for a record with no local path and a non-zero update time. NEW
            // with UPDATE shows both badges with a paired pair of drawables. NEW alone uses its
            // own drawable on newBadge, and UPDATE alone uses a third drawable on updateBadge.
            // Every branch sets both badges, so a recycled cell keeps no badge from the record it
            // showed before.
            if (!record.hasLocalPath() && record.getUpdateTime() != 0) {
                if (record.hasFlag(RecordFlag.NEW)) {
                    if (record.hasFlag(RecordFlag.UPDATE)) {
                        viewHolder.newBadge.setBackgroundResource(R.drawable.a2c);
                        viewHolder.updateBadge.setBackgroundResource(R.drawable.a2f);
                        viewHolder.updateBadge.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.updateBadge.setVisibility(View.GONE);
                        viewHolder.newBadge.setBackgroundResource(R.drawable.a2d);
                    }
                    viewHolder.newBadge.setVisibility(View.VISIBLE);
                } else if (record.hasFlag(RecordFlag.UPDATE)) {
                    viewHolder.newBadge.setVisibility(View.GONE);
                    viewHolder.updateBadge.setBackgroundResource(R.drawable.a2g);
                    viewHolder.updateBadge.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.newBadge.setVisibility(View.GONE);
                    viewHolder.updateBadge.setVisibility(View.GONE);
                }
            } else {
                viewHolder.newBadge.setVisibility(View.GONE);
                viewHolder.updateBadge.setVisibility(View.GONE);
            }
        }
    }
}
