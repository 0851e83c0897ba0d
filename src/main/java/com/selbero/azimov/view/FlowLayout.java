package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.resources.DimenIds;
import resources.StyleableIds;

public class FlowLayout extends ViewGroup {

	private int horizontalSpacing;
	private int verticalSpacing;
	// Max number of rows
	private int maxRows;

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// Redundant: the three-argument constructor already read the attributes.
		readAttributes(attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
		readDimensions();
	}

	private void readDimensions() {
		Resources resources = getResources();

		this.horizontalSpacing = resources.getDimensionPixelSize(DimenIds.horizontalSpacing);
		this.verticalSpacing = resources.getDimensionPixelSize(DimenIds.verticalSpacing);
	}

	private void readAttributes(AttributeSet attributeSet) {
		TypedArray a = getContext().getTheme().obtainStyledAttributes(attributeSet, StyleableIds.FlowLayout, 0, 0);
		try {
			maxRows = a.getInteger(StyleableIds.FlowLayout_maxRows, 0);
		} finally {
			a.recycle();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int count = getChildCount();
		int y = getPaddingTop();
		int rowHeight = 0;
		int x = getPaddingLeft();
		int availableWidth = (right - left);
		int row = 0;

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {

				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();

				// Taken before the wrap check, so a wrapping child's height also counts toward the
				// row it leaves.
				rowHeight = Math.max(height, rowHeight);

				// Wraps when the child would cross the right padding. Example: width 300, paddings
				// 10, x 200, child 100 gives 310 > 300, so the child goes to a new row.
				if (x + width + getPaddingRight() > availableWidth) {
					row++;

					// Ignore rows beyond specified max rows
					if (maxRows != 0 && row >= maxRows) {
						// Children after the cut are not laid out and keep their old positions.
						break;
					}
					x = getPaddingLeft();
					y += verticalSpacing + rowHeight;
					// The new row starts with the wrapped child's height only.
					rowHeight = height;
				}

				child.layout(x, y, x + width, y + height);

				x += width + horizontalSpacing;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first pass through this layout is just to calculate the height it
		// will use, this is done by adding up all the child heights.
		// Where the first child sets the height and then all subsequent
		// children are added below with the spacing in between

		int count = getChildCount();

		int y = getPaddingTop();
		int rowHeight = 0;
		int x = getPaddingLeft();
		int row = 0;

		// 100 is the width used when the width spec is unspecified
		int availableWidth = ViewGroup.resolveSize(100, widthMeasureSpec);

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {

				// Children get the parent's specs without removing padding, so a MATCH_PARENT
				// child spans the whole width.
				child.measure(ViewGroup.getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width), ViewGroup.getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));

				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();

				rowHeight = Math.max(height, rowHeight);

				if (x + width + getPaddingRight() > availableWidth) {
					row++;

					// Ignore rows beyond specified max rows
					if (maxRows != 0 && row >= maxRows) {
						break;
					}
					x = getPaddingLeft();
					y += verticalSpacing + rowHeight;
					rowHeight = height;
				}

				x += width + horizontalSpacing;
			}
		}

		// Only the last row's height is added here; earlier rows were added to y when wrapping.
		int height = y + rowHeight + getPaddingBottom();

		// The width always fills the spec instead of the content width.
		setMeasuredDimension(ViewGroup.resolveSize(100, widthMeasureSpec), ViewGroup.resolveSize(height, heightMeasureSpec));
	}
}
