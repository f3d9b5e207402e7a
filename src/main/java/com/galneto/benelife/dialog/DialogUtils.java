/*
 * Shows and hides one loading dialog that carries a message text. The Context overload replaces
 * the stored context before showing. Once the dialog exists, however, it keeps the context it was
 * first built with, so a new context matters only if no dialog has been built yet.
 */
package com.galneto.benelife.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.galneto.benelife.R;

/**
 * @ClassName: DialogUtils
 * @Description: 进度对话框
 */
public class DialogUtils implements DialogInterface.OnKeyListener {
	private Dialog mDialog;
	private Context mContext;

	public DialogUtils(Context context) {
		this.mContext = context;
	}

	/** 自定义进度条 **/
	public final void showCustomProgressDialog(String msg) {
		// The dialog is built once and then reused; each call shows its own message.
		if (mDialog == null) {
			if (mContext != null) {
				mDialog = new Dialog(mContext, R.style.Theme_LargeDialog);
				mDialog.setOnKeyListener(this);
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mDialog.setContentView(R.layout.dialog_loading);
			}
		}
		TextView textView = (TextView) mDialog.findViewById(R.id.textview_tips);
		textView.setText(msg);
		mDialog.show();
	}

	public final void showCustomProgressDialog(Context context, String msg) {
		mContext = context;
		showCustomProgressDialog(msg);
	}

	public final void dismissCustomProgressDialog() {
		// Does nothing when no dialog is showing, including before the first show.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning false leaves all key events, back included, to the dialog's default handling.
		return false;
	}
}
