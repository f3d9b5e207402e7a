/*
 * Builds a screen-sized page area in code, with a ViewFlow filling it and a hidden indicator row
 * pinned near its bottom. createLayout gives the views fixed ids, and the two getters find them by
 * those ids on first call and cache them.
 */
package com.pelmelio.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelmelio.tools.DisplayUtil;

public class NoviceGuideView extends LinearLayout {

	private Context context;
	private LayoutInflater inflater;
	
	private View view;

	private ViewFlow viewFlow;
	private CircleFlowIndicator circleFlowIndicator;
	
	
	public NoviceGuideView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	

	public NoviceGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	

	private void init() {
		inflater = LayoutInflater.from(context);
		view = createLayout();
		// -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the built layout wraps its content in both
		// directions.
		addView(view, -2, -2);
	}
	
	
	/**
	 * 创建新手引导视图
	 */
	private View createLayout() {
		
		LinearLayout linearLayout = new LinearLayout(context);
		ViewGroup.LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		// 创建FrameLayout
		FrameLayout frameLayout = new FrameLayout(context);
		// The frame is as wide as the screen and shorter than it by dip(25); e.g. with a 1920 px
		// screen height and dip(25) giving 75 px, the frame is 1845 px high.
		LinearLayout.LayoutParams frameLayoutLayoutParams = 
				new LinearLayout.LayoutParams(DisplayUtil.getScreenWidth(context), 
						DisplayUtil.getScreenHeight(context) - dip(25));
		frameLayout.setLayoutParams(frameLayoutLayoutParams);
		
		// 创建ViewFlow
		ViewFlow viewFlow = new ViewFlow(context);
		FrameLayout.LayoutParams viewFlowLayoutParams = 
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		viewFlow.setLayoutParams(viewFlowLayoutParams);
		// The local viewFlow and circleFlowIndicator shadow the fields, so the fields stay null
		// until the getters find the views by these ids.
		viewFlow.setId(10002);
		
		// 创建指示器布局
		LinearLayout guideLayout = new LinearLayout(context);
		FrameLayout.LayoutParams guideLayoutParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		guideLayoutParams.gravity = Gravity.BOTTOM;
		// Keeps the indicator row 10 dip above the frame's bottom edge.
		guideLayoutParams.bottomMargin = dip(10);
		guideLayout.setLayoutParams(guideLayoutParams);
		guideLayout.setPadding(dip(3), dip(3), dip(3), dip(3));
		guideLayout.setGravity(Gravity.CENTER);
		guideLayout.setBackgroundColor(Color.parseColor("#00000000"));
		// The indicator row starts GONE and takes no space until it is made visible.
		guideLayout.setVisibility(View.GONE);
		
		// 创建指示器
		CircleFlowIndicator circleFlowIndicator = new CircleFlowIndicator(context, dip(6), dip(30));
		LinearLayout.LayoutParams circleFlowIndicatorLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		circleFlowIndicatorLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		circleFlowIndicator.setId(10001);
		circleFlowIndicator.setPadding(dip(2), dip(2), dip(2), dip(2));
		guideLayout.addView(circleFlowIndicator);
		
		// Added after viewFlow, the indicator row is drawn on top of it.
		frameLayout.addView(viewFlow);
		frameLayout.addView(guideLayout);
		
		linearLayout.addView(frameLayout);
		
		return linearLayout;
	}
	
	
	/**
	 * 获取ViewFlow
	 */
	public ViewFlow getViewFlow() {
		if (viewFlow == null) {
			// Looked up under the view built in createLayout by the id set there; later calls
			// return the cached view.
			viewFlow = (ViewFlow) view.findViewById(10002);
		}
		return viewFlow;
	}
	
	
	/**
	 * 获取CircleIndicator
	 */
	public CircleFlowIndicator getCircleFlowIndicator() {
		if (circleFlowIndicator == null) {
			// The same lazy lookup, by the id 10001 given to the indicator in createLayout.
			circleFlowIndicator = (CircleFlowIndicator) view.findViewById(10001);
		}
		return circleFlowIndicator;
	}
	
	
	/**
	 * 转化单位，dip到px
	 */
	private int dip(int value) {
		return DisplayUtil.dipToPx(context, value);
	}
}
