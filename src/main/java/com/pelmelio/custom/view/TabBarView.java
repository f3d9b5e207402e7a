/*
 * Builds a horizontal tab bar entirely in code: the constructor reads comma-separated tab names
 * from an unprefixed XML attribute, builds a vertical frame holding a cursor strip, a row of tab
 * items and an underline, then fills a solid cursor bitmap one tab wide. Child views are found
 * again through the fixed ids 10011 to 10014 and through child positions, so the layout builders
 * and the lookup code must stay in step. A touch that lifts on an unselected tab calls
 * setCurrentIndex, which slides the cursor from the old index to the new one, recolors the tab
 * texts, stores the index and then notifies the listener. The host context must be an Activity,
 * since the display width is read through its window manager.
 */
package com.pelmelio.custom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.tools.DisplayUtil;

/**
 * Horizontal tab bar built in code from the names in "pelmelio.tabItemNames", with a sliding cursor
 * under the selected tab and an OnTabChangeListener fired on each change.
 */
public class TabBarView extends LinearLayout{
	
	//tab name
	private String [] tabNames;
	
	//光标下面的一条横屏宽度（等于tab的宽度）
	private int cursorBitmapWidth;
	
    //光标下面的一条横屏的高度
	private int cursorBitmapHeight;
	
	//光标下面的一条横屏偏移量
	private int cursorOffset;
	
	//viewpage中光标图片对象
	private ImageView cursorView;
	
	//tab容器
	private LinearLayout tabBarLayout;
	
	//当前选中的index，初始化为-1；
	private int currentIndex=-1;
	
	//tab状态改变监听器
	private OnTabChangeListener onTabChangeListener;
	
	//临时context
	private Context context;
	
	//页面加载器
	private LayoutInflater inflater;
	
