/*
 * A single static stack shared by the whole process. Screens are pushed as they are made, and
 * clear finishes them newest first.
 */
package com.galneto.benelife.task;

import android.app.Activity;

import java.util.Stack;

/**
 * The app's open screens, in the order they were created, so that exiting can finish them all.
 */
public class MyActivityManager {

	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static final MyActivityManager instance = new MyActivityManager();

	private MyActivityManager() {
	}

	public static MyActivityManager getScreenManager() {
		return instance;
	}

	/**
	 * Returns the live stack itself, so changes made through it affect what clear finishes.
	 */
	public static Stack<Activity> getActivityStack() {
		return activityStack;
	}

	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}

	/**
	 * Finishes every screen still held and empties the stack.
	 */
	public void clear() {
		while (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
	}
}
