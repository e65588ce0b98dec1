/*
 * Shows a list of language packages as a dialog over the keyboard, marks the current language and
 * switches to the one the user taps. The constructor sizes and positions the dialog from the
 * display metrics, inflates and themes the content, wires the settings button and the list, and
 * registers a receiver for the home key. showAt then attaches the dialog to the given view's
 * window, shows it, applies the stored size and position and installs the content. Dismissal by
 * any path runs the dismiss listener, which unregisters that receiver.
 */
package net.selvarel;

import android.annotation.SuppressLint;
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

import com.fennotix.core.dict.LatinIME;
import com.fennotix.ui.activity.MainActivity;

import emoji.input.freekeyboard.R;

import java.util.List;

public class LanguagePickerDialog
{
	private Context context;
	private AlertDialog dialog;
	private int dialogWidth;
	private int dialogHeight;
	/**
	 * Upper bound on dialogHeight: three quarters of the screen height in pixels.
	 */
	private int maxHeight;
	
	/**
	 * Window offsets computed once in the constructor and written into the window attributes by
	 * showAt.
	 */
	private int dialogX;
	private int dialogY;
	
	private View contentView;
	private View settingsButton;
	private ListView listView;
	private PickerAdapter adapter;
	private HomeKeyReceiver homeKeyReceiver;
	
	@SuppressLint("InflateParams")
	public LanguagePickerDialog(Context context, List<LanguagePackageRecord> items, final LatinIME ime, int offsetY)
	{
		this.context = context;
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		float density = metrics.density;
		
		// Integer arithmetic, so a 1080 px wide screen gives 1080 * 13 / 15 = 936 px.
		dialogWidth = screenWidth * 13 / 15;
		maxHeight = screenHeight * 3 / 4;
		// One pixel per density unit per item plus 53 density units for each item and one extra
		// row. With density 2 and 4 items: 2 * 4 + 53 * 2 * 5 = 538 px, which then stays under the
		// cap of 1440 px on a 1920 px tall screen.
		dialogHeight = (int)((density * 1 * items.size()) + (53 * density * (items.size() + 1)));
		dialogHeight = dialogHeight >= maxHeight ? maxHeight : dialogHeight;
		
		dialogX = 0;
		// A zero offset is replaced by 110, which the next line scales to 110 * 5 / 4 = 137 with
		// integer division.
		if (offsetY == 0)
		{
			offsetY = 110;
		}
		// Centres the dialog vertically and then raises it by the scaled offset. For a 1920 px
		// screen, a 538 px dialog and offsetY 0: 960 - 269 - 137 = 554.
		dialogY = screenHeight / 2 - dialogHeight / 2 - offsetY * 5 / 4;
		try
		{
			// applyTheme colours contentView, so it must run after this inflation.
			contentView = LayoutInflater.from(context).inflate(R.layout.dj, null);
			applyTheme();
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCanceledOnTouchOutside(true);
			// Runs for every dismissal, including a touch outside the dialog, the settings button,
			// a list tap and the home key.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface d)
				{
					AndroidUtils.unregisterReceiverSafely(LanguagePickerDialog.this.context, homeKeyReceiver);
				}
			});
			
			settingsButton = contentView.findViewById(R.id.w0);
			listView = (ListView)contentView.findViewById(R.id.w2);
			
			// The adapter holds the sorted list, so list positions resolve against the sorted
			// order and not the order of items.
			List<LanguagePackageRecord> sorted = LanguageUtil.sortLanguages(items);
			adapter = new PickerAdapter(context, sorted);
			listView.setAdapter(adapter);
			
			settingsButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					MainActivity.start(LanguagePickerDialog.this.context, 2);
				}
			});
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
				{
					dialog.dismiss();
					// The record is read from the adapter at the tapped position, so it is the
					// sorted entry shown in that row.
					LanguageManager.getInstance().switchLanguage(ime, adapter.getDataItem(position));
					adapter.notifyDataSetChanged();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// This action is broadcast for several reasons; HomeKeyReceiver acts only when the reason
		// is the home key.
		IntentFilter homeKeyFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		homeKeyReceiver = new HomeKeyReceiver();
		AndroidUtils.registerReceiverSafely(this.context, homeKeyReceiver, homeKeyFilter);
	}
	
	// Binds the dialog to the window of the given view so it can be shown over it
	public static void attachToWindow(AlertDialog dialog, View v)
	{
		// With no token, because the view is not attached to a window, the dialog keeps its
		// default window type and dim.
		IBinder windowToken = v.getWindowToken();
		if (windowToken != null)
		{
			Window window = dialog.getWindow();
			window.setDimAmount(0f);
			LayoutParams lp = window.getAttributes();
			lp.token = windowToken;
			// An attached dialog type needs the parent window's token, which is why the token is
			// set on the same attributes.
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(lp);
			
			// This flag inverts the window's input-method focus setting, so the dialog does not
			// claim the input method from the editor.
			window.addFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
	}
	
	public void applyTheme()
	{
		SkinPackage currSkin = SkinManager.getInstance().getCurrentSkin();
		// The dialog colour is used unless it is pure black or white. Otherwise the key text
		// colour is used, then the menu bar colour, each with alpha cut to nine tenths by integer
		// division: 255 / 10 * 9 = 225.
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
		attachToWindow(dialog, v);
		try
		{
			// A failure to show is printed and the method continues to set the window attributes.
			dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Size and position are written after show(), overriding the layout the dialog applied
		// when it was shown.
		LayoutParams lp = dialog.getWindow().getAttributes();
		lp.x = dialogX;
		lp.y = dialogY;
		lp.width = dialogWidth;
		lp.height = dialogHeight;
		dialog.getWindow().setAttributes(lp);
		
		// The content is installed only after show(), because AlertDialog builds its own layout on
		// its first show and that layout would replace a view set earlier.
		dialog.setContentView(contentView);
	}
	
	class HomeKeyReceiver extends BroadcastReceiver
	{
		final String reasonExtra = "reason";
		final String homeKeyValue = "homekey";
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Both the action and the reason extra must match; other close-system-dialog
			// broadcasts are ignored.
			if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
			        && homeKeyValue.equals(intent.getStringExtra(reasonExtra)))
			{
				dialog.dismiss();
				// The receiver is also unregistered whenever the dialog is dismissed by any other path.
				AndroidUtils.unregisterReceiverSafely(LanguagePickerDialog.this.context, homeKeyReceiver);
			}
		}
	}
	
	class PickerAdapter extends BaseAdapter
	{
		private Context context;
		private List<LanguagePackageRecord> items;
		/**
		 * Captured once at construction; every row's icon is compared against this value.
		 */
		private String locale;
		
		private PickerAdapter(Context context, List<LanguagePackageRecord> data)
		{
			this.context = context;
			this.items = data;
			this.locale = LanguageManager.getInstance().getCurrentSubtype().getLocale();
		}
		
		@Override
		public int getCount()
		{
			// A null list yields zero rows.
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
			// A row is inflated only when no recycled view is given; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.b3, null);
				holder = new ViewHolder();
				holder.label = (TextView)convertView.findViewById(R.id.nm);
				// Set once on inflation, so recycled rows keep the selected state.
				holder.label.setSelected(true);
				holder.icon = (ImageView)convertView.findViewById(R.id.nn);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			LanguagePackageRecord record = getDataItem(position);
			if (record != null)
			{
				holder.label.setText(record.getName());
				// The name is taken from getNameWithDefault, with the lowercased id as the
				// fallback argument.
				holder.label.setText(record.getNameWithDefault(record.getId().toLowerCase()));
				// Case-insensitive match of the record's language against the stored locale
				// chooses the marker drawable.
				if (record.getLang().equalsIgnoreCase(locale))
				{
					holder.icon.setImageResource(R.drawable.aml);
				}
				else
				{
					holder.icon.setImageResource(R.drawable.amj);
				}
			}
			return convertView;
		}
		
		public LanguagePackageRecord getDataItem(int position)
		{
			// No bounds check: a position outside the list throws from List.get.
			return items.get(position);
		}
		
		class ViewHolder
		{
			private TextView label;
			private ImageView icon;
		}
	}
	
}
