/*
 * Builds and shows the app's dialogs: alerts and progress boxes on CustomDialog, plus stock
 * AlertDialog pickers for a photo source, a text entry and a single choice. The short overloads
 * fill in defaults and call the two full builders, which set content, hide unused parts and wire
 * each button to a caller listener. CustomDialog buttons do not close the dialog by themselves;
 * the listener gets the dialog and decides, and dismissDialog is the shared way to close one. The
 * AlertDialog helpers instead rely on the stock behaviour of closing on a button or row click.
 */
package com.pelmelio.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.BadTokenException;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.pelmelio.custom.view.CustomDialog;

public class DialogUtil {
	
	private static final int TAB_CAMERA = 0;
	private static final int TAB_PHOTO_ALBUM = 1;
	
	/**
	 * Shared default used by the short alert overloads; it only dismisses the dialog it is handed.
	 */
	private static OnLeftButtonListener onLeftButtonListener = new OnLeftButtonListener() {
		
		@Override
		public void onClick(CustomDialog dialog) {
			dismissDialog(dialog);
		}
	};
	
	private static OnRightButtonListener onRightButtonListener = new OnRightButtonListener() {
		
		@Override
		public void onClick(CustomDialog dialog) {
			dismissDialog(dialog);
		}
	};
	
	public interface OnLeftButtonListener{
		void onClick(CustomDialog dialog);
	}

	public interface OnRightButtonListener{
		void onClick(CustomDialog dialog);
	}
	
	public interface OnCameraButtonListener{
		void onClick();
	}
	
	public interface OnPhotoAlbumButtonListener{
		void onClick();
	}
	
	public interface OnEidtDialogLeftButtonListener{
		void onClick(String content);
	}
	
	public interface OnRadioDialogLeftButtonListener{
		void onClick(String content,int which);
	}
	
	public static CustomDialog showAlertDialog(Context context,
			String content) {
		// Null title and right text plus the default handler give a single left button labelled 返回
		// that closes the dialog.
		CustomDialog dialog = showAlertDialog(context, null, content,
				"返回", null, onLeftButtonListener, null);
		return dialog;
	}
	
	public static CustomDialog showAlertDialog(Context context, String title, String content) {
		CustomDialog dialog = showAlertDialog(context, title, content,
				"返回", null, onLeftButtonListener, null);
		return dialog;
	}

	public static CustomDialog showAlertDialog(Context context,
			String content, String leftButtonText, OnLeftButtonListener onLeftButtonListener) {
		CustomDialog dialog = showAlertDialog(context, null, content,
				leftButtonText, null, onLeftButtonListener, null);
		return dialog;
	}

	public static CustomDialog showAlertDialog(Context context,
			String content, OnLeftButtonListener onLeftButtonListener,
			OnRightButtonListener onRightButtonListener) {
		// Both button texts are null, so the buttons keep whatever labels CustomDialog already
		// holds.
		CustomDialog dialog = showAlertDialog(context, null, content, null, null,
				onLeftButtonListener, onRightButtonListener);
		return dialog;
	}

