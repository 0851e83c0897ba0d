/*
 * Tab strip that hands the building of each tab view to an injected ViewFactory, passing the
 * position, the strip and the pager's adapter.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import analytics.ViewFactory;

public class CustomPagerTabStrip extends PagerSlidingTabStrip {

	private ViewFactory viewCreator;

	public CustomPagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createTabView(int position) {
		// setViewCreator has to be called before tabs are built.
		return viewCreator.createView(position, this, pager.getAdapter());
	}

	public void setViewCreator(ViewFactory viewCreator) {
		this.viewCreator = viewCreator;
	}
}
