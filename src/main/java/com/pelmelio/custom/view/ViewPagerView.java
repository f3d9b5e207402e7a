/*
 * Extends ViewPager so an outside listener can stop it from taking touch events: when onIntercep
 * returns true the pager returns false and leaves the event to its children, otherwise ViewPager's
 * own swipe interception applies.
 */
package com.pelmelio.custom.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 继承了ViewPager，添加了处理touch事件的接口，负责左右滑动的手势事件
 *
 */
public class ViewPagerView extends ViewPager {

	public ViewPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 用于实现左右滑动手势处理
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(onInterceptTouchListener!=null){
			boolean result=onInterceptTouchListener.onIntercep(ev);
			if(result)
				return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * Null by default, which keeps plain ViewPager behavior.
	 */
	private OnInterceptTouchListener onInterceptTouchListener;
	
	public void setOnInterceptTouchListener(OnInterceptTouchListener onInterceptTouchListener){
		this.onInterceptTouchListener=onInterceptTouchListener;
	}
	
	/**
	 * 手势处理接口
	 *
	 */
	public interface OnInterceptTouchListener {
		public boolean onIntercep(MotionEvent ev);
	}
	
}
