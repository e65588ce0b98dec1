/*
 * Shows a list of language packages in a RecyclerView where the user can enable or disable each
 * language, download missing packages with visible progress, and pick a keyboard layout or delete
 * a language from dialogs. loadData reads records from LanguageManager, sorts them, and puts a
 * one-row placeholder and a LanguageAdapter inside CombinedAdapter, which joins them into one list
 * with each adapter's index as the view type. A local broadcast receiver, registered in onCreate
 * and removed in onDestroy, handles removal, progress, failure, success and update actions. It
 * either reloads the whole list or changes the one visible row that findRowHolder finds. Each row
 * keeps its LanguageRowHolder as the view tag, and this tag is what joins the adapter to those
 * broadcast-driven row updates. SharedPrefs keys carry the clicked language id and the click time
 * from the download button to the success handler.
 */
package net.selvarel;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LanguageFragment extends Fragment {
	
	static final Logger log = LoggerFactory.getLogger("LanguageFragment");
	
	RecyclerView recyclerView;
	
	private View rootView;
	
	/**
	 * A message with what == 0 rebuilds the list. The no-argument Handler uses the Looper of the
	 * thread that creates the fragment, so loadData runs on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				loadData();
			}
		}
	};
	
	/**
	 * These hold the dialog texts that loadLabels fills when the view is created. startDownload
	 * reads them, so they stay null until onCreateView has run.
	 */
	String title;
	String positiveText;
	String negativeText;
	String downloadMsg;
	String successText;

	/**
	 * Rebuilds the adapter chain from scratch every time it runs. Checked state and selectedItems
	 * are therefore rebuilt from the records, not carried over from the previous adapter.
	 * recyclerView must already exist, so callers run this after onCreateView.
	 */
	private void loadData() {
		List<LanguagePackageRecord> languageRecords = LanguageManager.getInstance().getLanguageRecords();
		log.debug("loadData all : " + languageRecords.size());
		languageRecords = LanguageUtil.sortLanguages(languageRecords);
		List<LanguagePackageRecord> downloadedRecords = SkinPackageRecordBase.filterWithLocalPath(languageRecords);
		log.debug("loadData downloaded : " + downloadedRecords.size());
		// When exactly one record passes filterWithLocalPath, that record is forced on in the
		// record and in LanguageManager, so a lone installed language is never left disabled. With
		// zero or two or more, nothing is changed here.
		if (downloadedRecords.size() == 1) {
			downloadedRecords.get(0).setChecked(true);
			LanguageManager.getInstance().setLanguageChecked(downloadedRecords.get(0).getId(), true);
		}
		// The adapter receives the whole sorted list, not only downloaded records. downloadedRecords is
		// used only for the single-download check above.
		LanguageAdapter adapter = new LanguageAdapter(getActivity(), languageRecords);
		// The placeholder comes first, so adapter position 0 is the placeholder and language
		// record i appears at adapter position i + 1.
		recyclerView.setAdapter(new CombinedAdapter(
				new PlaceholderAdapter(getActivity(), R.layout.cs),
				adapter
				));
	}
	
	/**
	 * Supplies exactly one row, inflated from the given layout the first time it is needed. After
	 * that the passed view is returned unchanged. Position, item and id are ignored, so binding
	 * this row does nothing.
	 */
	public static class PlaceholderAdapter extends BaseAdapter {
		final Context context;
		final int layoutRes;
		
		public PlaceholderAdapter(Context context, int layoutRes) {
			super();
			this.context = context;
			this.layoutRes = layoutRes;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Keeps the BaseAdapter that inflated itemView, so that bindHolder later asks that same
	 * adapter to rebind the view.
	 */
	public static class CombinedRowHolder extends RecyclerView.ViewHolder {
		public final BaseAdapter adapter;

		public CombinedRowHolder(View itemView, BaseAdapter adapter) {
			super(itemView);
			this.adapter = adapter;
		}
	}
	
	/** Shows several list adapters one after another in a single RecyclerView. */
	public static class CombinedAdapter extends RecyclerView.Adapter {
		/**
		 * This is a copy of the constructor array, so changing the caller's array later has no
		 * effect here. The order of the array sets the order of the rows.
		 */
		final BaseAdapter[] adapters;
		/**
		 * Every child adapter forwards its change and invalidation events to a full RecyclerView
		 * refresh. This is how LanguageAdapter.notifyDataSetChanged reaches the screen.
		 */
		final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetChanged();
			}
		};

		/**
		 * A null array or any null element is rejected with NullPointerException before anything
		 * is stored. Exceptions thrown while registering the observer are ignored, so registration
		 * is best effort for each adapter.
		 */
		public CombinedAdapter(BaseAdapter ...adapters) {
			super();
			if (adapters == null) {
				throw new NullPointerException();
			}
			for (BaseAdapter adapter : adapters) {
				if (adapter == null) {
					throw new NullPointerException();
				}
			}
			this.adapters = Arrays.copyOf(adapters, adapters.length);
			for (BaseAdapter adapter : this.adapters) {
				try {
					adapter.registerDataSetObserver(observer);
				} catch (Exception e) {}
			}
		}

		/**
		 * The total is the sum of the child counts. With the placeholder (1) and 5 language
		 * records, the result is 6.
		 */
		@Override
		public int getItemCount() {
			int total = 0;
			for (BaseAdapter adapter : adapters) {
				total += adapter.getCount();
			}
			return total;
		}
		
		/**
		 * The view type is the index of the adapter that owns the position. The loop subtracts
		 * each adapter's count until the position fits. For example, with counts [1, 5], position
		 * 3 becomes 3 - 1 = 2, which is less than 5, so it returns 1. Positions past the end fall
		 * back to type 0.
		 */
		@Override
		public int getItemViewType(int position) {
			int listIndex = 0;
			for (; listIndex < adapters.length; ++listIndex) {
				int count = adapters[listIndex].getCount();
				if (position < count) {
					return listIndex;
				}
				position -= count;
			}
			return 0;
		}

		/**
		 * Creates the view by calling getView with position -1 and no convertView. LanguageAdapter
		 * only binds when the position is 0 or more, so the new row is inflated and tagged but
		 * left unbound until bindHolder runs.
		 */
		public CombinedRowHolder createHolder(ViewGroup parent, int viewType) {
			BaseAdapter adapter = adapters[viewType];
			return new CombinedRowHolder(adapter.getView(-1, null, parent), adapter);
		}

		/**
		 * Turns the flat position into a position inside its own adapter, the same way
		 * getItemViewType does. For counts [1, 5], position 4 becomes 3. The holder's own adapter
		 * is used, not the loop index, and it gets the existing itemView as convertView, so it
		 * rebinds that view in place instead of inflating a new one.
		 */
		public void bindHolder(CombinedRowHolder holder, int position) {
			int postIndex = position;
			int listIndex = 0;
			for (; listIndex < adapters.length; ++listIndex) {
				int count = adapters[listIndex].getCount();
				if (postIndex < count) {
					break;
				}
				postIndex -= count;
			}
			
			holder.adapter.getView(postIndex, holder.itemView, null);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((CombinedRowHolder)holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}
		
	}

	/**
	 * Adapts LanguagePackageRecord rows and owns selectedItems, the set the checkbox listener uses
	 * to stop the last enabled language from being turned off.
	 */
	class LanguageAdapter extends BaseAdapter {

		final List<LanguagePackageRecord> items = new ArrayList<>();
		final List<LanguagePackageRecord> selectedItems = new ArrayList<>();
		final Context context;

		/**
		 * Copies the list instead of keeping the caller's reference. It seeds selectedItems with
		 * every record that is already checked. A null list gives an empty adapter.
		 */
		public LanguageAdapter(Context context, List<LanguagePackageRecord> data) {
			this.context = context;
			if (data != null) {
				items.addAll(data);
				for (LanguagePackageRecord r : data) {
					if (r.isChecked()) {
						selectedItems.add(r);
					}
				}
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		/**
		 * Every row reports id 0, so row identity comes only from position.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LanguageRowHolder holder;
			View row;
			// A freshly inflated row gets a new holder stored as its tag, and its download button
			// starts invisible. findRowHolder depends on this tag to find a row by language id.
			if (convertView == null) {
				row = LayoutInflater.from(context).inflate(R.layout.gs, parent, false);
				holder = new LanguageRowHolder(row);
				holder.downloadButton.setVisibility(View.INVISIBLE);
				row.setTag(holder);
			} else {
				row = convertView;
				holder = (LanguageRowHolder) row.getTag();
			}
			// Position -1, which createHolder passes, skips all binding and returns the bare row.
			if (position >= 0) {
				final LanguagePackageRecord record = items.get(position);
				holder.language = record;
				final LanguageRowHolder finalHolder = holder;
				// Listeners are set again on every bind because a recycled row may now show a
				// different record. Each closure captures the current record and holder. When
				// confirmed, the download starts, the button is swapped for the progress layout,
				// and progress is shown at 0 of the package length.
				holder.downloadButton.setOnClickListener(new ConfirmClickListener(context) {
					
					@Override
					public void onConfirmed(View v) {
						StatUtil.reportLangDownStart(record.getName());
						LanguageManager.getInstance().downloadLanguage(record.getId());
						finalHolder.downloadButton.setVisibility(View.GONE);
						finalHolder.progressLayout.setVisibility(View.VISIBLE);
						finalHolder.setProgress(0, record.getPackageInfoLength());
					}
					
					@Override
					public void onBeforeClick(View v) {
						StatUtil.FeatureStats.reportLangDownloadClick(record.getId());
						if (SharedPrefs.getBoolean2("push_lang_down_btn") && record.getId().equals(LanguageManager.getInstance().getRequestTag())) {
							String source = SharedPrefs.getString2("note_source");
							SharedPrefs.putLong("download_lang_success", System.currentTimeMillis());
							SharedPrefs.putString("download_lang_id", record.getId());
							if (StringUtils2.isEmpty(source)) {
								StatUtil.FeatureStats.reportNewLangDownload(record.getId());
							} else {
								StatUtil.FeatureStats.reportRecommendLangDownload(source, record.getId());
							}
						} else {
							SharedPrefs.putBoolean("push_lang_down_btn", false);
						}
					}
				});
				// Tapping the progress area cancels the download through the same pref key that
				// getStatus and getProgress use below.
				holder.progressLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						StatUtil.FeatureStats.reportLangDownloadCancelClick(record.getId());
						DownloadManager.getInstance().cancel(LanguageManager.getLanguagePrefKey(record.getId()));
					}
				});
				holder.chooseButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startDownload(getActivity(), record, finalHolder);
					}
				});
				// Any status other than -1 counts as in progress. In that case the progress layout
				// is shown and filled from the download manager, but only if the reported progress
				// is 0 or more.
				int status = DownloadManager.getInstance().getStatus(LanguageManager.getLanguagePrefKey(record.getId())); 
				boolean unchanged = record.isPackageUnchanged();
				boolean inProgress = status != -1;
				// The icon is hidden when the record reports its package as unchanged.
				holder.icon.setVisibility(unchanged ? View.GONE : View.VISIBLE);
				holder.chooseButton.setVisibility(View.GONE);
				holder.progressLayout.setVisibility(inProgress ? View.VISIBLE : View.GONE);
				if (inProgress) {
					long progress = DownloadManager.getInstance().getProgress(LanguageManager.getLanguagePrefKey(record.getId()));
					if (progress >= 0) {
						holder.setProgress(progress, record.getPackageInfoLength());
					}
				}
				// The old listener is removed before setChecked. Otherwise a recycled row would
				// fire the previous record's listener while showing the new record's state.
				holder.checkBox.setOnCheckedChangeListener(null);
				holder.checkBox.setChecked(record.isChecked());
				// When the last enabled box is unchecked, the setChecked(true) call fires this
				// listener again with isChecked true. That second call reports an enable and
				// stores true again. contains() keeps the record from being added twice.
				holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton v, boolean isChecked) {
						if (isChecked) {
							StatUtil.reportLangEnable(record.getName());
						} else {
							StatUtil.reportLangDisable(record.getName());
						}
						// Refuses to uncheck the last selected item and re-checks the box.
						// selectedItems holds records that started checked plus those toggled on
						// in this adapter instance.
						if (selectedItems.size() == 1 && !isChecked) {
							Toast.makeText(getActivity(), getString(R.string.ey), Toast.LENGTH_SHORT).show();
							v.setChecked(true);
						} else {
							if (isChecked) {
								if (!selectedItems.contains(record)) {
									selectedItems.add(record);
								}
							} else {
								selectedItems.remove(record);
							}
							record.setChecked(isChecked);
							LanguageManager.getInstance().setLanguageChecked(record.getId(), isChecked);
							notifyDataSetChanged();
						}
					}
				});
				if (holder.chooseButton.getVisibility() == View.VISIBLE) {
					holder.downloadButton.setVisibility(View.GONE);
					holder.localMarker.setVisibility(View.GONE);
				} else {
					// When the package has a local path, the row shows the local marker. Otherwise
					// it shows the download button, unless a download is already running.
					if (record.getLocalPath() != null) {
						holder.chooseButton.setVisibility(View.GONE);
						holder.downloadButton.setVisibility(View.GONE);
						holder.localMarker.setVisibility(View.VISIBLE);
					} else {
						holder.chooseButton.setVisibility(View.GONE);
						holder.localMarker.setVisibility(View.GONE);
						holder.downloadButton.setVisibility(inProgress ? View.GONE : View.VISIBLE);
					}
				}
				// The display name is asked for with the lowercased id passed as the default.
				holder.nameView.setText(record.getNameWithDefault(record.getId().toLowerCase()));
				holder.setSize(record.getPackageInfoLength());
			}
			return row;
		}
	}

	/**
	 * Caches the child views of one language row and the record it is currently bound to.
	 * findViewById results may be null, and setSize and setProgress check for that.
	 */
	static class LanguageRowHolder {

		LanguagePackageRecord language;
		
		CheckBox checkBox;
		TextView nameView;
		ViewGroup downloadButton;
		TextView sizeView;
		TextView chooseButton;
		ImageView icon;
		ViewGroup progressLayout;
		ProgressBar progressBar;
		TextView progressText;
		View localMarker;

		private LanguageRowHolder(View container) {
			checkBox = container.findViewById(R.id.vb);
			nameView = container.findViewById(R.id.vc);
			downloadButton = container.findViewById(R.id.a71);
			sizeView = container.findViewById(R.id.i7);
			chooseButton = container.findViewById(R.id.a6p);
			icon = container.findViewById(R.id.a6o);
			progressLayout = container.findViewById(R.id.a6q);
			progressBar = container.findViewById(R.id.a6r);
			progressText = container.findViewById(R.id.ve);
			localMarker = container.findViewById(R.id.a72);
		}

		public void setSize(long length) {
			if (sizeView != null) {
				sizeView.setText(MathUtil.formatSize(length));
			}
		}

		/**
		 * The percentage is 100 * position / length in long arithmetic, then cast to int. For
		 * example, position 512 and length 2048 give 25. A length of 0 or less skips the bar so
		 * that nothing is divided by zero. The text is still updated.
		 */
		public void setProgress(long position, long length) {
			if (progressText != null) {
				progressText.setText(StringUtils2.formatProgress(position, length));
			}
			if (progressBar != null && length > 0) {
				progressBar.setProgress((int) (100 * position / length));
			}
		}
	}

	/**
	 * Each action is checked on its own with equals, so an intent matches at most one branch. The
	 * receiver can call loadData and rebuild the whole list, or it can change a single visible row
	 * through findRowHolder.
	 */
	final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				final String action = intent.getAction();
				if ("emoji.input.freekeyboard.LANGUAGE_REMOVED".equals(action)) {
					onLanguageRemoved();
				}

				if ("emoji.input.freekeyboard.ACTION_LANGUAGE_DOWNLOAD_PROGRESS".equals(action)) {
					// A progress event updates the row twice. First it changes the row's
					// visibility, then it sets the progress again through updateDownloadProgress.
					// Rows that are not visible are ignored.
					final String id = SkinPackageRecordBase.getIdFromIntent(intent);
					final long length = SkinPackageRecordBase.getLengthFromIntent(intent);
					final long posiotion = SkinPackageRecordBase.getProgressFromIntent(intent);
					showDownloadProgress(id, length, posiotion);
                    updateDownloadProgress(id, length, posiotion);
				}

				if ("emoji.input.freekeyboard.ACTION_LANGUAGE_DOWNLOAD_FAILED".equals(action)) {
					// A cancelled download restores the download button without a toast. A real
					// failure also shows the message from the intent.
					final boolean isCanceled = SkinPackageRecordBase.isCancelledFromIntent(intent);
					final String message = SkinPackageRecordBase.getMsgFromIntent(intent);
					showDownloadFailed(SkinPackageRecordBase.getIdFromIntent(intent), isCanceled, message);
				    markDownloadFailed(SkinPackageRecordBase.getIdFromIntent(intent), isCanceled, message);
				}
				if ("emoji.input.freekeyboard.ACTION_LANGUAGE_DOWNLOAD_SUCCESS".equals(action)) {
				    // The list is reloaded and the language selected again before the prefs are
				    // compared. The comparison only decides the use_language flag and which stat
				    // is reported.
				    onLanguageDownloaded(SkinPackageRecordBase.getIdFromIntent(intent));
				    
				    String source = SharedPrefs.getString2("note_source");
				    String id = SkinPackageRecordBase.getIdFromIntent(intent);
				    
				    long now = System.currentTimeMillis();
				    long success = SharedPrefs.getLong2("download_lang_success");
				    String langId = SharedPrefs.getString2("download_lang_id");
				    log.debug("langId :    ---" + langId + "id:" + id);
				    // counts as a push-driven download only within five minutes of the click
				    if (id.equals(langId) && now - success <= 5 * 60000) {
				        SharedPrefs.putBoolean("use_language", true);
				        if (StringUtils2.isEmpty(source)) {
				            StatUtil.FeatureStats.reportNewLangDownloaded(langId);
                        } else {
                            StatUtil.FeatureStats.reportRecommendLangDownloaded(source, langId);
                        }
                    } else {
                        SharedPrefs.putBoolean("use_language", false);
                    }
				}
                if ("emoji.input.freekeyboard.LANGUAGE_UPDATE".equals(action)) {
                    loadData();
                    LanguageManager.getInstance().scheduleRefresh();
                }
			}
		}
	};

    /**
     * This only works when the row for the id is attached to recyclerView at the moment. Otherwise
     * the update is dropped.
     */
    private void updateDownloadProgress(String id, long length, long position) {
        LanguageRowHolder holder = findRowHolder(recyclerView, id);
        if (holder != null) {
            holder.setProgress(position, length);
        }
    }

	/**
	 * The first parameter is the language id that findRowHolder matches against.
	 */
	private void markDownloadFailed(String msg, boolean isCanceled, String message) {
	    LanguageRowHolder holder = findRowHolder(recyclerView, msg);
	    if (holder != null) {
	        ViewUtil.setViewsVisibility(View.GONE, holder.chooseButton);
	        ViewUtil.setViewsVisibility(View.GONE, holder.progressLayout);
	        ViewUtil.setViewsVisibility(View.VISIBLE, holder.downloadButton);
	        if (!isCanceled) {
	            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	        }
	    }
	}

	/**
	 * Static, so it needs only a Context. Confirming dismisses the dialog and then asks
	 * LanguageManager to remove the record's id. Cancelling only dismisses it.
	 */
	public static void showDeleteDialog(final Context context, final LanguagePackageRecord record) {
		StatUtil.FeatureStats.reportLangDeleteClick(record.getId());
		final ImeAlertDialog dialog = new ImeAlertDialog(context);
		dialog.setTitleResource(R.string.ix);
		dialog.setMessageResource(R.string.fc);
		dialog.setPositiveButton(R.string.fa, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				LanguageManager.getInstance().removeLanguage(record.getId());
				StatUtil.reportLangDelete(record.getName());
				StatUtil.FeatureStats.reportLangDeleteConfirm(record.getId());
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

	/**
	 * Scans only the child views attached right now. A row scrolled off screen, or a view without
	 * a LanguageRowHolder tag such as the placeholder, is never returned. A null view or no match
	 * gives null.
	 */
	public static LanguageRowHolder findRowHolder(RecyclerView view, String id) {
		if (view == null) {
			return null;
		}
		int childCount = view.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = view.getChildAt(i);
			if (child.getTag() instanceof LanguageRowHolder) {
				LanguageRowHolder holder = (LanguageRowHolder) child.getTag();
				if (holder.language != null && StringUtils2.textEquals(holder.language.getId(), id)) {
					return holder;
				}
			}
		}
		return null;
	}

	public static LanguageFragment newInstance(Bundle bundle) {
		final LanguageFragment languageFragment = new LanguageFragment();
		languageFragment.setArguments(bundle);
		return languageFragment;
	}

	/**
	 * Reads the labels once when the view is created, so that the dialogs in startDownload do not
	 * need to call getString each time.
	 */
	private void loadLabels() {
		title = getString(R.string.hb);
		positiveText = getString(R.string.fa);
		negativeText = getString(R.string.f2);
		downloadMsg = getString(R.string.j2);
		successText = getString(R.string.j5);
	}

	/**
	 * An empty language code falls back to "EN_US". The same code is then the SharedPrefs key
	 * under which the chosen layout is saved, with "QWERTY" as the default read back.
	 */
	public static void showLanguageDialog(final Context context, final LanguagePackageRecord langModel) {
		try {
			String lang;
			if (StringUtils2.isEmpty(langModel.getLang())) {
				lang = "EN_US";
			} else {
				lang = langModel.getLang();
			}
			List<String> layouts = LanguageManager.getInstance().getLayoutsForLanguage(lang);
			
			final View view = LayoutInflater.from(context).inflate(R.layout.fc, null);
			final AlertDialog dialog = new AlertDialog.Builder(context).create();
			dialog.setCanceledOnTouchOutside(true);
			// The dialog is shown before setContentView because AlertDialog sets up its own
			// content when it is first created. Setting the custom view afterwards keeps it from
			// being replaced.
			dialog.show();
			dialog.setContentView(view);
			TextView name = (TextView) view.findViewById(R.id.a2j);
			name.setText(langModel.getName() + " " + context.getString(R.string.h8));
			RadioGroup rb = (RadioGroup) view.findViewById(R.id.a2k);
			for (String item : layouts) {
				final String layoutName = LanguageManager.getInstance().getLayoutDisplayName(item);
				// Each button shows the raw layout item, but the checked state and the saved value
				// use the display name from getLayoutDisplayName. The saved pref must therefore
				// match the display name for the button to start checked.
				final RadioButton radioButton = new RadioButton(context);
				radioButton.setText(item);
				radioButton.setTextColor(MainApp.getInstance().getResources().getColor(R.color.ga));
				final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewUtil.dpToPx(context, 50));
				radioButton.setGravity(Gravity.CENTER_VERTICAL);
				radioButton.setBackgroundColor(MainApp.getInstance().getResources().getColor(R.color.kb));
				radioButton.setButtonDrawable(R.drawable.a4x);
				radioButton.setLayoutParams(params);
				radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension( R.dimen.hg ));
				android.support.v4.view.ViewCompat.setPaddingRelative(radioButton, ViewUtil.dpToPx(context, 16), 0, 0, 0);
				String savedLayout = SharedPrefs.getStringOr(lang, "QWERTY");
				
				if (savedLayout.equals(layoutName)) {
					radioButton.setChecked(true);
				}
				final String languageCode = lang;
				// Choosing a button applies the layout, saves it under the language code, and
				// closes the dialog. It does not rely on the RadioGroup's own change events.
				radioButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						LanguageManager.getInstance().setSubtypeLayout(languageCode, layoutName);
						SharedPrefs.putString(languageCode, layoutName);
						dialog.dismiss();
						StatUtil.FeatureStats.reportLangChooseLayout(languageCode, layoutName);
					}
				});
				rb.addView(radioButton);
			}
			View line = view.findViewById(R.id.a2l);
			LinearLayout deleteButton = (LinearLayout) view.findViewById(R.id.a2m);
			// The delete row is hidden, but its listener is still set. If it were shown, it would
			// close this dialog and open showDeleteDialog.
			line.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.GONE);
			deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					showDeleteDialog(context, langModel);
				}
			});
		} catch (Exception e) {
			log.warn("showDialogForLayout: ", e);
		}
	}

    /**
     * Rebuilds the list so the new local path and checked state appear, then reselects the
     * language and shows the soft input.
     */
    private void onLanguageDownloaded(String id) {
        loadData();
        LanguageManager.getInstance().reloadSelectedLanguage(id);
        SoftInputUtil.showSoftInput();
    }

	private void showDownloadProgress(String id, long size, long progress) {
		LanguageRowHolder holder = findRowHolder(recyclerView, id);
		if (holder != null) {
			ViewUtil.setViewsVisibility(View.GONE, holder.chooseButton);
			ViewUtil.setViewsVisibility(View.VISIBLE, holder.progressText);
			// The download button is made INVISIBLE rather than GONE, so it keeps its space in the
			// row while the progress text is shown.
			ViewUtil.setViewsVisibility(View.INVISIBLE, holder.downloadButton);
			holder.setProgress(progress, size);
		}
	}
	
	private void showDownloadFailed(String id, boolean isCanceled, String message) {
		LanguageRowHolder holder = findRowHolder(recyclerView, id);
		if (holder != null) {
		    ViewUtil.setViewsVisibility(View.GONE, holder.progressLayout);
		    ViewUtil.setViewsVisibility(View.GONE, holder.chooseButton);
		    ViewUtil.setViewsVisibility(View.VISIBLE, holder.downloadButton);
			if (!isCanceled) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void onLanguageRemoved() {
		loadData();
	    LanguageManager.getInstance().scheduleRefresh();
	}
	
	/**
	 * Asks for confirmation with the labels from loadLabels. On confirm, the listener updates the
	 * holder it was given, not a holder looked up by id. A failed download shows the choose button
	 * again, and a cancelled one shows no toast.
	 */
	public void startDownload(final Context context, final LanguagePackageRecord record, final LanguageRowHolder holder) {
		StatUtil.FeatureStats.reportLangDownloadClick(record.getId());
		final ImeAlertDialog dialog = new ImeAlertDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(downloadMsg);
		dialog.setPositiveButtonWithText(positiveText, new OnClickListener() {
			@Override
			public void onClick(View v) {
			    dialog.dismiss();
			    StatUtil.reportLangDownStart(record.getName());
				LanguageManager.getInstance().startDownload(record.getId(), new DownloadManager.DownloadListener() {

					@Override
					public void onStart(DownloadManager.DownloadItem state) {
						holder.chooseButton.setVisibility(View.GONE);
						holder.progressLayout.setVisibility(View.VISIBLE);
						holder.setProgress(0, state.length);
					}

					@Override
					public void onProgress(DownloadManager.DownloadItem state, long progress) {
						holder.setProgress(progress, state.length);
					}

					@Override
					public void onFailed(DownloadManager.DownloadItem state, boolean isCanceled, String message) {
						holder.chooseButton.setVisibility(View.VISIBLE);
						holder.progressLayout.setVisibility(View.GONE);
						if (!isCanceled) {
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(DownloadManager.DownloadItem state) {
						holder.icon.setVisibility(View.GONE);
						holder.chooseButton.setVisibility(View.GONE);
						holder.progressLayout.setVisibility(View.GONE);
						Toast.makeText(context, successText, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		dialog.setNegativeButtonWithText(negativeText, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreateView, so recyclerView exists when loadData sets the
		// adapter.
		loadData();
		LanguageManager.getInstance().scheduleRefresh();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These are the five actions the receiver handles. Registering in onCreate and
		// unregistering in onDestroy keeps the receiver active across view recreation.
		final List<String> actions = new ArrayList<>();
		actions.add("emoji.input.freekeyboard.LANGUAGE_REMOVED");
		actions.add("emoji.input.freekeyboard.ACTION_LANGUAGE_DOWNLOAD_FAILED");
		actions.add("emoji.input.freekeyboard.ACTION_LANGUAGE_DOWNLOAD_PROGRESS");
		actions.add("emoji.input.freekeyboard.ACTION_LANGUAGE_DOWNLOAD_SUCCESS");
		actions.add("emoji.input.freekeyboard.LANGUAGE_UPDATE");
        AndroidUtils.registerLocalReceiverSafely(getActivity(), receiver, 
                AndroidUtils.addActionsToFilter(null, actions.toArray(new String[]{}))
                );
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept across view recreation and returned as is. onDestroyView removes
		// it from its parent so it can be attached again here.
		if (rootView != null) {
			return rootView;
		}
		rootView = inflater.inflate(R.layout.cq, container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.sk);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		loadLabels();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AndroidUtils.unregisterLocalReceiverSafely(getActivity(), receiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ViewUtil.removeFromParent(rootView);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
        log.debug("LanguageMgr.shared().needToScroll() :" + LanguageManager.getInstance().isForceRefresh());
		final List<LanguagePackageRecord> all = LanguageManager.getInstance().getLanguageRecords();

        // Scrolling to the requested language waits for the first frame that has child rows.
        // onPreDraw returns false and cancels drawing until rows exist. Then it scrolls to the
        // requested record's index in the sorted list.
        if (LanguageManager.getInstance().isForceRefresh() && all.size() > 0) {
            rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    if (recyclerView.getChildCount() > 0) {
                        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        LanguagePackageRecord record = LanguageManager.getInstance().findLanguageRecord(LanguageManager.getInstance().getRequestTag());
                        log.debug("record == null  " + (record == null) + "id :" + LanguageManager.getInstance().getRequestTag());
                        if (record != null) {
                            // The index is taken from every record, sorted the
                            // same way loadData sorts. The adapter's rows follow a one-row
                            // placeholder, so row positions run one above these indices.
                            int totalindex = LanguageUtil.sortLanguages(all).indexOf(record);
                            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            log.debug("totalindex : " + totalindex);
                            manager.scrollToPositionWithOffset(totalindex, 0);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

		// The list is reloaded on every resume. This sets the adapter that the pre-draw listener
		// above waits for.
		loadData();
	}
}
