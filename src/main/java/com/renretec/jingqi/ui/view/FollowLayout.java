/*
 * Places children in rows that wrap when the next child would pass the inner width, with two
 * passes over the visible children that use the same order and the same break rule. onMeasure
 * takes the widest row as the width and the sum of row heights as the height. onLayout then
 * positions each child at its measured size, so it must follow a measure pass.
 */
package com.renretec.jingqi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit.
 */
public class FollowLayout extends ViewGroup {

	public FollowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// UNSPECIFIED removes the limit, so every child goes on one line.
		int maxLineWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int width = 0;
		int height = 0;
		int lineWidth = 0;
		int lineHeight = 0;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			// A child wider than the line still gets a line of its own.
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				// Closing a row: with room 100 and children 40, 40, 40, the rows are 80 and 40
				// wide, so the width is 80.
				width = Math.max(width, lineWidth);
				height += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		// The last row is never closed inside the loop, so it is counted here; with no visible
		// children both sizes stay 0.
		width = Math.max(width, lineWidth);
		height += lineHeight;

		// resolveSize gives the spec's size under EXACTLY and caps the content size under AT_MOST.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// l and r are in the parent's coordinates, so r - l is this view's own width.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			// x > getPaddingLeft() plays the part of lineWidth > 0 in onMeasure, so both passes
			// break rows at the same children.
			if (x > getPaddingLeft() && x + childWidth > maxRight) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			// Children are aligned to the top of their row, and a row is as tall as its tallest
			// child.
			child.layout(x, y, x + childWidth, y + childHeight);
			x += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}
}
