/*
 * Adapter for the bare file names of one folder that lets the user tick images. It keeps the
 * ticked items as full paths (folderPath + "/" + name) and passes the live list to the listener
 * after each toggle. Names found as keys in disabledItems are drawn at half opacity with the tick
 * shown and cannot be clicked. setDisabledItems must be called before any cell binds, since
 * bindHolder reads the map without a null check.
 */
package net.selvarel;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import emoji.input.freekeyboard.R;

/**
 * 可以呼出勾选box的GridView
 */
public class SelectableFolderAdapter extends BaseItemAdapter<String> {
    /**
     * getSelected returns this same list, not a copy, so later toggles show up in any reference a
     * caller holds.
     */
    private List<String> selected = new ArrayList<>();
    private String folderPath;
    private HashMap<String, Boolean> disabledItems;
    private OnSelectionChangedListener selectionListener;


    public List<String> getSelected() {
        return selected;
    }

    public void setDisabledItems(HashMap<String, Boolean> disabledItems) {
        // equals compares map contents, so passing an equal map skips the clear. A different map
        // empties the previous one, which also empties it for anyone else holding it.
        if(this.disabledItems != null && !this.disabledItems.equals(disabledItems)) {
            // clear, we want to refresh
            this.disabledItems.clear();
        }

        this.disabledItems = disabledItems;
    }

    public SelectableFolderAdapter(Context context, List<String> images,
                                   int layoutResId, String folderPath) {
        super(context, images, layoutResId);
        selected.clear();
        this.folderPath = folderPath;
    }

    @Override
    public void bindHolder(final ViewHolder holder, final String item, int position) {
        holder.findView(R.id.p8).setVisibility(View.GONE);

        if(selected.contains(folderPath + "/" + item)) {
            holder.findView(R.id.p7).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.p7).setVisibility(View.GONE);
        }

        // if disabled, make it translucent and not clickable
        if(disabledItems.containsKey(item)) {
            holder.findView(R.id.p7).setAlpha(0.5f);
            holder.findView(R.id.p7).setVisibility(View.VISIBLE);
            holder.findView(R.id.p6).setAlpha(0.5f);
            holder.getRootView().setEnabled(false);
            holder.getRootView().setClickable(false);
        } else {
            // Cells are reused, so alpha and enabled state are reset here in case the view last
            // showed a disabled item.
            holder.findView(R.id.p7).setAlpha(1f);
            holder.findView(R.id.p6).setAlpha(1f);
            holder.getRootView().setEnabled(true);
            holder.getRootView().setClickable(true);

            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles by path string: with folderPath "/sdcard/pics" and item "a.png", the
                    // first tap adds "/sdcard/pics/a.png" and shows the tick, and the next tap
                    // removes it.
                    if(selected.contains(folderPath + "/" + item)) {
                        selected.remove(folderPath + "/" + item);
                        holder.findView(R.id.p7).setVisibility(View.GONE);
                    } else {
                        selected.add(folderPath + "/" + item);
                        holder.findView(R.id.p7).setVisibility(View.VISIBLE);
                    }

                    if(selectionListener != null) {
                        selectionListener.onSelectionChanged(selected);
                    }
                }
            });
        }

        holder.setImageUrl(R.id.p6, "file://" + folderPath + "/" + item);
    }

    public void setSelectionListener(OnSelectionChangedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public static interface OnSelectionChangedListener {
        void onSelectionChanged(List<String> selected);
    }
}
