/*
 * Builds a horizontally scrolling strip of tabs, one per page of a ViewPager's adapter, and keeps
 * it in step with the pager. setCustomTabViewWithIcon must be called before setViewPager, because
 * setViewPager inflates each tab from that layout and updateIndicator looks up the indicator view
 * by that id. Tapping a tab selects its page. Selecting a page recolours every tab's indicator and
 * scrolls the strip to the tab's left edge. The TabColorizer is asked only for the selected tab's
 * colour, and the other tabs are transparent.
 */
package com.ralrerio.mca.view.widget.tab;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab strip above a ViewPager: one tab per page, titled by the adapter's page titles. Each tab is
 * inflated from a custom layout; its image view is the indicator, coloured for the selected tab.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour for the tab at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Holds the tab views in page order, so child i belongs to page i.
     */
    private final LinearLayout mTabStrip;
    private ViewPager mViewPager;
    private TabColorizer mColorizer;
    private boolean mDistributeEvenly;
    private int mTabViewLayoutId;
    private int mTabViewImageViewId;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the scroll view's width, so evenly weighted tabs fill it when
        // they are narrower than it.
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabViewWithIcon(int layoutResId, int imageViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewImageViewId = imageViewId;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        mColorizer = colorizer;
        updateIndicator();
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are dropped first, so a second call does not append a second set.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                View tab = mTabStrip.getChildAt(position);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft(), 0);
                }
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            TextView title = (TextView) tab.findViewById(android.R.id.text1);
            title.setText(adapter.getPageTitle(i));
            // Zero width with weight 1 makes the LinearLayout split its width equally among all
            // tabs. The cast holds because the tab is inflated with mTabStrip as parent, which
            // gives it LinearLayout params.
            if (mDistributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab);
        }
        updateIndicator();
    }

    private void updateIndicator() {
        if (mViewPager == null) {
            return;
        }
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View indicator = mTabStrip.getChildAt(i).findViewById(mTabViewImageViewId);
            boolean selected = i == mViewPager.getCurrentItem();
            indicator.setBackgroundColor(selected && mColorizer != null ? mColorizer.getIndicatorColor(i) : Color.TRANSPARENT);
        }
    }
}
