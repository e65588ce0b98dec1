/*
 * Estimates how far a view is scrolled from its top, or how far it still is from its bottom, by
 * branching on whether the view is a ScrollView, ListView or RecyclerView. The list branches
 * multiply one child's height by an item count, so they are exact only when every row shares that
 * height.
 */
package net.selvarel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollOffsetCalculator {


    /**
     * Returns how far the view is scrolled from its top, or when isInTop is false,
     * how much content remains below the visible area. Unsupported or empty views give 0.
     */
    public int getScrollOffset(View view, boolean isInTop) {
        int offset = 0;
        if (view == null) {
            return 0;
        } else if (view instanceof ScrollView) {
            if (isInTop) {
                offset = view.getScrollY();
            } else {
                ScrollView scrollView = (ScrollView) view;
                // The single child's bottom is the full content height; for example, content 2000,
                // view 800 and scrollY 500 give 2000 - 1300 = 700 left below.
                int contentHeight = scrollView.getChildAt(0).getBottom();
                offset = contentHeight - (scrollView.getHeight() + scrollView.getScrollY());
            }
        } else if (view instanceof ListView) {
            offset = 0;
            ListView listView = (ListView) view;
            if (listView.getChildCount() <= 0) {
                return offset;
            }
            if (listView.getAdapter() == null) {
                return offset;
            }
            if (isInTop) {
                View firstChild = listView.getChildAt(0);
                // Rows above the first visible one count at the first child's height, and the part
                // of that child scrolled off adds its negated top; for example, position 3, height
                // 100 and top -40 give 300 + 40 = 340.
                offset = (listView.getFirstVisiblePosition() * firstChild.getHeight()) - firstChild.getTop();
            } else {
                View lastChild = listView.getChildAt(listView.getChildCount() - 1);
                // For example, 20 items with last visible 14, height 100, bottom 950 and list
                // height 900 give 5 * 100 + 950 - 900 = 550.
                offset = (listView.getAdapter().getCount() - listView.getLastVisiblePosition() - 1) * lastChild.getHeight() + lastChild.getBottom() - listView.getHeight();


            }
        } else if (view instanceof RecyclerView) {
            offset = 0;
            RecyclerView recyclerView = (RecyclerView) view;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (recyclerView.getChildCount() <= 0) {
                return offset;
            }
            if (recyclerView.getAdapter() == null) {
                return offset;
            }
            if (isInTop) {
                View firstChild = recyclerView.getChildAt(0);
                // The layout manager's decorated height and top are used, so item decorations
                // count toward the offset.
                offset = recyclerView.getChildLayoutPosition(firstChild) * layoutManager.getDecoratedMeasuredHeight(firstChild) - layoutManager.getDecoratedTop(firstChild);
            } else {
                View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                // Like the ListView branch, this multiplies only the items below the last visible
                // one.
                offset = (recyclerView.getAdapter().getItemCount() - recyclerView.getChildLayoutPosition(lastChild) - 1) * layoutManager.getDecoratedMeasuredHeight(lastChild) +
                        layoutManager.getDecoratedBottom(lastChild) - recyclerView.getHeight();
            }
        }
        // Views of any other type fall through with offset still 0.
        return offset;
    }
}
