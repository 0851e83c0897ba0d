package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import app.adapter2.VenuePagerAdapter;
import analytics.TabTitleAdapter;
import app.resources.ResourceIdsTwo;
import app.util.TabStripStyler;

/**
 * Tab strip for choosing a filter - also maintains an internal view pager
 */
public class FilterTabStrip extends CustomPagerTabStrip {
    // Position
    private int selectedPosition = -1;
    // Adapter
    private VenuePagerAdapter adapter;
    // Listener
    private FilterChangeListener filterListener;

    public FilterTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Use default tab style
        TabStripStyler.applyDefaultTabStyle(this);
        // Raw pixels, not dp.
        setMinimumHeight(42);
        setViewCreator(new TabTitleAdapter());
        setTabPaddingLeftRight(0);
        setIndicatorHeight(0);
        setTabBackground(ResourceIdsTwo.tabBackground);
        // The pager is created here and never added to the layout; it only holds the adapter and
        // selection for the strip.
        ViewPager pager = new ViewPager(getContext());
        adapter = new VenuePagerAdapter();
        pager.setAdapter(adapter);
        setViewPager(pager);

        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                long venueSerial = adapter.getItemId(position);
                if (filterListener != null) {
                    // The listener is told on every selection, even a repeat of the current
                    // position.
                    filterListener.onFilterChanged(venueSerial, position);
                }
                // Only refresh if the position has indeed changed
                if (position != selectedPosition) {
                    selectedPosition = position;
                    // Set the inner view pager selection to the current tab position
                    pager.setCurrentItem(position);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        setFillViewport(true);
        setShouldExpand(true);
    }

    public void setCurrentItem(int position){
        pager.setCurrentItem(position);
    }

    /**
     * Sets the filter change listener
     *
     * @param listener Listener to call when the filter value changes
     */
    public void setOnFilterChangeListener(FilterChangeListener listener) {
        this.filterListener = listener;
    }

    /**
     * Listener for filter changes
     */
    public interface FilterChangeListener {
        void onFilterChanged(long venueSerial, int position);
    }
}