	public static CustomDialog showAlertDialog(final Context context,
			String title, String content, String leftButtonText,
			String rightButtonText,
			final OnLeftButtonListener onLeftButtonListener,
			final OnRightButtonListener onRightButtonListener) {
		final CustomDialog dialog = new CustomDialog(context);
		// Plain alerts always hide the progress bar and percent, whereas showProgressDialog makes
		// both optional.
		dialog.hidleProgressBar();
		dialog.hidePercent();
		dialog.setContent(content);
		// A null or empty title leaves CustomDialog's title as it is here, whereas
		// showProgressDialog hides it.
		if (title != null && !"".equals(title)) {
			dialog.setTitle(title);
		}
		if (leftButtonText != null && !"".equals(leftButtonText)) {
			dialog.setLeftButtonText(leftButtonText);
		}
		if (rightButtonText != null && !"".equals(rightButtonText)) {
			dialog.setRightButtonText(rightButtonText);
		}
		// Visibility follows the listeners, not the texts: with no listeners the whole button row
		// is hidden, and a single null listener hides only that button even if its text was given.
		if (onLeftButtonListener == null && onRightButtonListener == null) {
			dialog.hideButton();
		} else {
			if (onLeftButtonListener != null) {
				dialog.setLeftButtonOnClick(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// Passing the dialog lets the listener choose whether to dismiss; a click
						// does not close it otherwise.
						onLeftButtonListener.onClick(dialog);
					}
				});
			} else {
				dialog.hideLeftButton();
			}
			if (onRightButtonListener != null) {
				dialog.setRightButtonOnClick(new OnClickListener() {

					@Override
					public void onClick(View view) {
						onRightButtonListener.onClick(dialog);
					}
				});
			} else {
				dialog.hideRightButton();
			}
		}
		try {
			// show() throws BadTokenException when the Context's window is no longer valid, such
			// as a finished Activity; it is only logged, and the unshown dialog is still returned.
			dialog.show();
		} catch (BadTokenException e) {
			e.printStackTrace();
		}
		return dialog;
	}

	public static CustomDialog showProgressDialog(Context context, String content) {
		// Progress bar on, percent off, no title and no buttons, so the user cannot close it; the
		// caller must keep the result and pass it to dismissDialog.
		CustomDialog dialog = showProgressDialog(context, true, false, null,
				content, null, null, null, null);
		return dialog;
	}

	public static CustomDialog showProgressDialog(Context context,
			String content, boolean isShowPercent) {
		CustomDialog dialog = showProgressDialog(context, true, isShowPercent,
				null, content, null, null, null, null);
		return dialog;
	}

	public static CustomDialog showProgressDialog(final Context context,
			boolean isShowProgressBar, boolean isShowPercent, String title,
			String content, String leftButtonText, String rightButtonText,
			final OnLeftButtonListener onLeftButtonListener,
			final OnRightButtonListener onRightButtonListener) {
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setContent(content);
		// Here the two flags drive visibility; for example true and false shows the bar without
		// the percent.
		if (!isShowProgressBar) {
			dialog.hidleProgressBar();
		}
		if (!isShowPercent) {
			dialog.hidePercent();
		}
		if (title != null && !"".equals(title)) {
			dialog.setTitle(title);
		} else {
			dialog.hideTitle();
		}
		if (leftButtonText != null && !"".equals(leftButtonText)) {
			dialog.setLeftButtonText(leftButtonText);
		}
		if (rightButtonText != null && !"".equals(rightButtonText)) {
			dialog.setRightButtonText(rightButtonText);
		}
		if (onLeftButtonListener == null && onRightButtonListener == null) {
			dialog.hideButton();
		} else {
			if (onLeftButtonListener != null) {
				dialog.setLeftButtonOnClick(new OnClickListener() {

					@Override
					public void onClick(View view) {
						onLeftButtonListener.onClick(dialog);
					}
				});
			} else {
				dialog.hideLeftButton();
			}
			if (onRightButtonListener != null) {
				dialog.setRightButtonOnClick(new OnClickListener() {

					@Override
					public void onClick(View view) {
						onRightButtonListener.onClick(dialog);
					}
				});
			} else {
				dialog.hideRightButton();
			}
		}
		try {
			dialog.show();
		} catch (BadTokenException e) {
			e.printStackTrace();
		}
		return dialog;
	}

	public static void dismissDialog(CustomDialog dialog) {
		// Accepts null so a dialog field that was never set can be passed; a BadTokenException on
		// dismiss is logged the same way as on show.
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (BadTokenException e) {
				e.printStackTrace();
			}
		}
	}

	public static AlertDialog.Builder showPickPhotoDialog(Context context,
			final OnCameraButtonListener onCameraButtonListener,
			final OnPhotoAlbumButtonListener onPhotoAlbumButtonListener) {
		// The list rows take Theme_Light from this wrapper, whatever the caller's own theme is.
		Context dialogContext = new ContextThemeWrapper(context,
				android.R.style.Theme_Light);
		String cancel = "返回";
		String[] choices;
		choices = new String[2];
		// The array positions must equal TAB_CAMERA and TAB_PHOTO_ALBUM, because the click handler
		// switches on the tapped position.
		choices[TAB_CAMERA] = "相机拍照";
		choices[TAB_PHOTO_ALBUM] = "手机相册";
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		AlertDialog.Builder dialog = new AlertDialog.Builder(dialogContext);
		dialog.setTitle("添加头像");
		// -1 leaves no row checked at first. A tap closes the dialog before calling the matching
		// listener, and a null listener is skipped.
		dialog.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case TAB_CAMERA:
							if (onCameraButtonListener != null) {
								onCameraButtonListener.onClick();
							}
							break;
						case TAB_PHOTO_ALBUM:
							if (onPhotoAlbumButtonListener != null) {
								onPhotoAlbumButtonListener.onClick();
							}
							break;
						}
					}
				});
		dialog.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// The builder is returned after it has already created and shown one dialog; calling
		// show() on it again would open a second one.
		dialog.create().show();
		return dialog;
	}
	
	public static void showEidtDialog(final Context context, String title,String hint,String text,final OnEidtDialogLeftButtonListener onEditDialogLeftButtonListener,boolean isInputNumber) {
		LinearLayout linearLayout = new LinearLayout(context);
		final EditText editText = new EditText(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The same 5.0F value goes through DisplayUtil.dipToPx for all four margins.
		layoutParams.leftMargin = DisplayUtil.dipToPx(context, 5.0F);
		layoutParams.rightMargin = DisplayUtil.dipToPx(context, 5.0F);
		layoutParams.topMargin = DisplayUtil.dipToPx(context, 5.0F);
		layoutParams.bottomMargin = DisplayUtil.dipToPx(context, 5.0F);
		if (isInputNumber) {
			// TYPE_CLASS_PHONE brings up a phone-style keypad; otherwise the field keeps the
			// default text input.
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		editText.setHint(hint);
		editText.setText(text);
		// Puts the cursor after the prefilled text; text must not be null since its length is
		// read, and an empty string places it at 0.
		editText.setSelection(text.length());
		editText.setLayoutParams(layoutParams);
		linearLayout.addView(editText);
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setView(linearLayout);
		// The listener named for the left button is wired to the positive button and receives the
		// typed text; AlertDialog then closes on its own.
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(onEditDialogLeftButtonListener != null){
					String input = editText.getText().toString();
					onEditDialogLeftButtonListener.onClick(input);
				}
			}
		});
		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}
	
	/**
	 * which is the row checked when the dialog opens; -1 means none.
	 */
	public static void showRadioDialog(Context context, String title,final String[] strings, int which,final OnRadioDialogLeftButtonListener onRadioDialogLeftButtonListener) {
		// A null listener on the negative button still closes the dialog, since AlertDialog
		// dismisses on its button clicks.
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setSingleChoiceItems(strings, which,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// This which shadows the parameter and is the tapped row, used to look up
						// its label in strings.
						dialog.dismiss();
						if (onRadioDialogLeftButtonListener != null) {
							onRadioDialogLeftButtonListener.onClick(
									strings[which], which);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

}
