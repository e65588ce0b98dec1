/*
 * Generic list adapter base in which subclasses supply only bindHolder. getView obtains a
 * ViewHolder for the row layout given at construction, has the subclass fill it for the item at
 * that position, and returns the holder's root view. The item list is stored as passed, with no
 * copy, so changes made to it elsewhere show once the adapter is notified.
 */
package net.selvarel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseItemAdapter<T> extends BaseAdapter {

	protected Context context;

	protected LayoutInflater inflater;

	protected List<T> items;

	protected final int layoutRes;

	public BaseItemAdapter(Context context, List<T> items, int layoutRes) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = items;
		this.layoutRes = layoutRes;
	}

	public abstract void bindHolder(ViewHolder holder, T item, int position);

	private ViewHolder obtainHolder(int position, View convertView, ViewGroup parent) {
		return ViewHolder.obtain(this.context, convertView, parent, layoutRes, position);
	}

	@Override
	public int getCount() {
		return CollectionUtils.size(items);
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = obtainHolder(position, convertView, parent);
		bindHolder(holder, getItem(position), position);
		return holder.getRootView();
	}

}
