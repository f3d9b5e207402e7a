/*
 * The constructor builds the whole vertical list at once, so items added to the list afterwards do
 * not appear. The listener can be set at any time, because it is read only when a tap happens.
 */
package com.galneto.benelife.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A menu of items, one under the other, each drawn from its own layout with its text. A tap
 * closes the dialog and hands the item to the listener.
 */
public class ListDialog extends AppDialog {

	public interface OnItemClick {
		public void onItemClick(DialogItem item);
	}

	private OnItemClick onItemClick;

	public ListDialog(Context context, List<DialogItem> items) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (final DialogItem item : items) {
			// The layout's root must be a TextView or this cast throws. Passing layout with false
			// applies the parent's layout params without attaching the view; addView attaches it
			// below.
			TextView view = (TextView) inflater.inflate(item.getLayoutId(), layout, false);
			view.setText(item.getTextId());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (onItemClick != null) {
						onItemClick.onItemClick(item);
					}
				}
			});
			layout.addView(view);
		}
		setContentView(layout);
	}

	public void setItemClick(OnItemClick onItemClick) {
		this.onItemClick = onItemClick;
	}
}
