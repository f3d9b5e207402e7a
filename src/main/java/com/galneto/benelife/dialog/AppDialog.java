/*
 * Builds two-button dialogs from layout files: a confirm dialog, a version dialog that shows the
 * current and new version text, and an input dialog that returns the typed text. Each create
 * method inflates its layout and wires the left and right buttons to dismiss the dialog and then
 * notify an optional listener. It then sets a minimum width from AppUtils for the fraction 0.6 and
 * installs the view as content, so a create method must be called before show. The type given to
 * the constructor affects only the version dialog.
 */
package com.galneto.benelife.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galneto.benelife.R;
import com.galneto.benelife.tools.AppUtils;

/**
 * @ClassName: AppDialog
 * @Description: 常用的自定义对话框
 */
public class AppDialog extends Dialog {
	/**
	 * Set through the second constructor. A value of 1 disables the update button in
	 * createVersionDialog, and any other value leaves it enabled.
	 */
	private int type = 0;

	public AppDialog(Context context) {
		super(context, R.style.Theme_Hold_Dialog_Base);
		// Touches outside the dialog never close it; only the buttons or the back key can.
		this.setCanceledOnTouchOutside(false);
	}

	public AppDialog(Context context, int type) {
		super(context, R.style.Theme_Hold_Dialog_Base);
		this.type = type;
		this.setCanceledOnTouchOutside(false);
	}

	public AppDialog(Context context, boolean isCanBack) {
		super(context, R.style.Theme_Hold_Dialog_Base);
		this.setCanceledOnTouchOutside(false);
		// Passing false also stops the back key from closing the dialog.
		this.setCancelable(isCanBack);
	}

	public void createDeleteConfirmDialog(final Context context, final OnConfirmDialogListener dialogListener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_confirm_layout, null);
		Button leftButton = (Button) layout.findViewById(R.id.dialog_cancel_button);
		Button rightButton = (Button) layout.findViewById(R.id.dialog_confim_button);
		leftButton.setText(R.string.cancel);
		rightButton.setText(R.string.confirm);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so the callback runs with this
				// dialog already closed.
				dismiss();
				if (dialogListener != null) {
					dialogListener.onLeftButtonClick();
				}
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (dialogListener != null) {
					dialogListener.onRightButtonClick();
				}
			}
		});
		layout.setMinimumWidth(AppUtils.getWidthFromPercent(context, 0.6f));
		this.setContentView(layout);
	}

	public void createVersionDialog(final Context context, String curVersion, String newVersion, final OnConfirmDialogListener dialogListener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_version_layout, null);
		Button leftButton = (Button) layout.findViewById(R.id.dialog_cancel_button);
		Button rightButton = (Button) layout.findViewById(R.id.dialog_confim_button);
		leftButton.setText(R.string.close);
		rightButton.setText(R.string.update);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (dialogListener != null) {
					dialogListener.onLeftButtonClick();
				}
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (dialogListener != null) {
					dialogListener.onRightButtonClick();
				}
			}
		});
		// With type 1 the versions are still shown, but the update action is unavailable.
		if (type == 1) {
			rightButton.setEnabled(false);
		} else {
			rightButton.setEnabled(true);
		}
		TextView curVersionText = (TextView) layout.findViewById(R.id.dialog_cur_version);
		TextView newVersionText = (TextView) layout.findViewById(R.id.dialog_new_version);
		newVersionText.setText(newVersion);
		curVersionText.setText(curVersion);
		layout.setMinimumWidth(AppUtils.getWidthFromPercent(context, 0.6f));
		this.setContentView(layout);
	}

	public void createInputDialog(final Context context, String title, String inputMsg, final OnInputDialogListener dialogListener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_input_layout, null);
		final EditText editInputText = (EditText) view.findViewById(R.id.dialog_input);
		editInputText.setText(inputMsg);
		// Places the cursor at the end of the prefilled text so that typing appends to it.
		editInputText.setSelection(editInputText.getText().toString().length());
		setListener(editInputText);
		TextView titleText = (TextView) view.findViewById(R.id.dialog_title);
		titleText.setText(title);
		Button leftButton = (Button) view.findViewById(R.id.dialog_cancel_button);
		Button rightButton = (Button) view.findViewById(R.id.dialog_confim_button);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (dialogListener != null) {
					dialogListener.onLeftButtonClick();
				}
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (dialogListener != null) {
					// The text is read at click time, so the listener gets whatever the user last
					// typed, possibly an empty string.
					dialogListener.onRightButtonClick(editInputText.getText().toString());
				}
			}
		});
		view.setMinimumWidth(AppUtils.getWidthFromPercent(context, 0.6f));
		this.setContentView(view);
	}

	/**
	 * Returning true for Enter key events marks them as handled, so Enter does not trigger the
	 * editor's default action. Other actions, such as IME actions that arrive with a null event,
	 * are left to the default handling.
	 */
	private void setListener(EditText editText) {
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});
	}

	public interface OnDialogListener {
		void onLeftButtonClick();
	}

	/**
	 * Used by the confirm and version dialogs, whose right button carries no data.
	 */
	public interface OnConfirmDialogListener extends OnDialogListener {
		void onRightButtonClick();
	}

	public interface OnInputDialogListener extends OnDialogListener {
		void onRightButtonClick(String input);
	}
}