	/**
	 * Order matters: init sizes every view from tabNames, which only decodeAttributeSet fills, so
	 * the "pelmelio.tabItemNames" attribute has to be present.
	 */
	public TabBarView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
		decodeAttributeSet(attrs);
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		//光标下面的一条横屏的高度为20dip
		cursorBitmapHeight=dip(20);
		inflater=LayoutInflater.from(context);
		View view=createTabBarView(tabNames);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height for the built frame.
		addView(view,-1, -2);
		// Runs after addView so that findViewById on this view can reach the cursor with id 10011.
		initCursorView();
	}
	
	/**
	 * 解析"pelmelio.tabItemNames"属性，取出各个tab的名称
	 */
	private void decodeAttributeSet(AttributeSet attrs){
		// The null namespace means the attribute is written unprefixed, literally as
		// "pelmelio.tabItemNames".
		String tabItemNamesStr=attrs.getAttributeValue(null, "pelmelio.tabItemNames");
		if(tabItemNamesStr==null||tabItemNamesStr.length()==0)
			return;
		// String.split drops trailing empty strings, so a trailing comma adds no tab, while an
		// empty field between commas becomes a tab with empty text.
		tabNames=tabItemNamesStr.split(",");
		for(int i=0;i<tabNames.length;i++){
			// Keeps the text after the last "string/", e.g. "@string/home,@string/news" gives
			// {"home", "news"}, and a name without it whole; that text is shown as is, not looked
			// up as a resource.
			tabNames[i]=tabNames[i].replaceFirst("^.*string/", "");
		}
	}

	/**
	 * 创建TabBar
	 */
	private View createTabBarView(String tabNames[]){
		//创建tabbar页
		View view=createTabBarViewLayout();
		// 10012 is the horizontal row made in createTabBarViewLayout; the field is kept for later
		// selection changes.
		tabBarLayout=(LinearLayout)view.findViewById(10012);
		
		//创建tabbar标签
		for(int i=0;i<tabNames.length;i++){
			View item=null;
			// Only the last item hides its right-hand divider, so dividers appear between tabs
			// only.
			if(i==tabNames.length-1)
				item=createTabItemView(tabNames[i],false);
			else
				item=createTabItemView(tabNames[i],true);
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Weight 1 on every item shares the row's spare width equally among the tabs.
			layoutParams.weight=1;
			// The tag holds the item's position; the touch listener and setSelectionTabBackground
			// read it back as an Integer.
			item.setTag(i);
			item.setOnTouchListener(viewPagerTabOnClick);
			tabBarLayout.addView(item,layoutParams);
		}
		return view;
	}
	
	/**
	 * 创建TabBarView最外层布局
	 */
	private View createTabBarViewLayout(){
		//tabbar页框
		LinearLayout tabBarPage=new LinearLayout(context);
		tabBarPage.setOrientation(LinearLayout.VERTICAL);
		tabBarPage.setBackgroundColor(Color.parseColor("#DEDEE7"));
		
		//tab框
		RelativeLayout tabPage=new RelativeLayout(context);
		LinearLayout.LayoutParams tabPageLayoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, dip(33));
		tabPage.setLayoutParams(tabPageLayoutParams);
		
		//光标
		ImageView cursorImageView=new ImageView(context);
		RelativeLayout.LayoutParams cursorImageViewLayoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, dip(7));
		// FILL_PARENT is -1, the same value as RelativeLayout.TRUE, so this turns the rule on and
		// pins the 7dip cursor strip to the bottom of the 33dip tab row.
		cursorImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,LinearLayout.LayoutParams.FILL_PARENT);
		cursorImageView.setLayoutParams(cursorImageViewLayoutParams);
		cursorImageView.setId(10011);
		// MATRIX scaling draws the bitmap unscaled at the translation set in initCursorView, which
		// is how the cursor is placed horizontally.
		cursorImageView.setScaleType(ImageView.ScaleType.MATRIX);
        
		//视图业务逻辑对应框
		LinearLayout tabFrame=new LinearLayout(context);
		RelativeLayout.LayoutParams tabFrameLayoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		tabFrame.setLayoutParams(tabFrameLayoutParams);
		tabFrame.setId(10012);
		tabFrame.setOrientation(LinearLayout.HORIZONTAL);
		
		// Added before the tab row, so the tabs are drawn over the cursor.
		tabPage.addView(cursorImageView);
		tabPage.addView(tabFrame);
		
		//下划线
		ImageView lineImageView=new ImageView(context);
		LinearLayout.LayoutParams lineImageViewLayoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, dip(2));
		lineImageView.setLayoutParams(lineImageViewLayoutParams);
		lineImageView.setBackgroundColor(Color.parseColor("#33B5E5"));
		
		//组装
		tabBarPage.addView(tabPage);
		tabBarPage.addView(lineImageView);
		
		return tabBarPage;
	}
	
	/**
	 * 获取TabText字体
	 */
	private int getTextSize(){
		int tabNum=tabNames.length;
		// More than four tabs use 15sp text, otherwise 17sp; five tabs give 15, four give 17.
		return tabNum>4?15:17;
	}
	
	/**
	 * 创建TabBar标签
	 */
	private View createTabItemView(String text,boolean isShowLine){
		//tab标签框
		View view=createTabItemViewLayout();
		// Looked up by the ids set in createTabItemViewLayout: 10014 is the text, 10013 the
		// divider.
		TextView textView=(TextView)view.findViewById(10014);
		textView.setTextSize(getTextSize());
		textView.setText(text);
		if(isShowLine==false){
			ImageView hr=(ImageView)view.findViewById(10013);
			hr.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * 创建TabItem布局
	 */
	private View createTabItemViewLayout(){
		//总容器
		RelativeLayout tabBarLayout=new RelativeLayout(context);
		
		//TextView容器
		LinearLayout textContainer=new LinearLayout(context);
		RelativeLayout.LayoutParams textContainerLayoutParams=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		textContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.LayoutParams.FILL_PARENT);
		// The text area spans from the item's left edge to the divider, so the text is centered in
		// the space left of it.
		textContainerLayoutParams.addRule(RelativeLayout.LEFT_OF,10013);
		textContainer.setLayoutParams(textContainerLayoutParams);
		textContainer.setGravity(Gravity.CENTER);
		
		//TextView
		TextView textView=new TextView(context);
		LinearLayout.LayoutParams textViewLayoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(textViewLayoutParams);
		textView.setTextColor(Color.parseColor("#424242"));
		textView.setSingleLine(true);
		textView.setId(10014);
		
		textContainer.addView(textView);
		
		//分隔线
		ImageView imageView=new ImageView(context);
		RelativeLayout.LayoutParams imageLayoutParams=new RelativeLayout.LayoutParams(dip(1),LayoutParams.FILL_PARENT);
		imageLayoutParams.topMargin=dip(7);
		imageLayoutParams.bottomMargin=dip(7);
		imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(imageLayoutParams);
		imageView.setId(10013);
		imageView.setBackgroundColor(Color.parseColor("#A5ADAD"));
		
		// The text container must stay the first child and the TextView its first child, because
		// resetTabAllBackground and setSelectionTabBackground reach the text by those positions.
		tabBarLayout.addView(textContainer);
		tabBarLayout.addView(imageView);
		
		return tabBarLayout;
	}
	
	/**
	 * 初始viewpage中的光标位置
	 */
	private void initCursorView() {
		cursorView=(ImageView)findViewById(10011);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The full display width is used, not this view's measured width, so the cursor matches
		// the tabs only when the bar spans the screen.
		int curWidth=dm.widthPixels;   		
		// E.g. 1080 px over 4 tabs gives 270 px; integer division drops the remainder, so 1080
		// over 7 gives 154.
		cursorBitmapWidth=curWidth/tabNames.length;
		// One color value per pixel, width times height, in the row-by-row order
		// Bitmap.createBitmap reads.
		int argb[]=new int[cursorBitmapWidth*cursorBitmapHeight];
		for(int i=0;i<cursorBitmapWidth*cursorBitmapHeight;i++){
			argb[i]=Color.parseColor("#33B5E5");
		}
		Bitmap cursorImage=Bitmap.createBitmap(argb, cursorBitmapWidth, cursorBitmapHeight, Bitmap.Config.ARGB_8888);
		cursorView.setImageBitmap(cursorImage);//设置图片  
		// Because cursorBitmapWidth is exactly curWidth / tabNames.length, this evaluates to 0 and
		// the cursor starts flush with the left edge.
		cursorOffset=(curWidth/tabNames.length-cursorBitmapWidth)/2;
        //设置光标初始偏移
		Matrix matrix = new Matrix();  
		matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);
	}
	
	
	/**
	 * 重置所有的Tab的背景色
	 */
	private void resetTabAllBackground(LinearLayout parentLinearLayout){
		// Restores the unselected text color on every tab; the pressed background is cleared by
		// the touch listener instead.
		int childCount=parentLinearLayout.getChildCount();
		for(int i=0;i<childCount;i++){
			RelativeLayout item=(RelativeLayout)parentLinearLayout.getChildAt(i);
			LinearLayout linearLayout=(LinearLayout)item.getChildAt(0);
			TextView tv=(TextView)linearLayout.getChildAt(0);
			tv.setTextColor(Color.parseColor("#424242"));
		}
	}     
	
	/**
	 * 设置某一个Tab被用户选中时的背景
	 */
	private void setSelectionTabBackground(RelativeLayout item){
		LinearLayout linearLayout=(LinearLayout)item.getChildAt(0);
		TextView tv=(TextView)linearLayout.getChildAt(0);
		tv.setTextColor(Color.parseColor("#F21212"));
		
		// currentIndex is stored before the listener runs, so getCurrentIndex inside onTabChange
		// already returns the new index.
		currentIndex=(Integer)item.getTag();
		String tabName=tv.getText().toString();
		if(onTabChangeListener!=null)
			onTabChangeListener.onTabChange(item,currentIndex,tabName);
	}
	
	/**
	 * 当前选择了第几个tab
	 */
	public int getCurrentIndex(){
		// Stays -1 until a tab is first selected.
		return currentIndex;
	}
	
	/**
	 * 设置选项卡
	 */
	public void setCurrentIndex(int index){
		// Selecting the current index again does nothing and fires no callback; index must lie in
		// 0 to tabNames.length - 1 for getChildAt to return an item.
		if(currentIndex!=index){
			// Built before setSelectionTabBackground changes currentIndex, because the animation
			// starts from the old index.
			Animation cursorAnimation=getCursorViewAnimation(index);
			cursorAnimation.setFillAfter(true);// True:图片停在动画结束位置
			cursorAnimation.setDuration(300);
			cursorView.startAnimation(cursorAnimation);//开启动画
			RelativeLayout item=(RelativeLayout)tabBarLayout.getChildAt(index);
			resetTabAllBackground(tabBarLayout);
			setSelectionTabBackground(item);
		}
	}
	
	/**
	 * 获取光标位移动画
	 */
	private Animation getCursorViewAnimation(int index){
		Animation animation=null;
		if(currentIndex == index)
	    	return animation;
	    // Step between tab positions; with cursorOffset 0 it is one tab width, e.g. 270 px for 4
	    // tabs on 1080 px.
	    int offset=cursorOffset*2+cursorBitmapWidth;//滚动条得偏移值
	    // From tab 0 the start is cursorOffset rather than 0 * offset, and a move to the last tab
	    // adds 2 px at the end. With 4 tabs of 270 px, 0 to 2 runs 0 to 540 and 1 to 3 runs 270 to
	    // 812; the first selection starts from currentIndex -1, so picking tab 2 runs -270 to 540,
	    // sliding in from the left.
	    if (currentIndex == 0) {
	    	if(index==tabNames.length-1)
	    		animation = new TranslateAnimation(currentIndex* offset, offset*index+2, 0, 0);
	    	else
	    		animation = new TranslateAnimation(cursorOffset, offset*index, 0, 0);
        } else {
        	if(index==tabNames.length-1)
        		 animation = new TranslateAnimation(currentIndex* offset, offset*index+2, 0, 0);
        	else
        		 animation = new TranslateAnimation(currentIndex* offset, offset*index, 0, 0);
        }
        
        return animation;
	}
	
	/**
	 * Tab的TouchListener
	 */
	private OnTouchListener viewPagerTabOnClick=new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every item carries this listener, so v is always one of the RelativeLayout items
			// from createTabItemViewLayout.
			final RelativeLayout item=(RelativeLayout)v;
			int index=(Integer)item.getTag();
			// Touches on the already selected tab are consumed without any feedback.
			if(currentIndex==index)
				return true;
			switch (event.getAction()) {  
			case MotionEvent.ACTION_DOWN:
				// Pressed highlight, cleared again on UP or CANCEL.
				item.setBackgroundColor(Color.parseColor("#B2CFDB"));
				break;
			case MotionEvent.ACTION_UP:
				item.setBackgroundColor(Color.parseColor("#00000000"));
				// Only a lift selects the tab, which animates the cursor and notifies the
				// listener.
				setCurrentIndex(index);
				break;
			case MotionEvent.ACTION_CANCEL: 
				item.setBackgroundColor(Color.parseColor("#00000000"));  
			}
			// Returning true keeps the item receiving the rest of the gesture, including the UP
			// that selects it.
			return true;
		}
	};
	
	/**
	 * dip转px
	 */
	private int dip(int dipSize){
		return DisplayUtil.dipToPx(context, dipSize);
	}
	
	
	//*****************************************************************************
	//对外提供了一个设置状态被改变的监听器
	//*****************************************************************************
	public void setOnTabChangeListener(OnTabChangeListener onTabChangeListener){
		// Only one listener is held: a new call replaces the previous one, and null stops
		// notifications.
		this.onTabChangeListener=onTabChangeListener;
	}
	
	/**
	 * 提供给用户对tab状态改变监听的接口
	 *
	 */
	public interface OnTabChangeListener {	
		/**
		 * Called after the text recolor with the item view, its position and its displayed text.
		 */
		public void onTabChange(View tab,int index,String tabName);
	}
}
