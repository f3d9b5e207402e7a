/*
 * Runs a 3D flip between two activities: the first layout turns away, the next activity is started
 * for a result, and that activity's layout turns into view, while finishing reverses the pair. A
 * shared status field tells the single animation listener whether the end of a turn should start
 * the next activity or finish the current one, so each side holds its own helper and calls the
 * matching methods.
 */
package com.pelmelio.custom.animation;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

/**
 * 
 * 启动一个类同时旋转 当前
 * 
 */
public class RotationHelper {
	// 开始动画 0 -90
	private static final int START_CODE = 1000;
	// 结束动画 90 0
	private static final int BACK_CODE = 1001;
	private ViewGroup layout;
	private Intent intent;
	private Class<?> fromActivity;
	private Activity activity;
	private int status;

	public RotationHelper(Activity activity, ViewGroup layout) {
		this.layout = layout;
		this.activity = activity;
	}

	// 获取方向， 开始动画
	// case 1 前->后 开始 ，弹回 end (0,-90) (90 ,0)
	// case 2 后->前
	public void startFirstActivity(Intent intent, Class<?> fromActivity) {
		this.fromActivity = fromActivity;
		this.intent = intent;
		// Must be set before the turn starts, because onAnimationEnd reads it to decide to launch
		// fromActivity.
		status = START_CODE;
		applyFirstRotation(layout, 0, -90);
	}

	public void backFirstActivity(int resultCode) {
		// Only result 1001, set through finishLastActivity on the other side, turns this layout
		// back from -90 to 0. Any other code leaves it turned away.
		if (resultCode == BACK_CODE) {
			applyLastRotation(layout, -90, 0);
		}
	}

	// 结束后返回上一个View
	public void finishLastActivity() {
		status = BACK_CODE;
		applyFirstRotation(layout, 0, 90);
	}

	// 显示上一个View
	public void showLastActivity() {
		Intent intent = activity.getIntent();
		int temp = intent.getIntExtra("START_CODE", -1);
		// Only an intent sent by onAnimationEnd carries 1000. Resetting the extra to -1 afterwards
		// stops a later call on the same intent from replaying the turn.
		if (temp != -1 && temp == START_CODE) {
			applyLastRotation(layout, 90, 0);
			intent.putExtra("START_CODE", -1);
		}
	}

	// 第一个View旋转
	private void applyFirstRotation(ViewGroup layout, float fromDegrees,
			float toDegrees) {
		// Half the layout's width and height are read at call time, so the layout must already be
		// measured; before layout both are 0.
		final float centerX = layout.getWidth() / 2.0f;
		final float centerY = layout.getHeight() / 2.0f;
		final Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees,
				toDegrees, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// Only this rotation carries the listener, so only the turn-away rotations trigger a
		// launch or a finish.
		rotation.setAnimationListener(animationListener);
		layout.startAnimation(rotation);
	}

	// 第二个View旋转
	private void applyLastRotation(ViewGroup layout, float fromDegrees,
			float toDegrees) {
		final float centerX = layout.getWidth() / 2.0f;
		final float centerY = layout.getHeight() / 2.0f;
		final Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees,
				toDegrees, 160, 192, 310.0f, false);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		layout.startAnimation(rotation);
	}

	// 定义监听，成功开启一个新的Activity
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		public void onAnimationStart(Animation animation) {

		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// status is START_CODE after startFirstActivity and BACK_CODE after
			// finishLastActivity. Any other value does nothing.
			switch (status) {
			case START_CODE:
				intent.setClass(activity, fromActivity);
				intent.putExtra("START_CODE", START_CODE);
				activity.startActivityForResult(intent, 0);
				break;
			case BACK_CODE:
				activity.setResult(BACK_CODE);
				activity.finish();
				break;
			}

		}
	};
}
