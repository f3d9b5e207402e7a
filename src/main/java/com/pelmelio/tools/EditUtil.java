/*
 * Small helpers for text fields: colouring part of a string, and showing or hiding the soft
 * keyboard through InputMethodManager.
 */
package com.pelmelio.tools;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditUtil {
	
	public static SpannableStringBuilder getSpannableString(int color,String content,int sNum,int eNum){
		SpannableStringBuilder styled = new SpannableStringBuilder(content);
		// sNum is inclusive and eNum exclusive: for "Total 5" with 6 and 7 only "5" is coloured,
		// and EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncoloured.
		styled.setSpan(new ForegroundColorSpan(color),sNum, eNum,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return styled;
	}
	
	public static void showKeyboard(Context context,EditText editText){
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The flag 2 equals InputMethodManager.SHOW_FORCED.
		inputMethodManager.showSoftInput(editText, 2);
	}
	
	public static void hideKeyboard(Context context,EditText editText){
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding uses the field's window token, so the field must be attached to a window; flag 0
		// sets no extra conditions.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

}
