/*
 * Builds a horizontal tab bar whose tab names, icons and backgrounds come from attributes, and
 * reports tab selection to a listener. The constructor decodes attributes first; init then builds
 * one equally weighted tab per name, finds the bar by its id and tags each tab with its position.
 * A touch on a tab other than currentIndex resets every tab to its default look; on ACTION_UP it
 * marks the touched tab selected, calls the listener and stores the new index. setTabSelection
 * does the same reset and select from code, and the icon arrays are indexed by these tab tags.
 */
package com.pelmelio.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelio.tools.AssetsUtil;
import com.pelmelio.tools.DisplayUtil;
import com.pelmelio.tools.R;

public class MainTabBarView extends LinearLayout {

	private Context context;
	private LayoutInflater inflater;
	
	private Drawable tabBarBackground;
	private Drawable tabSelectBackground;
	
	private String[] tabItemNames;
	private Drawable[] tabItemDefaultIcons; 
	private Drawable[] tabItemSelectIcons; 
	private Drawable tabItemHoverSelectIcon;
	
	private LinearLayout tabBar;
	private OnSelectTabListener onSelectTabListener;
	
	/**
	 * Index of the selected tab. It starts at 0, so until setTabSelection or a touch changes it,
	 * touches on tab 0 are ignored.
	 */
	private int currentIndex; 
	
	private OnTouchListener tabOnClick = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			LinearLayout linearLayout = (LinearLayout) v;
			
			// The tag is the position set in bindEvent.
			int position = (Integer) linearLayout.getTag();
			
