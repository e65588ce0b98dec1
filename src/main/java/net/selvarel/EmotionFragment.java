/*
 * Shows emotion packages in a grid and lets the user delete them. loadEmotions takes
 * EmotionManager's package list, passes it through SkinPackageRecordBase.filterWithLocalPath and
 * sortByDownloadTime, and hands the result to one EmotionAdapter that is reused across reloads.
 * The grid is reloaded when the view is created, after a confirmed delete, and when an update or
 * download-success broadcast reaches the receiver. The receiver is registered in onCreate and
 * unregistered in onDestroy.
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
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import emoji.input.freekeyboard.R;
import emoji.input.freekeyboard.R.id;
import emoji.input.freekeyboard.R.string;

import java.util.List;

public class EmotionFragment extends Fragment {
    private EmotionAdapter adapter;

    GridView emotionGrid;

    /**
     * Registered in onCreate and unregistered in onDestroy. Assumes intent and action are non-null.
     * Of the five actions in the filter, only update and download-success are handled.
     */
    private BroadcastReceiver emotionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("emoji.input.freekeyboard.EMOTION_UPDATE")) {
                loadEmotions();
            }

            if ("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_SUCCESS".equals(action)) {
                onEmotionDownloaded(SkinPackageRecordBase.getIdFromIntent(intent));
            }
        }
    };

    /**
     * Attaches args through setArguments, which the framework keeps and restores when it recreates
     * the fragment, so callers pass state here and not through a constructor.
     */
    public static EmotionFragment newInstance(Bundle args) {
        EmotionFragment fragment = new EmotionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the list by filtering EmotionManager's packages with filterWithLocalPath and then
     * ordering them with sortByDownloadTime. The adapter is created once, with the application
     * context, and later reloads only replace its items. setAdapter runs on every call so the grid
     * redraws from the new list. Needs emotionGrid, which onCreateView assigns before its first
     * call.
     */
    private void loadEmotions(){
        List<EmotionPackageRecord> staticEmotions = EmotionManager.getInstance().sortByDownloadTime(SkinPackageRecordBase.filterWithLocalPath(EmotionManager.getInstance().getEmotionPackages()));
        if (adapter == null) {
            adapter = new EmotionAdapter(getActivity().getApplicationContext(), staticEmotions);
        } else {
            adapter.setItems(staticEmotions);
        }
        emotionGrid.setAdapter(adapter);
    }

    private void onEmotionDownloaded(String emotionId){
        loadEmotions();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("emoji.input.freekeyboard.EMOTION_UPDATE");
        filter.addAction("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_START");
        filter.addAction("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_PROGRESS");
        filter.addAction("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_FAILED");
        filter.addAction("emoji.input.freekeyboard.ACTION_EMOTION_DOWNLOAD_SUCCESS");

        // Paired with the unregister call in onDestroy; both go through AndroidUtils with the same
        // receiver instance.
        AndroidUtils.registerLocalReceiverSafely(getActivity(), emotionReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cv, container, false);
        emotionGrid = (GridView) root.findViewById(id.sx);
        // The first load happens here, once emotionGrid has been found in the inflated layout.
        loadEmotions();
        return root;
    }

    @Override
    public void onDestroy() {
        // Ends the registration made in onCreate, using the same receiver instance.
        AndroidUtils.unregisterLocalReceiverSafely(getActivity(), emotionReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


	/**
	 * Binds one EmotionPackageRecord per grid cell, using layout b7. createViewHolder looks up the
	 * four child views once per view, and bindViewHolder fills them and wires the delete icon for
	 * that record.
	 */
	class EmotionAdapter extends ViewHolderAdapter<EmotionPackageRecord, EmotionAdapter.EmotionViewHolder> {
        protected EmotionAdapter(Context context, List<EmotionPackageRecord> data) {
            super(context, data, R.layout.b7);
        }

        @Override
        public EmotionViewHolder createViewHolder(View view) {
            EmotionViewHolder viewHolder = new EmotionViewHolder();
            viewHolder.nameText = (TextView) view.findViewById(id.nr);
            viewHolder.countText = (TextView) view.findViewById(id.nt);
            viewHolder.thumbImage = (ImageView) view.findViewById(id.nq);
            viewHolder.deleteIcon = (ImageView) view.findViewById(id.nu);
            return viewHolder;
        }

        @Override
        public void bindViewHolder(EmotionViewHolder viewHolder, final EmotionPackageRecord emotion) {
            viewHolder.nameText.setText(emotion.getName());
            GlideManager.getInstance().loadImage(EmotionFragment.this, emotion.getDescImgUrl2(), viewHolder.thumbImage);


            // Counts below 1000 are shown as they are. From 1000 up they are divided by 1000 with
            // integer division and given a k suffix, so 999 shows 999, 1000 shows 1k and 2500
            // shows 2k.
            int downloads = emotion.getLocalDownloads();
            if (downloads < 1000) {
                viewHolder.countText.setText("" + downloads);
            } else {
                viewHolder.countText.setText(downloads / 1000 + "k");
            }


            // A new listener is set on every bind, so a reused cell always deletes the record it
            // currently shows.
            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatUtil.FeatureStats.reportEmojiDeleteClick(emotion.getId());
                    // Deletion asks first. Confirming reports the event, removes the package from
                    // EmotionManager by id and reloads the grid; cancelling only dismisses the
                    // dialog.
                    final ImeAlertDialog dialog = new ImeAlertDialog(getActivity());
                    dialog.setTitleResource(string.ix);
                    dialog.setMessageResource(string.fc);
                    dialog.setPositiveButton(string.fa,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    StatUtil.FeatureStats.reportEmojiDeleteConfirm(emotion.getId());
                                    EmotionManager.getInstance().removeEmotionPackage(emotion.getId());
                                    loadEmotions();
                                }
                            });
                    dialog.setNegativeButton(string.f2,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                }
            });
        }

       class EmotionViewHolder{
            private TextView nameText;
            private TextView countText;
            private ImageView thumbImage;
            private ImageView deleteIcon;
        }
    }
}
