/*
 * Finds its ViewFlow at measure time and again at draw time by searching the children of its
 * ancestors. It sizes itself to fit one circle per page and draws them left to right, filling the
 * one at the flow's displayed child.
 */
package com.pelmelio.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * A row of circles, one for each page of the ViewFlow it is laid out with, the shown page's
 * filled. radius and spacing are in pixels; spacing runs from one centre to the next.
 */
public class CircleFlowIndicator extends View {

	private final float radius;
	private final float spacing;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, int radius, int spacing) {
		super(context);
		this.radius = radius;
		this.spacing = spacing;
		fillPaint.setColor(Color.WHITE);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * The flow is the first ViewFlow among the children of this view's ancestors.
	 */
	private ViewFlow findViewFlow() {
		// Climbs parent by parent and scans each parent's direct children, so a ViewFlow sibling,
		// or a sibling of any ancestor, is found; the nearest parent's children are searched
		// first.
		for (ViewParent parent = getParent(); parent instanceof ViewGroup; parent = parent.getParent()) {
			ViewGroup group = (ViewGroup) parent;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i) instanceof ViewFlow) {
					return (ViewFlow) group.getChildAt(i);
				}
			}
		}
		return null;
	}

	private static int getPageCount(ViewFlow flow) {
		return flow == null || flow.getAdapter() == null ? 0 : flow.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Room for one circle is kept even when there is no flow, adapter or page.
		int count = Math.max(1, getPageCount(findViewFlow()));
		// With radius 4, spacing 12 and 3 pages: 12 * 2 + 8 = 32 pixels, plus the horizontal
		// padding.
		int width = (int) (spacing * (count - 1) + 2 * radius) + getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		ViewFlow flow = findViewFlow();
		int count = getPageCount(flow);
		float cy = getPaddingTop() + radius;
		// With no flow the count is 0, so the loop never calls flow.getDisplayedChild.
		for (int i = 0; i < count; i++) {
			float cx = getPaddingLeft() + radius + i * spacing;
			canvas.drawCircle(cx, cy, radius, i == flow.getDisplayedChild() ? fillPaint : strokePaint);
		}
	}
}
