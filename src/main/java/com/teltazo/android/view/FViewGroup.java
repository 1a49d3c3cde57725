/*
 * Lays out children left to right and wraps to a new row when the next child would pass the right
 * edge. onMeasure and onLayout run the same row-breaking walk: one totals the height and the other
 * places the children. Any change to the wrapping rule must therefore be made in both. Spacing
 * comes from this view's own LayoutParams and is zero for any other params type.
 */
package com.teltazo.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 流式布局：子控件一行排不下就换行。行距、列距由本控件的 LayoutParams 给出
 */
public class FViewGroup extends ViewGroup {

	public FViewGroup(Context context) {
		super(context);
	}

	public FViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int horizontalSpacing() {
		return getLayoutParams() instanceof LayoutParams ? ((LayoutParams) getLayoutParams()).horizontalSpacing : 0;
	}

	private int verticalSpacing() {
		return getLayoutParams() instanceof LayoutParams ? ((LayoutParams) getLayoutParams()).verticalSpacing : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// Children are measured unconstrained, so each takes its natural size. A child wider than
		// the row is not shrunk.
		int childSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.measure(childSpec, childSpec);
			// x > 0 keeps a row's first child on that row even if it is too wide. For example,
			// with width 300, 120-wide children and spacing 10, the second child starts at 130.
			// The third would end at 380, so it wraps.
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += lineHeight + verticalSpacing();
				lineHeight = 0;
			}
			// Spacing is added after every child, including the last one in a row, but it only
			// shifts where the next child goes.
			x += child.getMeasuredWidth() + horizontalSpacing();
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// Height is the top of the last row plus that row's tallest child plus vertical padding.
		// resolveSize then honours an exact or at-most parent spec.
		int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
		// Width always takes the full size from the spec.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// This is the right limit in the view's own coordinates, not the content width, because x
		// starts at the left padding.
		int width = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// The same test as in onMeasure, shifted by the left padding.
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width) {
				x = getPaddingLeft();
				y += lineHeight + verticalSpacing();
				lineHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + horizontalSpacing();
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}

	/**
	 * 设在本控件上：列距、行距。本控件放在 LinearLayout 里，宽占满、高随内容
	 */
	public static class LayoutParams extends LinearLayout.LayoutParams {
		public final int horizontalSpacing;
		public final int verticalSpacing;

		public LayoutParams(int horizontalSpacing, int verticalSpacing) {
			super(MATCH_PARENT, WRAP_CONTENT);
			this.horizontalSpacing = horizontalSpacing;
			this.verticalSpacing = verticalSpacing;
		}
	}
}
