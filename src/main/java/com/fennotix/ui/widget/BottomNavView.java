/*
 * Horizontally scrolling tab strip with one text tab per CustomEmotionPackageRecord. setContainer
 * inflates the tabs into tabContainer, tags each with its list position and selects the first; a
 * tab click passes that position to the NavClickListener. setCurrentTab highlights a tab and
 * scrolls so it sits at the left edge, while setToolBtnSelect only highlights. The gap between
 * tabs, tabMargin, comes from the first styled attribute, 15 px by default.
 */
package com.fennotix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import emoji.input.freekeyboard.R;

import java.util.ArrayList;
import java.util.List;

import net.selvarel.CustomEmotionPackageRecord;
import net.selvarel.KeyboardStyleables;

public class BottomNavView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    /**
     * Index of the highlighted tab, updated by both setCurrentTab and setToolBtnSelect.
     */
    private int currentTab = 0;
    private HorizontalScrollView scrollView;
    private LinearLayout tabContainer;
    private int tabMargin;
    private ArrayList<TextView> tabViews = new ArrayList();
    private NavClickListener navClickListener;

    public interface NavClickListener {
         void onItemClick(View v, int position);
    }

    public int getCurrentTab() {
        return this.currentTab;
    }

    public void onClick(View v) {
        if (this.navClickListener != null) {
            // The cast holds because the only views registered with this listener are the tabs,
            // tagged with an Integer in setContainer.
            this.navClickListener.onItemClick(v, ((Integer) v.getTag()).intValue());
        }
    }

    public BottomNavView(Context context) {
        this(context, null);
    }

    public BottomNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = this.context.obtainStyledAttributes(attrs, KeyboardStyleables.Styleable.BottomNavView);
        this.tabMargin = typedArray.getDimensionPixelSize(0, 15);
        typedArray.recycle();
        initView();
    }

    private void initView() {
        ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dt, this);
        this.scrollView = (HorizontalScrollView) findViewById(R.id.xm);
        this.tabContainer = (LinearLayout) findViewById(R.id.xn);
    }

    public void setContainer(List<CustomEmotionPackageRecord> customEmotionPackageRecords) {
        // The strip is emptied for any input, but only a non-empty list rebuilds tabViews and
        // resets the selection.
        this.tabContainer.removeAllViews();
        if (customEmotionPackageRecords != null && customEmotionPackageRecords.size() != 0) {
            this.tabViews.clear();
            LayoutInflater my_inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // One LayoutParams instance is shared by every tab; gravity 17 is center and
            // leftMargin puts tabMargin before each tab.
            LinearLayout.LayoutParams tabViewLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tabViewLayoutParam.gravity = 17;
            tabViewLayoutParam.leftMargin = this.tabMargin;
            int i = 0;
            for (CustomEmotionPackageRecord r : customEmotionPackageRecords) {
                View view = my_inflater.inflate(R.layout.du, null);
                TextView tv = (TextView) view.findViewById(R.id.xo);
                tv.setText(r.getName());
                tv.setTextSize(15.0f);
                tv.setTag(Integer.valueOf(i));
                tv.setOnClickListener(this);
                this.tabContainer.addView(view, tabViewLayoutParam);
                this.tabViews.add(tv);
                i++;
            }
            // Position 0 sums no widths, so a fresh list scrolls the strip back to its start.
            setCurrentTab(0);
        }
    }

    /**
     * Highlights and bolds the tab at position, then scrolls so the tabs before it are out of
     * view.
     */
    public void setCurrentTab(int position) {
        this.currentTab = position;
        int w = 0;
        boolean before = true;
        for (int i = 0; i < this.tabViews.size(); i++) {
            TextView tabTextView = (TextView) this.tabViews.get(i);
            if (tabTextView != null) {
                tabTextView.setSelected(position == i);
                tabTextView.getPaint().setFakeBoldText(position == i);
            }
            if (position == i) {
                before = false;
            }
            // Sum the widths of the tabs in front of the selected one
            if (before) {
                // E.g. tabs 100, 80 and 120 px wide with margin 15 and position 2 give w =
                // (100+15)+(80+15) = 210.
                w += tabTextView.getWidth() + this.tabMargin;
            }
            tabTextView.getWidth();
        }
      
        // Widths are only known after layout, so the offset reflects the last measured sizes.
        this.scrollView.smoothScrollTo(w, 0);
    }

   
    public void setOnNavClickListener(NavClickListener navClickListener) {
        this.navClickListener = navClickListener;
    }

    
    /**
     * Same highlighting as setCurrentTab but without scrolling, and it does nothing when there are
     * no tabs.
     */
    public void setToolBtnSelect(int position) {
        if (this.tabViews != null && this.tabViews.size() != 0) {
            this.currentTab = position;
            for (int i = 0; i < this.tabViews.size(); i++) {
                TextView tabTextView = (TextView) this.tabViews.get(i);
                if (tabTextView != null) {
                    boolean selected;
                    if (position == i) {
                        selected = true;
                    } else {
                        selected = false;
                    }
                    tabTextView.setSelected(selected);
                    if (position == i) {
                        selected = true;
                    } else {
                        selected = false;
                    }
                    tabTextView.getPaint().setFakeBoldText(selected);
                }
            }
        }
    }
}
