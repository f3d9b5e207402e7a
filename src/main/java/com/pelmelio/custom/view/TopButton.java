/*
 * Wraps a single Button in a LinearLayout, giving it white 15sp text, a 33dip height, 5dip side
 * margins and 15dip side padding. The attribute constructor first reads the unprefixed
 * "pelmelio.text" and "pelmelio.selector" values into fields, then init builds the button from
 * them; the one-argument constructor skips that step, so its button has no text and keeps the
 * default background.
 */
package com.pelmelio.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelmelio.tools.DisplayUtil;
import com.pelmelio.tools.R;

/**
 * 顶部按钮
 *
 */
public class TopButton extends LinearLayout {
	
	private Button button;
	
	private String buttonText;
	
	private Drawable buttonSelector;

	private Context context;
	
	
	public TopButton(Context context) {
		super(context);
		this.context=context;
		init();
	}
	
	public TopButton(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
		decodeAttributeSet(attrs);
		init();
	}
	
	/**
	 * 
	 * 解析key为 "pelmelio.text","pelmelio.selector"的属性
	 */
	private void decodeAttributeSet(AttributeSet attrs){
		String text=attrs.getAttributeValue(null, "pelmelio.text");
		if(!(text==null||text.length()==0)){
			buttonText=text;
		}
		String selector=attrs.getAttributeValue(null, "pelmelio.selector");
		if(!(selector==null||selector.length()==0)){
			// Keeps the name after the last "drawable/", e.g. "@drawable/btn_top" gives "btn_top",
			// which is passed to R.drawable for the id to load.
			String fileName=selector.replaceFirst("^.*drawable/", "");
			int fileId=R.drawable(fileName);
			buttonSelector=context.getResources().getDrawable(fileId);
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void init(){
		button=new Button(context);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dip(33));
		layoutParams.rightMargin=dip(5);
		layoutParams.leftMargin=dip(5);
		button.setLayoutParams(layoutParams);
		if(buttonSelector!=null){
			button.setBackgroundDrawable(buttonSelector);
		}
		if(buttonText!=null){
			button.setText(buttonText);
		}
		button.setTextColor(Color.parseColor("#FFFFFF"));
		button.setTextSize(15);
		button.setPadding(dip(15), 0, dip(15), 0);
		addView(button);
	}
	
	/**
	 * Clicks go to the inner button only; the wrapper gets no listener, so its margin area does
	 * not trigger it.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener onClickListener){
		button.setOnClickListener(onClickListener);
	}
	
	private int dip(int dipSize){
		return DisplayUtil.dipToPx(context, dipSize);
	}
}