			if (currentIndex != position) {
				
				LinearLayout parentLinearLayout = (LinearLayout) linearLayout.getParent();
				// Runs for every event on another tab, ACTION_DOWN included, so while pressing,
				// all tabs look unselected until ACTION_UP selects the touched one.
				resetTabAllBackground(parentLinearLayout);
				
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_UP:
					setSelectionTabBackground(linearLayout);
					break;

				default:
					break;
				}
			}
			
			// Consuming every event keeps the rest of the gesture, including ACTION_UP, coming to
			// this listener.
			return true;
		}
	};

	
	public MainTabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// Attributes must be decoded before init, because createMainTabBarLayout reads the fields
		// they fill.
		decodeAttributeSet(attrs);
		init();
	}


	private void init() {
		
		inflater = LayoutInflater.from(context);
		View view = createMainTabBarLayout();
		// findById and bindEvent depend on this view being added first, since they search this
		// view's children for id 10015.
		addView(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		findById();
		bindEvent();
	}


	/**
	 * 解析属性
	 */
	private void decodeAttributeSet(AttributeSet attrs) {
		
		// 主TabBar的背景
		String mainTabBarBackgroundStr = attrs.getAttributeValue(null, "pelmelio.mainTabBarBackground");
		
		// Each drawable attribute keeps only the text after its last "drawable/", so
		// "@drawable/tab_bg" and "tab_bg" both give the name "tab_bg".
		if ( mainTabBarBackgroundStr != null && mainTabBarBackgroundStr.length() != 0) {
			
			String temp = mainTabBarBackgroundStr.replaceFirst("^.*drawable/", "");

			tabBarBackground = context.getResources().getDrawable(R.drawable(temp));
		}
		
		
		// Tab Item 选中背景
		String mainTabSelectBackground = attrs.getAttributeValue(null, "pelmelio.mainTabSelectBackground");
		
		if ( mainTabSelectBackground != null && mainTabSelectBackground.length() != 0) {
			
			String temp = mainTabSelectBackground.replaceFirst("^.*drawable/", "");
			
			tabSelectBackground = context.getResources().getDrawable(R.drawable(temp));
		}
		
		
		// Tab Item name
		String tabItemNamesStr = attrs.getAttributeValue(null, "pelmelio.mainTabItemNames");
		
		if ( tabItemNamesStr != null && tabItemNamesStr.length() != 0) {
			// Names are the text after the last "string/", if any, and are displayed literally.
			tabItemNames = tabItemNamesStr.split(",");
			
			for (int i = 0; i < tabItemNames.length ; i++) {
				tabItemNames[i] = tabItemNames[i].replaceFirst("^.*string/", "");
			}
		}
		
		
		// Tab Item 默认的 icon
		String tabItemDefaultIconsStr = attrs.getAttributeValue(null, "pelmelio.mainTabItemDefaultIcons");

		if ( tabItemDefaultIconsStr != null && tabItemDefaultIconsStr.length() != 0) {
			
			// Icons are matched to tabs by order, e.g. the second icon belongs to the second name.
			String[] tabItemDefaultIconsStrs = tabItemDefaultIconsStr.split(",");
			tabItemDefaultIcons = new Drawable[tabItemDefaultIconsStrs.length];
			
			for (int i = 0; i < tabItemDefaultIconsStrs.length; i++) {
				String temp = tabItemDefaultIconsStrs[i].replaceFirst("^.*drawable/", "");
				tabItemDefaultIcons[i] = context.getResources().getDrawable(R.drawable(temp));
			}
		}
		
		
		// Tab Item 选中的 icon
		String tabItemSelectIconsStr = attrs.getAttributeValue(null, "pelmelio.mainTabItemSelectIcons");
		
		if ( tabItemSelectIconsStr != null && tabItemSelectIconsStr.length() != 0) {
			
			String[] tabItemSelectIconsStrs = tabItemSelectIconsStr.split(",");
			tabItemSelectIcons = new Drawable[tabItemSelectIconsStrs.length];
			
			for (int i = 0; i < tabItemSelectIconsStrs.length; i++) {
				String temp = tabItemSelectIconsStrs[i].replaceFirst("^.*drawable/", "");
				tabItemSelectIcons[i] = context.getResources().getDrawable(R.drawable(temp));
			}
		}
		
		// Tab Item 选中后的背景
		String tabItemHoverSelectIconStr = attrs.getAttributeValue(null, "pelmelio.mainTabHover");
		
		// Used as the selected tab's whole background; when the attribute is absent the field
		// stays null, and selecting a tab then clears its background.
		if ( tabItemHoverSelectIconStr != null && !"".equals(tabItemHoverSelectIconStr)) {
			
			String temp = tabItemHoverSelectIconStr.replaceFirst("^.*drawable/", "");
			
			tabItemHoverSelectIcon = context.getResources().getDrawable(R.drawable(temp));
		}
	}
	
	
	/**
	 * 创建MainTabBar布局
	 */
	private View createMainTabBarLayout() {
		
		LinearLayout linearLayout = new LinearLayout(context);
		// The fixed id lets findById get this bar back after it is added.
		linearLayout.setId(10015);
		
		if (tabBarBackground != null ) {
			linearLayout.setBackgroundDrawable(tabBarBackground);
		} else {
			// With no bar background attribute, the bundled tab_bg.png asset is used.
			linearLayout.setBackgroundDrawable(AssetsUtil.getDrawable(context, "tab_bg.png"));
		}
		
		if (tabItemNames == null) {
			// With no names the bar has no tabs, so bindEvent binds nothing.
			return linearLayout;
		}
		
		for (int i = 0; i < tabItemNames.length; i++) {
			
			LinearLayout tabItem = new LinearLayout(context);
			
			LinearLayout.LayoutParams tabItemLayoutParams = 
					new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// Equal weights split the bar width evenly, e.g. four names give each tab a quarter.
			tabItemLayoutParams.weight = 1.0f;
			
			tabItem.setLayoutParams(tabItemLayoutParams);
			tabItem.setGravity(Gravity.CENTER);
			tabItem.setOrientation(LinearLayout.VERTICAL);
			tabItem.setPadding(0, dip(5), 0, 0);

			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams imageViewLayoutParams = 
					new LinearLayout.LayoutParams(dip(20), dip(20));
			imageView.setLayoutParams(imageViewLayoutParams);
			
			// The default icons are indexed by tab position, so there must be at least as many as
			// there are names when they are given.
			if (tabItemDefaultIcons != null && tabItemDefaultIcons[i] != null) {
				imageView.setBackgroundDrawable(tabItemDefaultIcons[i]);
			}

			TextView textView = new TextView(context);
			LinearLayout.LayoutParams textViewLayoutParams = 
					new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(textViewLayoutParams);
			textView.setTextColor(Color.parseColor("#999999"));
			textView.setTextSize(13); 
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			
			if (tabItemNames[i] != null) {
				textView.setText(tabItemNames[i]);
			}
			
			tabItem.addView(imageView);
			tabItem.addView(textView);
			linearLayout.addView(tabItem);
		}
		
		return linearLayout;
	}
	
	
	/**
	 * 获取Tab栏布局
	 */
	private void findById() {
		tabBar = (LinearLayout) findViewById(10015);
	}
	
	
	/**
	 * 绑定事件
	 */
	private void bindEvent() {
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			LinearLayout linearLayout = (LinearLayout) tabBar.getChildAt(i);
			linearLayout.setTag(i);
			linearLayout.setOnTouchListener(tabOnClick);
		}
	}
	
	
	/**
	 * 重置所有的Tab Item的背景
	 */
	private void resetTabAllBackground(LinearLayout parentLinearLayout) {
		
		int childCount = parentLinearLayout.getChildCount();
		
		for (int i = 0; i < childCount; i++) {
			
			LinearLayout linearLayout = (LinearLayout) parentLinearLayout.getChildAt(i);
			// Relies on each tab holding the icon at child 0 and the caption at child 1, as
			// createMainTabBarLayout builds them.
			ImageView imageView = (ImageView) linearLayout.getChildAt(0);
			TextView textView = (TextView) linearLayout.getChildAt(1);
			int position = (Integer) linearLayout.getTag();
			
			// Every tab, the selected one included, goes back to its default icon, a transparent
			// background and grey text.
			imageView.setBackgroundDrawable(tabItemDefaultIcons != null ? tabItemDefaultIcons[position] : null);
			linearLayout.setBackgroundColor(Color.parseColor("#00000000"));
			textView.setTextColor(Color.parseColor("#999999"));
		}
	}
	
	
	/**
	 * 设置选中的Tab Item的背景
	 */
	private void setSelectionTabBackground(LinearLayout linearLayout) {
		
		int position = (Integer) linearLayout.getTag();
		ImageView imageView = (ImageView) linearLayout.getChildAt(0);
		TextView textView = (TextView) linearLayout.getChildAt(1);
		// The selected icons are also indexed by position and need one per tab when given.
		imageView.setBackgroundDrawable(tabItemSelectIcons != null ? tabItemSelectIcons[position] : null);
		
		// The listener is called without a null check, so setOnSelectTabListener must run before
		// the first selection, whether by touch or by setTabSelection.
		onSelectTabListener.onSelectTab(linearLayout, position, textView.getText().toString());
		currentIndex = position;
		
		textView.setTextColor(Color.parseColor("#FFFFFF"));
		// White text on the hover background marks the selected tab.
		linearLayout.setBackgroundDrawable(tabItemHoverSelectIcon);
	}
	
	
	/**
	 * 选中Tab Item 的回调
	 */
	public interface OnSelectTabListener {
		public abstract void onSelectTab(View view, int position, String tabName );
	}
	
	
	/**
	 * 设置监听器
	 */
	public void setOnSelectTabListener(OnSelectTabListener onSelectTabListener) {
		this.onSelectTabListener = onSelectTabListener;
	}
	
	
	/**
	 * 设置当前选择的Tab Item
	 */
	public void setTabSelection(int position) {
		// position must be a valid tab index: otherwise getChildAt gives null, and the tag of that
		// null tab is then read.
		LinearLayout linearLayout = (LinearLayout) tabBar.getChildAt(position);
		currentIndex = position;
		
		resetTabAllBackground(tabBar);
		setSelectionTabBackground(linearLayout);
	}
	
	
	/**
	 * 转化单位，dip到px
	 */
	private int dip(int value) {
		return DisplayUtil.dipToPx(context, value);
	}
}
