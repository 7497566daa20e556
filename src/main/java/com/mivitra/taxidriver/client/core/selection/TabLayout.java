/*
 * Builds one equal-width text tab for each page of a ViewPager's adapter, and a tap on a tab
 * switches the pager to that page.
 */
package com.mivitra.taxidriver.client.core.selection;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A strip of tabs over a ViewPager: one tab per page, titled by the adapter; a tap opens its page. */
public class TabLayout extends LinearLayout {
    private ViewPager viewPager;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Clearing first lets setViewPager be called again without duplicating tabs. The tab count
        // is fixed at this call, and the pager must already have an adapter.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            // A copy made on each pass, because the lambda needs an effectively final index.
            int page = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(page));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Only valid after setViewPager, and each call adds a listener instead of replacing the last
     * one.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }
}
