/*
 * Loads the saved sticker list in the background and shows it in an image grid. onViewCreated
 * clears the list, finds the grid and starts loadStickers, which shows a progress dialog and runs
 * a task that fills stickers and messages StickerHandler. The handler calls onStickersLoaded,
 * which closes the dialog and binds a new ImageGridAdapter over the list. Tapping a sticker passes
 * it to the hosting MyStickerActivity.
 */
package net.selvarel;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.fennotix.ui.activity.MyStickerActivity;

import emoji.input.freekeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class StickerFragment extends BaseFragment implements ImageGridAdapter.OnImageClickListener {

	private ImageGridAdapter adapter;
	private List<DownloadItem> stickers = new ArrayList<DownloadItem>();
	private GridView gridView;
	private View rootView;
	public ProgressDialog progressDialog;

	private AsyncTaskRunner taskRunner = new AsyncTaskRunner();
	private Handler handler = new StickerHandler(this);

	/**
	 * Holds the fragment only weakly, so a pending message does not keep it alive; a message that
	 * arrives after the fragment is gone is dropped.
	 */
	static final class StickerHandler extends WeakReferenceHandler<StickerFragment> {
		public StickerHandler(StickerFragment realOwner) {
			super(realOwner);
		}

		@Override
		public void handleMessage(Message msg) {
			StickerFragment owner = getOwner();
			if (owner != null) {
				owner.onStickersLoaded();
			}
		}
	}
	private void setupViews(View contentView) {
		gridView = (GridView) contentView.findViewById(R.id.a89);
		contentView.findViewById(R.id.a8_).setVisibility(View.GONE);
		GlideManager.getInstance().bindScrollListener(gridView);
	}

	private void loadStickers() {
		String state = Environment.getExternalStorageState();
		// Without mounted external storage it shows a toast and loads nothing, so no progress
		// dialog appears.
		if(!state.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(appContext, getString(R.string.jz), Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog = ProgressDialog.show(activity, null, getString(R.string.jh));
		taskRunner.executeWithMode(new ExpressionTask() {

			@Override
			public void onStart() {
			}

			@Override
			public void onResult(Object result) {
				onPostExecute((Void) result);
			}

			public void onPostExecute(Void aVoid) {
			}

			// Runs only while the activity is alive. A failed load leaves the list null, so the
			// old stickers stay, but the handler is still messaged so the progress dialog closes.
			public Void doInBackground() {
				if (activity != null && !activity.isFinishing()) {
					List<DownloadItem> list = null;
					try {
						list = StickerStorage.loadStickers(activity);
					} catch (Exception ignored) {
					}
					if (list != null) {
						if (StickerFragment.this.stickers != null) {
							StickerFragment.this.stickers.clear();
						}
						StickerFragment.this.stickers.addAll(list);
					}
					// let the UI thread bind the loaded stickers
					handler.sendEmptyMessage(0x110);
				}
				return null;
			}

			@Override
			public Object compute() {
				return doInBackground();
			}
		}, 10);
	}

	/**
	 * The adapter wraps the same stickers list the background task filled.
	 */
	public void bindAdapter() {
		adapter = new ImageGridAdapter(appContext, stickers, R.layout.bc, this);
		gridView.setAdapter(adapter);
	}

	public void onStickersLoaded() {
		// Skips binding once the activity is finishing.
		if (activity != null && !activity.isFinishing()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			bindAdapter();
		}
	}

	@Override
	public void onImageClick(DownloadItem item) {
		if (activity != null && activity instanceof MyStickerActivity) {
			((MyStickerActivity) activity).addSticker(item);
		}
	}

	@Override
	public boolean consumesBackPress() {
		// Back closes any open progress dialog, while the base class still decides whether the
		// press is consumed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		return super.consumesBackPress();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = View.inflate(appContext, R.layout.hh, null);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		GlideManager.getInstance().resumeRequests();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Clearing before loading keeps a re-created view from showing stale entries.
		stickers.clear();
		setupViews(rootView);
		loadStickers();
	}
}
