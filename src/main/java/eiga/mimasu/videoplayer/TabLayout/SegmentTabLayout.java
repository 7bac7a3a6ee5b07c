/*
 * setTabData rebuilds the row as one equal-width TextView per title, each with a click handler
 * that compares its own index with mCurrentTab, and then restyles for the stored current tab.
 * setCurrentTab is the single place that paints tabs, so clicks, new data and outside calls all
 * look the same.
 */
package eiga.mimasu.videoplayer.TabLayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A segmented bar of equal tabs; the current one is filled. A tap on another tab makes it current
 * and calls onTabSelect, a tap on the current one calls onTabReselect.
 */
public class SegmentTabLayout extends LinearLayout {

    private static final int SELECTED_COLOR = Color.parseColor("#2979FF");
    private static final int UNSELECTED_TEXT_COLOR = Color.parseColor("#85E9FC");

    /**
     * Kept across setTabData, so new titles reopen at the same index; an index past the new count
     * selects no tab.
     */
    private int mCurrentTab;
    private OnTabSelectListener mListener;

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            // Each handler captures its own index; the loop variable itself changes and cannot be
            // captured.
            final int position = i;
            TextView tabView = new TextView(getContext());
            tabView.setText(titles[i]);
            tabView.setGravity(Gravity.CENTER);
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == mCurrentTab) {
                        if (mListener != null) {
                            mListener.onTabReselect(position);
                        }
                    } else {
                        // The tab is restyled before onTabSelect runs, so the listener sees the
                        // new state.
                        setCurrentTab(position);
                        if (mListener != null) {
                            mListener.onTabSelect(position);
                        }
                    }
                }
            });
            // Zero width with weight 1 splits the bar equally: three titles get a third each.
            addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        setCurrentTab(mCurrentTab);
    }

    public void setCurrentTab(int currentTab) {
        mCurrentTab = currentTab;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tabView = (TextView) getChildAt(i);
            // For currentTab 1 of 3, tab 1 gets SELECTED_COLOR and white text, while tabs 0 and 2
            // stay transparent with UNSELECTED_TEXT_COLOR.
            boolean isSelect = i == currentTab;
            tabView.setSelected(isSelect);
            tabView.setBackgroundColor(isSelect ? SELECTED_COLOR : Color.TRANSPARENT);
            tabView.setTextColor(isSelect ? Color.WHITE : UNSELECTED_TEXT_COLOR);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }
}
