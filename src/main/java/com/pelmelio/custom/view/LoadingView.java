/*
 * Shows a looping frame animation above a caption while something loads. Attributes are decoded
 * before init, so init can use custom frames or fall back to the bundled asset images, and it
 * shows the first frame. startAnim runs a background thread that advances the shared frame index
 * every 150 ms and requests a redraw; the inner image view's onDraw then swaps in the frame for
 * that index. The volatile isStop flag, set by stopAnim or on detach, ends that loop.
 */
package com.pelmelio.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelio.tools.AssetsUtil;
import com.pelmelio.tools.DisplayUtil;
import com.pelmelio.tools.R;

/**
 * Vertical layout with a frame-cycling image above a centred caption. Frames come from the
 * pelmelio.loaderImages attribute or, if none are given, from the eight bundled asset images.
 */
public class LoadingView extends LinearLayout {

	private Context context;

	private Drawable[] loaderImages;
	private LoaderImageView imageView;
	private TextView textView;

	/**
	 * Written on the UI thread by stopAnim and both detach callbacks, and read by the animation
	 * thread's loop; volatile makes a stop visible to that thread.
	 */
	private volatile boolean isStop = false;

	/**
	 * Current frame position, advanced by the animation thread and read in onDraw; the modulo in
	 * run keeps it in 0..length-1.
	 */
	private int index = 0;
	/**
	 * Frame count, set wherever loaderImages is filled, so run's modulo wraps over the same
	 * frames.
	 */
	private int length = 0;
	
	private String loaderText = "正在加载....";

	// 默认的加载图
	private String[] imageNames = {"loader_1.png", "loader_2.png",
			"loader_3.png", "loader_4.png", "loader_5.png", "loader_6.png",
			"loader_7.png", "loader_8.png"};

	public LoadingView(Context context) {
		super(context);
		this.context = context;
		init();
	}


	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		decodeAttributeSet(attrs);
		init();
	}


	private void init() {

		imageView = new LoaderImageView(context);

		LinearLayout.LayoutParams imageLayoutParams = 
				new LinearLayout.LayoutParams(dip(150), dip(28));

		imageView.setLayoutParams(imageLayoutParams);

		// Frames from the attribute take precedence; otherwise the eight asset images are loaded,
		// which also sets length.
		if (loaderImages != null && loaderImages.length > 0) {
			imageView.setImageDrawable(loaderImages[0]);
		} else {

			initLocalImages();
			imageView.setImageDrawable(loaderImages[0]);
		}

		

		textView = new TextView(context);
		
		LinearLayout.LayoutParams textViewLayoutParams = 
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(textViewLayoutParams);
		textView.setGravity(Gravity.CENTER);
		textView.setText(loaderText);
		textView.setTextColor(Color.BLACK);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		addView(imageView);
		addView(textView);
	}


	public LoaderImageView getImageView() {
		return imageView;
	}


	public TextView getTextView() {
		return textView;
	}


	/**
	 * 加载本地图片
	 */
	private void initLocalImages() {

		loaderImages = new Drawable[imageNames.length];
		length = imageNames.length;

		for (int i = 0; i < imageNames.length; i++) {
			loaderImages[i] = AssetsUtil.getDrawable(context, imageNames[i]);
		}
	}


	private void decodeAttributeSet(AttributeSet attrs) {
		// Attributes are looked up by their raw name with no namespace.
		String loaderTextStr = attrs.getAttributeValue(null, "pelmelio.loaderText");
		if ( loaderTextStr != null && loaderTextStr.length() != 0) {
			
			// Keeps the text after the last "string/", e.g. "@string/loading" gives "loading". The
			// text is shown as is. Text without "string/" is kept whole.
			loaderText = loaderTextStr.replaceFirst("^.*string/", "");
		}
		
		
		String loaderImagesStr = attrs.getAttributeValue(null, "pelmelio.loaderImages");
		
		// With no frame list, loaderImages stays null and init falls back to the asset images.
		if ( loaderImagesStr == null || loaderImagesStr.length() == 0) {
			
			return ;
		}

		// Comma-separated list. Each entry is cut to the part after its last "drawable/", if any.
		String[] loaderImagesStrs = loaderImagesStr.split(",");
		// e.g. "a,drawable/b,@drawable/c" gives three frames named a, b and c, and length 3.
		loaderImages = new Drawable[loaderImagesStrs.length];
		length = loaderImagesStrs.length;

		for (int i = 0; i < loaderImagesStrs.length; i++) {
			String temp = loaderImagesStrs[i].replaceFirst("^.*drawable/", "");
			loaderImages[i] = context.getResources().getDrawable(R.drawable(temp));
		}
	}
	

	class LoaderImageView extends ImageView implements Runnable {

		private Thread animThread;


		public LoaderImageView(Context context) {
			super(context);
		}


		public LoaderImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}


		@Override
		protected void onDetachedFromWindow() {

			super.onDetachedFromWindow();
			isStop = true;
		}


		@Override
		protected void onDraw(Canvas canvas) {

			super.onDraw(canvas);
			if (loaderImages != null && loaderImages.length > 0) {
				// Shows the frame at the index the animation thread last chose.
				imageView.setImageDrawable(loaderImages[index]);
			} 
			
			textView.setText(loaderText);
		}


		@Override
		public void run() {
			while (!isStop) {
				// Wraps at the frame count: with eight frames, index 7 becomes (7+1)%8 = 0, so a
				// full cycle takes about 8 × 150 ms = 1.2 s.
				index = (index + 1) % length;
				// postInvalidate may be called off the UI thread; it schedules onDraw, which
				// applies the new frame.
				postInvalidate();
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}


		public void startAnim() {
			// Clears a stop or detach; a thread still running goes on, so one thread at a time
			// advances the frames.
			isStop = false;
			if (animThread == null || !animThread.isAlive()) {
				animThread = new Thread(this);
				animThread.start();
			}
		}
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The animation loop ends within about one 150 ms sleep once the view leaves the window.
		isStop = true;
	}


	public void startAnim() {
		imageView.startAnim();
	}


	public void stopAnim() {
		isStop = true;
	}
	
	
	/**
	 * 转化单位，dip到px
	 */
	private int dip(int value) {
		return DisplayUtil.dipToPx(context, value);
	}
}
