/*
 * Lets the user tick which language packages are enabled in a dialog over the keyboard and saves
 * the choice on confirm. The constructor seeds the selection set from each record's checked flag,
 * sizes and places the dialog, and wires the list, back, confirm and cancel controls on the same
 * layout the picker uses. List taps only toggle membership in the set and redraw the list. The
 * checked state in LanguageManager is written only when Confirm is pressed with at least one entry
 * selected. A home-key receiver is registered at construction and unregistered on any dismissal.
 */
package net.selvarel;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennotix.core.dict.LatinIME;
import com.fennotix.ui.activity.MainActivity;

import emoji.input.freekeyboard.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LanguageSelectDialog
{
	private Context context;
	private AlertDialog dialog;
	private int dialogWidth;
	private int dialogHeight;
	private int maxHeight;

	private int dialogX;
	private int dialogY;

	private View contentView;

	/**
	 * Working selection, compared by the records' equals and hashCode; it starts from isChecked
	 * and is changed only by list taps until Confirm writes it out.
	 */
	private Set<LanguagePackageRecord> selected = new HashSet<LanguagePackageRecord>();

	private View confirmButton;
	private View cancelButton;
	private ImageView backButton;
	private TextView titleView;
	private ListView listView;
	private LanguageAdapter adapter;
	
	private HomeKeyReceiver homeKeyReceiver;
	
	public LanguageSelectDialog(Context context, List<LanguagePackageRecord> items, final LatinIME ime,
			final Callback callback)
	{
		this.context = context;

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		float density = metrics.density;

		dialogWidth = screenWidth * 13 / 15;
		maxHeight = screenHeight * 3 / 4;
		// Kept final so that the confirm listener can walk the same sorted records the list shows.
		final List<LanguagePackageRecord> sorted = LanguageUtil.sortLanguages(items);
		for (LanguagePackageRecord item : sorted)
		{
			if (item.isChecked())
			{
				selected.add(item);
			}
		}
		// Rows are budgeted at 100 density units each, plus one extra row. Density 2 with 4 items
		// gives 2 * 4 + 100 * 2 * 5 = 1008 px, capped at maxHeight.
		dialogHeight = (int) ((density * 1 * sorted.size()) + (100 * density * (sorted.size() + 1)));
		dialogHeight = dialogHeight >= maxHeight ? maxHeight : dialogHeight;

		dialogX = 0;
		// The fixed 137 matches the picker's default 110 * 5 / 4. On a 1920 px screen with a 1008
		// px dialog: 960 - 504 - 137 = 319.
		dialogY = screenHeight / 2 - dialogHeight / 2 - 137;
		try
		{
			contentView = LayoutInflater.from(context).inflate(R.layout.dj, null);
			applyTheme();
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface d)
				{
					AndroidUtils.unregisterReceiverSafely(LanguageSelectDialog.this.context, homeKeyReceiver);
				}
			});

			titleView = (TextView) contentView.findViewById(R.id.vz);
			// Reuses the picker layout: the title is replaced, the w0 view becomes an image back
			// button and w3 is made visible.
			titleView.setText(R.string.kf);
			backButton = (ImageView)contentView.findViewById(R.id.w0);
			backButton.setImageResource(R.drawable.aq2);
			listView = (ListView) contentView.findViewById(R.id.w2);
			contentView.findViewById(R.id.w3).setVisibility(View.VISIBLE);
			confirmButton = contentView.findViewById(R.id.w5);
			cancelButton = contentView.findViewById(R.id.w6);

			adapter = new LanguageAdapter(context, sorted);
			listView.setAdapter(adapter);
			backButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.dismiss();
					MainActivity.start(LanguageSelectDialog.this.context, 2);
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
				{
					final LanguagePackageRecord dictPackageRecord = adapter.getDataItem(position);
					// Tapping an entry toggles it in or out of the selection; nothing is saved
					// until Confirm.
					if (selected.contains(dictPackageRecord))
					{
						selected.remove(dictPackageRecord);
					}
					else
					{
						selected.add(dictPackageRecord);
					}
					adapter.notifyDataSetChanged();
				}
			});
			
			confirmButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// An empty selection shows a toast and keeps the dialog open, so at least one
					// language always stays checked.
					if (selected.size() == 0)
					{
						Toast.makeText(LanguageSelectDialog.this.context,
								LanguageSelectDialog.this.context.getString(R.string.ey), Toast.LENGTH_SHORT).show();
						return;
					}
					dialog.dismiss();
					// Every sorted record is written, so entries that were unticked are explicitly
					// set to unchecked.
					for (LanguagePackageRecord record : sorted)
					{
						if (selected.contains(record))
						{
							LanguageManager.getInstance().setLanguageChecked(record.getId(), true);
						}
						else
						{
							LanguageManager.getInstance().setLanguageChecked(record.getId(), false);
						}
					}
					
					// Called only after all checked states are written and the dialog is
					// dismissed.
					callback.onConfirm();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Cancel writes nothing to LanguageManager, so the selection made in the
					// dialog is dropped.
					dialog.dismiss();
					callback.onCancel();
				}
			});
			

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		IntentFilter homeKeyFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		homeKeyReceiver = new HomeKeyReceiver();
		AndroidUtils.registerReceiverSafely(this.context, homeKeyReceiver, homeKeyFilter);
	}

	// Binds the dialog to the window of the given view so it can be shown over it
	public static void attachToWindow(AlertDialog dialog, View v)
	{
		// A view that is not yet attached has no token; the dialog then keeps its default window
		// settings.
		IBinder windowToken = v.getWindowToken();
		if (windowToken != null)
		{
			Window window = dialog.getWindow();
			window.setDimAmount(0f);
			LayoutParams lp = window.getAttributes();
			lp.token = windowToken;
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(lp);

			// Inverts the window's input-method focus setting so the dialog does not take the
			// input method from the editor.
			window.addFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
	}

	public void dismiss()
	{
		// Guards against a dialog that was never created because the constructor's try block
		// failed before create().
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

	public void applyTheme()
	{
		SkinPackage currSkin = SkinManager.getInstance().getCurrentSkin();
		// Order of choice: the dialog colour unless pure black or white, then the key text colour,
		// then the menu bar colour. The fallback colours have alpha reduced by integer division,
		// e.g. 200 / 10 * 9 = 180.
		if (currSkin.keyboardDialogBkColor != Color.BLACK
				&& currSkin.keyboardDialogBkColor != Color.WHITE)
		{
			contentView.setBackgroundColor(currSkin.keyboardDialogBkColor);
		}
		else if (currSkin.keyboardKeyTextColor != Color.BLACK
				&& currSkin.keyboardKeyTextColor != Color.WHITE)
		{
			contentView.setBackgroundColor(Color.argb(
					Color.alpha(currSkin.keyboardKeyTextColor) / 10 * 9,
					Color.red(currSkin.keyboardKeyTextColor),
					Color.green(currSkin.keyboardKeyTextColor),
					Color.blue(currSkin.keyboardKeyTextColor)
			));
		}
		else
		{
			contentView.setBackgroundColor(Color.argb(Color.alpha(currSkin.menuBarBkColor) / 10 * 9,
					Color.red(currSkin.menuBarBkColor),
					Color.green(currSkin.menuBarBkColor),
					Color.blue(currSkin.menuBarBkColor)));
		}
	}

	public void showAt(View v)
	{
		StatUtil.reportSkinBackgroundNextClick();
		attachToWindow(dialog, v);
		// Unlike the picker, an exception from show() is not caught here and reaches the caller.
		dialog.show();

		// Window size and offsets are applied after show() so they replace what the dialog set up
		// when shown.
		LayoutParams lp = dialog.getWindow().getAttributes();
		lp.x = dialogX;
		lp.y = dialogY;
		lp.width = dialogWidth;
		lp.height = dialogHeight;
		dialog.getWindow().setAttributes(lp);

		// Set after show() because AlertDialog installs its own layout on the first show.
		dialog.setContentView(contentView);
	}

	class HomeKeyReceiver extends BroadcastReceiver
	{
		final String reasonExtra = "reason";
		final String homeKeyValue = "homekey";
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only a close-system-dialogs broadcast whose reason extra is the home key dismisses
			// the dialog; Callback is not notified on this path.
			if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
			        && homeKeyValue.equals(intent.getStringExtra(reasonExtra)))
			{
				dialog.dismiss();
				// The receiver is also unregistered whenever the dialog is dismissed by any other path.
				AndroidUtils.unregisterReceiverSafely(LanguageSelectDialog.this.context, homeKeyReceiver);
			}
		}
	}
	
	class LanguageAdapter extends BaseAdapter
	{
		private Context context;
		private List<LanguagePackageRecord> items;

		private LanguageAdapter(Context context, List<LanguagePackageRecord> data)
		{
			this.context = context;
			this.items = data;
		}

		@Override
		public int getCount()
		{
			// A null list shows no rows.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return getDataItem(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				// Inflated only when there is no recycled row; otherwise the holder saved in the
				// tag is reused.
				convertView = LayoutInflater.from(context).inflate(R.layout.b3, null);
				holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.nm);
				holder.label.setSelected(true);
				holder.icon = (ImageView) convertView.findViewById(R.id.nn);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			LanguagePackageRecord record = getDataItem(position);
			if (record != null)
			{
				holder.label.setText(record.getNameWithDefault(record.getId().toLowerCase()));
				
				// The icon reflects the in-dialog selection set, not the stored checked flag, so
				// toggles show at once after notifyDataSetChanged.
				if (selected.contains(record))
				{
					holder.icon.setImageResource(R.drawable.aq3);
				}
				else
				{
					holder.icon.setImageResource(R.drawable.aq6);
				}
			}
			return convertView;
		}

		public LanguagePackageRecord getDataItem(int position)
		{
			// Throws for a position outside the list; there is no bounds check.
			return items.get(position);
		}

		class ViewHolder
		{
			private TextView label;
			private ImageView icon;
		}
	}

	/**
	 * onConfirm follows a successful save; onCancel follows only the Cancel button, not a touch
	 * outside or the home key.
	 */
	public interface Callback
	{
		public void onConfirm();

		public void onCancel();
	}

}
