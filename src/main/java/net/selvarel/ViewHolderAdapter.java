package net.selvarel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A generic base adapter to avoid writing boilerplate ViewHolder patterns in each and every adapter.
 * Subclasses will need to define a View holder class and implement the createViewHolder and
 * bindViewHolder methods.
 */
public abstract class ViewHolderAdapter<T, E> extends BaseAdapter {
    protected Context context;
    private List<T> items;
    private int layoutResId;

    protected ViewHolderAdapter(Context context, List<T> items, int layoutResId) {
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem would still throw if it were called.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids are not stable across setItems or reordering.
        return i;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View row, ViewGroup parent) {
        E holder;
        // Only new rows get a holder; recycled rows reuse the holder stored in their tag, which
        // createViewHolder must keep consistent with E.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with a null parent drops the layout params of the row's root element.
            row = inflater.inflate(layoutResId, null);
            holder = createViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (E) row.getTag();
        }

        T item = getItem(position);
        // Null items or holders leave the recycled row showing whatever it was last bound to.
        if (holder != null && item !=null) {
            bindViewHolder(holder, getItem(position));
        }

        return row;
    }

    /**
     * Create your ViewHolder object here
     *
     * @param row The inflated layout view given a layoutResId
     * @return The ViewHolder to be instantiated
     */
    public abstract E createViewHolder(View row);

    /**
     * Bind your ViewHolder objects and data here
     *
     * @param holder The holder for that row
     * @param data The data for that row
     */
    public abstract void bindViewHolder(E holder, T data);

    /**
     * Set a new data set; call notifyDataSetChanged() afterwards to update the adapter to reflect it.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

}
