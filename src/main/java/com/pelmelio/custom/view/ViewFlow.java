/*
 * Page changes invalidate the whole root view, because the indicator is not told about the flow
 * and only redraws when its tree is drawn again.
 */
package com.pelmelio.custom.view;

import android.content.Context;
import android.widget.AdapterViewFlipper;

/**
 * A flow of pages from an adapter, one shown at a time. Its CircleFlowIndicator redraws when the
 * page changes.
 */
public class ViewFlow extends AdapterViewFlipper {

	public ViewFlow(Context context) {
		super(context);
	}

	@Override
	public void setDisplayedChild(int whichChild) {
		super.setDisplayedChild(whichChild);
		getRootView().invalidate();
	}
}
