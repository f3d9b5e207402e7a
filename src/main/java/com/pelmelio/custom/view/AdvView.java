/*
 * Builds a banner layout entirely in code. A screen-wide frame of fixed height holds a ViewFlow
 * that fills it, and a translucent strip pinned to its bottom carries a CircleFlowIndicator. Both
 * children get fixed ids. The getters find them by id inside the built tree on first call and
 * cache them, so callers reach the flow and indicator only after construction.
 */
package com.pelmelio.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelmelio.tools.DisplayUtil;

/*
 * using viewFlow   
 */
public class AdvView extends LinearLayout {

	/**
	 * Banner height in dp, converted to pixels by dip. It is 160 unless the two-argument
	 * constructor sets another value.
	 */
	private int height = 160;
	private Context context;
	private LayoutInflater inflater;

	private View view;

	private ViewFlow viewFlow;
	private CircleFlowIndicator circleFlowIndicator;

	public AdvView(Context context) {
		super(context);
		this.context = context;
		this.init();
	}

	public AdvView(Context context, int height) {
		super(context);
		this.context = context;
		// Must be assigned before init, which reads height when sizing the frame. The field's
		// default of 160 is applied before this body runs, so this value replaces it.
		this.height = height;
		this.init();
	}

	public AdvView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		this.inflater = LayoutInflater.from(this.context);
		this.view = this.createLayout();
		this.addView(this.view, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Gives the banner itself id 10000. Its indicator uses 10001 and its flow uses 10002.
		setId(10000);
	}

	/**
	 * 设置子View
	 */
	private View createLayout() {
		// LinearLayout
		LinearLayout linearLayout = new LinearLayout(context);
		LayoutParams layoutParams_1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(layoutParams_1);
		linearLayout.setOrientation(LinearLayout.VERTICAL); // 设置竖向
		// FrameLayout
		FrameLayout frameLayout = new FrameLayout(context);
		// Width is the full screen width in pixels, not the parent's width, and height is the
		// banner height converted from dp.
		LinearLayout.LayoutParams linearLayout_lp_1 = new LinearLayout.LayoutParams(
				DisplayUtil.getScreenWidth(context), dip(height));
		frameLayout.setLayoutParams(linearLayout_lp_1);
		// ViewFlow
		ViewFlow viewFlow = new ViewFlow(context);
		FrameLayout.LayoutParams frameLayout_lp_1 = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		viewFlow.setLayoutParams(frameLayout_lp_1);
		// getViewFlow finds the flow by this id, because this local variable shadows the field and
		// is never stored in it.
		viewFlow.setId(10002);
		// LinearLayout
		LinearLayout linearLayout_2 = new LinearLayout(context);
		FrameLayout.LayoutParams frameLayout_lp_2 = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Bottom gravity inside the FrameLayout overlays the strip on the lower edge of the flow
		// instead of stacking it below. #88DEDEDE is light grey with alpha 0x88, so the flow shows
		// through.
		frameLayout_lp_2.gravity = Gravity.BOTTOM;
		linearLayout_2.setLayoutParams(frameLayout_lp_2);
		linearLayout_2.setPadding(dip(3), dip(3), dip(3), dip(3));
		linearLayout_2.setGravity(Gravity.CENTER);
		linearLayout_2.setBackgroundColor(Color.parseColor("#88DEDEDE"));
		// CircleFlowIndicator
		CircleFlowIndicator circleFlowIndicator = new CircleFlowIndicator(
				context, dip(4), dip(20));
		LinearLayout.LayoutParams linearLayout_lp_2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearLayout_lp_2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		circleFlowIndicator.setId(10001);
		circleFlowIndicator.setPadding(dip(2), dip(2), dip(2), dip(2));
		linearLayout_2.addView(circleFlowIndicator);
		// 添加
		frameLayout.addView(viewFlow);
		frameLayout.addView(linearLayout_2);
		linearLayout.addView(frameLayout);
		return linearLayout;
	}

	public ViewFlow getViewFlow() {
		// The lookup searches the built tree by id and is repeated until it finds the view; after
		// that the cached field is returned.
		if (this.viewFlow == null) {
			this.viewFlow = (ViewFlow) view.findViewById(10002);
		}
		return this.viewFlow;
	}

	public CircleFlowIndicator getCircleFlowIndicator() {
		if (this.circleFlowIndicator == null) {
			this.circleFlowIndicator = (CircleFlowIndicator) view
					.findViewById(10001);
		}
		return this.circleFlowIndicator;
	}

	private int dip(int value) {
		return DisplayUtil.dipToPx(context, value);
	}

}
