/*
 * Shows up to nine keywords as coloured bubbles that fly in from random offsets, and reports taps
 * on a bubble or on a more button. Construction loads nine background images from assets and takes
 * nine TextViews from an inflated layout. startKeywordAnimation then fills the views from a
 * keyword array, builds fresh random animations and starts them, and stores the callbacks that the
 * click listeners forward to. Taps made before that call are ignored, because both callbacks are
 * still null.
 */
package com.pelmelio.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.tools.AssetsUtil;
import com.pelmelio.tools.DisplayUtil;
import com.pelmelio.tools.R;

import java.util.Random;

public class CharSplashView extends LinearLayout {
	public static final int LENGTH = 9;

	public interface OnMoreClickListener {
		public void onClick();
	}

	public interface OnItemClickListener {
		public void onClick(View v, int position);
	}

	private Context context;
	/**
	 * startKeywordAnimation replaces this array with the caller's array, which must hold at least
	 * LENGTH entries or initKeywordsTextView throws.
	 */
	private String[] keywords = new String[LENGTH];
	private TextView[] textViews = new TextView[LENGTH];
	private Random random = new Random();
	private Drawable[] drawables = new Drawable[LENGTH];
	/**
	 * Holds one asset name per slot, so it needs at least LENGTH entries. Slots 6 to 8 reuse the
	 * first three colours.
	 */
	private String[] drawableName = { "page_search_blue.png",
			"page_search_gray.png", "page_search_green.png",
			"page_search_pink.png", "page_search_red.png",
			"page_search_yellow.png", "page_search_blue.png",
			"page_search_gray.png", "page_search_green.png" };

	private static final int ANIMATION_DURATION = 1000;
	private Animation[] animations;
	private TextView moreButton;
	private int[] fromXDelta;
	private int[] toXDelta;
	private int[] fromYDelta;
	private int[] toYDelta;

	private OnItemClickListener onItemClickListener;
	private OnMoreClickListener onMoreClickListener;

	public CharSplashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The click listener fields are initialized before this constructor body runs, so init can
		// attach them.
		this.initDrawables();
		this.init();
	}

	private void init() {
		View view = View.inflate(context, R.layout("characters_float_layout"),
				null);
		moreButton = (TextView) view.findViewById(R.id("get_more"));
		moreButton.setOnClickListener(moreButtonOnClickListener);
		for (int i = 0; i < LENGTH; i++) {
			// Requires the layout root to be a RelativeLayout whose first nine children are
			// TextViews. Child i becomes slot i.
			textViews[i] = (TextView) ((RelativeLayout) view).getChildAt(i);
			// The tag holds the slot index that textViewOnClickListener passes back as position.
			textViews[i].setTag(i);
			textViews[i].setTextColor(Color.WHITE);
			textViews[i].setPadding(DisplayUtil.dip(context, 5),
					DisplayUtil.dip(context, 3), DisplayUtil.dip(context, 5),
					DisplayUtil.dip(context, 13));
			textViews[i].setOnClickListener(textViewOnClickListener);
		}
		this.addView(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}

	private void initDrawables() {
		for (int i = 0; i < LENGTH; i++) {
			drawables[i] = AssetsUtil.getDrawable(context, drawableName[i]);
		}
	}

	public void startKeywordAnimation(String[] keywords,
			OnItemClickListener onItemClickListener,
			OnMoreClickListener onMoreClickListener) {
		this.keywords = keywords;
		this.onItemClickListener = onItemClickListener;
		this.onMoreClickListener = onMoreClickListener;
		this.initKeywordsTextView();
		this.initAnimations();
		for (int i = 0; i < LENGTH; i++) {
			textViews[i].startAnimation(animations[i]);
		}
	}

	private void initAnimations() {
		animations = new Animation[LENGTH];
		fromXDelta = new int[LENGTH];
		toXDelta = new int[LENGTH];
		fromYDelta = new int[LENGTH];
		toYDelta = new int[LENGTH];
		for (int i = 0; i < LENGTH; i++) {
			// Sign and magnitude come from separate draws, giving an offset from -499 to 499
			// pixels. For example, if nextInt(2) returns 0 and nextInt(500) returns 230, the
			// offset is -230, so the view starts 230 px left of its place and slides into it.
			fromXDelta[i] = random.nextInt(2) == 1 ? random.nextInt(500)
					: -random.nextInt(500);
			toXDelta[i] = 0;
			fromYDelta[i] = random.nextInt(2) == 1 ? random.nextInt(500)
					: -random.nextInt(500);
			toYDelta[i] = 0;
			animations[i] = new TranslateAnimation(fromXDelta[i], toXDelta[i],
					fromYDelta[i], toYDelta[i]);
			animations[i].setDuration(ANIMATION_DURATION);
		}
	}

	private void initKeywordsTextView() {
		for (int i = 0; i < LENGTH; i++) {
			// A null entry leaves the slot blank, with a transparent background and empty text,
			// but it still animates and stays clickable.
			if (keywords[i] != null) {
				textViews[i].setBackgroundDrawable(drawables[i]);
				textViews[i].setText(keywords[i]);
			} else {
				textViews[i].setBackgroundColor(Color.parseColor("#00000000"));
				textViews[i].setText("");
			}
		}

	}

	private View.OnClickListener moreButtonOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (onMoreClickListener != null) {
				onMoreClickListener.onClick();
			}
		}
	};

	private View.OnClickListener textViewOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (onItemClickListener != null) {
				// Unboxes the Integer tag set in init to get the slot index.
				onItemClickListener.onClick(v, (Integer) v.getTag());
			}

		}
	};

}
