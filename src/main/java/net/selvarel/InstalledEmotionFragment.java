/*
 * Shows only the custom emotion packages that pass SkinPackageRecordBase.filterWithLocalPath, each
 * with one button that opens a delete confirmation. refreshList reloads from EmotionManager,
 * filters the records and feeds InstalledEmotionAdapter. It runs on resume and on each success or
 * removal broadcast caught by the receiver, which is registered in onCreate and removed in
 * onDestroy. Confirming the dialog asks EmotionManager to remove the package, and the grid itself
 * changes only when a handled broadcast or a resume reloads it.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import emoji.input.freekeyboard.R;

public class InstalledEmotionFragment extends Fragment {
    private GridView gridView;
    private InstalledEmotionAdapter adapter;

    private List<CustomEmotionPackageRecord> items = new ArrayList<>();

    /**
     * Both handled actions lead to the same full reload, with no cell patched in place. While
     * gridView is still null, that reload returns at once.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("emoji.input.freekeyboard.ACTION_CUSTOM_EMOTION_DOWNLOAD_SUCCESS".equals(action)) {
                refreshList();
            }
            if ("emoji.input.freekeyboard.CUSTOM_EMOTION_REMOVED".equals(action)) {
                refreshList();
            }
        }
    };


    /**
     * Arguments are stored with setArguments, so the framework can restore them when it recreates
     * the fragment.
     */
    public static InstalledEmotionFragment newInstance(Bundle args) {
        InstalledEmotionFragment frag = new InstalledEmotionFragment();
        frag.setArguments(args);
        return frag;
    }

    private void refreshList() {
        if (gridView == null)
            return;

        // update list
        items.clear();
        List<CustomEmotionPackageRecord> installedEmotion = EmotionManager.getInstance().getCustomEmotions();
        items.addAll(SkinPackageRecordBase.filterWithLocalPath(installedEmotion));

        // The adapter is created on the first call that finds a grid. A newly created grid is given
        // the existing adapter; otherwise it is only notified, because it already holds the
        // refilled items list.
        if (adapter == null) {
            adapter = new InstalledEmotionAdapter(getActivity(), items);
            gridView.setAdapter(adapter);
        } else if (gridView.getAdapter() != adapter) {
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null emotion is ignored and nothing is reported. The delete click is reported before the
     * dialog opens. The confirmation is reported only from the positive button, after
     * removeCustomEmotion. Each button dismisses the dialog itself, which is why dialog is final
     * and captured by both listeners.
     */
    private void showDeleteDialog(Context context, final CustomEmotionPackageRecord emotion) {
        if (emotion != null) {
            StatUtil.FeatureStats.reportCustomEmojiDeleteClick(emotion.getId());

            final ImeAlertDialog dialog = new ImeAlertDialog(context);
            dialog.setTitleResource(R.string.ix);
            dialog.setMessageResource(R.string.fc);
            dialog.setPositiveButton(R.string.fa, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    EmotionManager.getInstance().removeCustomEmotion(emotion.getId());
                    StatUtil.FeatureStats.reportCustomEmojiDeleteConfirm(emotion.getId());
                }
            });
            dialog.setNegativeButton(R.string.f2, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void bindViews(View view) {
        gridView = (GridView) view.findViewById(R.id.tf);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, rather than in onCreateView, means broadcasts can arrive while no view
        // exists, and refreshList guards against that null grid.
        IntentFilter filter = new IntentFilter();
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
        // Reloading on every resume picks up installs and removals made while the fragment was
        // paused.
        refreshList();
    }

    /**
     * Uses the same cell layout as the download list but takes its views as its own: the fields
     * read from ids oe, op, om and og are named status, downloading and downloaded icons and a
     * delete button. All of them are hidden, and only actionButton from id or responds to clicks.
     */
    class InstalledEmotionAdapter extends ViewHolderAdapter<CustomEmotionPackageRecord, InstalledEmotionAdapter.InstalledViewHolder> {

        protected InstalledEmotionAdapter(Context context, List<CustomEmotionPackageRecord> items) {
            super(context, items, R.layout.ba);
        }

        @Override
        public InstalledViewHolder createViewHolder(View itemView) {
            // Visibility is set once when the holder is created, because nothing in bindViewHolder
            // changes which views are shown.
            InstalledViewHolder holder = new InstalledViewHolder();
            holder.nameText = (TextView) itemView.findViewById(R.id.nr);
            holder.sizeText = (TextView) itemView.findViewById(R.id.oo);
            holder.downloadCountText = (TextView) itemView.findViewById(R.id.nt);
            holder.thumbnail = (ImageView) itemView.findViewById(R.id.nq);

            holder.statusIcon = itemView.findViewById(R.id.oe);
            holder.downloadingIcon = itemView.findViewById(R.id.op);
            holder.downloadedIcon = itemView.findViewById(R.id.om);
            holder.deleteButton = itemView.findViewById(R.id.og);
            holder.newBadge = (TextView)itemView.findViewById(R.id.oj);
            holder.updateBadge = (TextView)itemView.findViewById(R.id.ol);

            holder.percentText = (TextView) itemView.findViewById(R.id.ob);
            holder.progressBar = (ProgressBar) itemView.findViewById(R.id.oa);
            holder.actionButton = (Button) itemView.findViewById(R.id.or);

            // installed items only show the delete action
            holder.statusIcon.setVisibility(View.GONE);
            holder.downloadingIcon.setVisibility(View.GONE);
            holder.downloadedIcon.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.newBadge.setVisibility(View.GONE);
            holder.updateBadge.setVisibility(View.GONE);
            holder.percentText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
            return holder;
        }

        @Override
        public void bindViewHolder(InstalledViewHolder viewHolder, final CustomEmotionPackageRecord record) {
            viewHolder.nameText.setText(record.getName());
            viewHolder.sizeText.setText(MathUtil.formatSize(record.getPackageInfoLength()));
            GlideManager.getInstance().loadImage(InstalledEmotionFragment.this, record.getDescImgUrl2(), viewHolder.thumbnail);

            int localDownloads = record.getLocalDownloads();
            viewHolder.downloadCountText.setText(ViewUtil.formatCount(localDownloads));

            viewHolder.actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(InstalledEmotionAdapter.this.context, record);
                }
            });
        }

        class InstalledViewHolder {
            private View statusIcon;
            private TextView updateBadge;
            private TextView percentText;
            private TextView sizeText;
            private View downloadedIcon;
            private Button actionButton;
            private ImageView thumbnail;
            private ProgressBar progressBar;
            private TextView newBadge;
            private View deleteButton;
            private TextView nameText;
            private View downloadingIcon;
            private TextView downloadCountText;
        }
    }
}
