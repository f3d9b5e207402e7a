/*
 * Wraps an inflated dialog layout with a title, HTML content, a percentage, a progress bar and two
 * buttons. It exposes setters and hide methods that act on those widgets directly. The constructor
 * inflates the layout and looks up every widget, so these methods can be called before the dialog
 * is shown; onCreate only installs the view that is already built.
 */
package com.pelmelio.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmelio.tools.DisplayUtil;
import com.pelmelio.tools.R;

public class CustomDialog extends Dialog{
	private Button leftButton , rightButton;
	private TextView percentTextView , contentTextView , titleTextView;
	private View view;
	private ImageView lineImageView; 
	private LinearLayout buttonLayout , titleLayout , leftLayout , rightLayout;
	private ProgressBar progressBar;
	private Context context;
	public CustomDialog(Context context) {
		// The themed constructor sets context, which hideTitle reads.
		this(context, R.style("CustomDialogStyle"));
		this.context = context;
	}
	public CustomDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// Each findViewById below returns null if its id is missing from the layout, and the
		// method that uses that widget then throws.
		view = LayoutInflater.from(context).inflate(R.layout("custom_dialog_layout"), null);
		leftButton = (Button)view.findViewById(R.id("leftButton"));
		rightButton = (Button)view.findViewById(R.id("rightButton"));
		percentTextView = (TextView)view.findViewById(R.id("percent"));
		contentTextView = (TextView)view.findViewById(R.id("content"));
		lineImageView = (ImageView)view.findViewById(R.id("lineImageView"));
		buttonLayout = (LinearLayout)view.findViewById(R.id("buttonLayout"));
		titleTextView = (TextView)view.findViewById(R.id("title"));
		titleLayout = (LinearLayout)view.findViewById(R.id("titleLayout"));
		progressBar = (ProgressBar)view.findViewById(R.id("progress"));
		leftLayout = (LinearLayout)view.findViewById(R.id("leftLayout"));
		rightLayout = (LinearLayout)view.findViewById(R.id("rightLayout"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Attaches the view inflated in the constructor, so changes made earlier through the
		// setters are kept.
		setContentView(view);
	}
	
	public void setLeftButtonOnClick(android.view.View.OnClickListener l){
		leftButton.setOnClickListener(l);
	}
	
	public void setRightButtonOnClick(android.view.View.OnClickListener l){
		rightButton.setOnClickListener(l);
	}
	
	/**
	 * Takes a String, so it overloads Dialog.setTitle(CharSequence) rather than overriding it.
	 * Only calls with a String argument reach titleTextView.
	 */
	public void setTitle(String title){
		titleTextView.setText(title);
	}
	
	public void setPercent(int percent){
		// For example, 45 becomes "45%".
		percentTextView.setText(new StringBuilder(String.valueOf(percent)).append("%").toString());
	}
	
	public void setContent(String content){
		// The content is parsed as HTML, so markup such as <b> is rendered and a literal < must be
		// escaped.
		contentTextView.setText(Html.fromHtml(content));
	}
	
	public void setLeftButtonText(String string){
		leftButton.setText(string);
	}
	
	public void setRightButtonText(String string){
		rightButton.setText(string);
	}
	/**
	 * 隐藏左侧按钮
	 */
	public void hideLeftButton(){
		// Removes the left slot from the button row instead of hiding it, so this class has no way
		// to show it again.
		buttonLayout.removeView(leftLayout);
	}
	
	/**
	 * 隐藏右侧按钮
	 */
	public void hideRightButton(){
		buttonLayout.removeView(rightLayout);
	}
	
	
	/**
	 * 隐藏按钮
	 */
	public void hideButton(){
		this.lineImageView.setVisibility(View.GONE);
		this.buttonLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 隐藏百分比
	 */
	public void hidePercent(){
		this.percentTextView.setVisibility(View.GONE);
	}
	
	/**
	 * 隐藏标题
	 */
	public void hideTitle(){
		this.titleTextView.setVisibility(View.GONE);
		// Assumes titleLayout sits inside a LinearLayout. The height is shrunk to 2 dp instead of
		// using GONE, which leaves a thin band.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.titleLayout.getLayoutParams();
		layoutParams.height = DisplayUtil.dip(context, 2);
		this.titleLayout.setLayoutParams(layoutParams);
	}

	/**
	 * 隐藏进度条
	 */
	public void hidleProgressBar(){
		this.progressBar.setVisibility(View.GONE);
	}

	

}
