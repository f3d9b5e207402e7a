/*
 * Holds two resource ids that are fixed at construction and never checked; ListDialog inflates the
 * layout and sets the text from them.
 */
package com.galneto.benelife.dialog;

/**
 * One entry of a ListDialog: its text and the layout it is drawn from.
 */
public class DialogItem {

	private int textId;
	private int layoutId;

	public DialogItem(int textId, int layoutId) {
		this.textId = textId;
		this.layoutId = layoutId;
	}

	public int getTextId() {
		return textId;
	}

	public int getLayoutId() {
		return layoutId;
	}
}
