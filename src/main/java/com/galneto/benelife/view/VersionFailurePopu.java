/*
 * Full-screen focusable popup built from version_failure_layout. Its back button is wired to the
 * listener the caller passes in, so the caller decides how to react or dismiss it.
 */
package com.galneto.benelife.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galneto.benelife.R;

public class VersionFailurePopu extends PopupWindow {
	private View mMenuView;

	@SuppressWarnings("deprecation")
	public VersionFailurePopu(Context context,View.OnClickListener onclickListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.version_failure_layout, null);

		// 返回按钮
		mMenuView.findViewById(R.id.version_back_btn).setOnClickListener(onclickListener);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的全屏幕高
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// Colour 0 is fully transparent ARGB, so only the inflated layout is visible while the
		// window still has a background drawable set.
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);

	}

}
