/*
 * Wraps a plain Dialog that shows an inflated tip view with a formatted title and a confirm
 * control. The constructor builds the view and styles the window, and show() installs the view
 * after showing the dialog. Callers attach the confirm action and the touch-outside behaviour.
 */
package net.selvarel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import emoji.input.freekeyboard.R;

public class TipDialog
{
	private Dialog dialog;
	private View view;
	private TextView titleView;
	private TextView confirmView;
	
	@SuppressLint("InflateParams")
	public TipDialog(Context context)
	{
		try
		{
			view = LayoutInflater.from(context).inflate(R.layout.bx, null);
			titleView = (TextView)view.findViewById(R.id.pz);
			// The title comes from string pu formatted with string r7 as its single argument.
			titleView.setText(context.getString(R.string.pu, context.getString(R.string.r7)));
			dialog = new Dialog(context);
			Window window = dialog.getWindow();
			window.setBackgroundDrawableResource(android.R.color.transparent);
			LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			// The window is centred and then offset 100 pixels vertically from that centre.
			lp.y = -100;
			window.setAttributes(lp);
			
			confirmView = (TextView)view.findViewById(R.id.q1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void show()
	{
		dialog.show();
		if (view != null)
		{
			// The content view is set after show(), and only while the view reference is still
			// held.
			dialog.setContentView(view);
		}
	}
	
	public void dismiss()
	{
		// After dismiss the view reference is cleared; the dialog keeps the content view it was
		// given, so show() again shows it as before.
		view = null;
		dialog.dismiss();
	}
	
	public void setOnConfirmClickListener(View.OnClickListener listener)
	{
		// The listener replaces any earlier one and does not dismiss the dialog by itself.
		confirmView.setOnClickListener(listener);
	}
	
	public void setCancelableOnTouchOutside(boolean cancelable)
	{
		dialog.setCanceledOnTouchOutside(cancelable);
	}
}
