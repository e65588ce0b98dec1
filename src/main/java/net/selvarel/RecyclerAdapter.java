/*
 * Base RecyclerView adapter whose holders report item clicks to one shared listener, passing the
 * clicked holder's adapter position. onCreateViewHolder delegates to createHolder. Here
 * createHolder returns null and getItemCount returns 0.
 */
package net.selvarel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclerAdapter<T extends RecyclerAdapter.ClickableViewHolder> extends  RecyclerView.Adapter{
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public T createHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public abstract <F> F getItem(int position);

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * As an inner class, each holder reads the adapter's current listener at click time, so a
     * listener set after the holders exist still takes effect. Only the two-argument constructor
     * called with true attaches the click handler.
     */
    public abstract class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public ClickableViewHolder(View itemView) {
            this(itemView, false);
        }
        public ClickableViewHolder(View itemView, boolean setListener) {
            super(itemView);
            if (setListener) {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
