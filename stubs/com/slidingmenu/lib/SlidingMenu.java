// Stand-in for the SlidingMenu library: the content with a menu laid over it that toggle()
// shows or hides at once (no sliding), on the right or the left, with a shadow at its edge.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A FrameLayout holding the content and, above it, the menu row: the shadow strip and the
 * menu. The menu row is gone while the menu is closed; when open it covers all but the behind
 * offset on the content's other side.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;

	private final FrameLayout mContent;
	private final LinearLayout mBehind;
	private final View mShadow;
	private final FrameLayout mMenu;

	private int mMode = LEFT;
	private int mShadowWidth = 0;
	private int mBehindOffset = 0;
	private float mFadeDegree = 0;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;

	public SlidingMenu(Context context) {
		super(context);
		mContent = new FrameLayout(context);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mBehind = new LinearLayout(context);
		mBehind.setOrientation(LinearLayout.HORIZONTAL);
		mBehind.setVisibility(View.GONE);
		// The menu row takes all touches while open, so nothing reaches the content below it.
		mBehind.setClickable(true);
		mShadow = new View(context);
		mMenu = new FrameLayout(context);
		addView(mBehind);
		layoutBehind();
	}

	/**
	 * Places the menu row for the mode, offset and shadow width.
	 */
	private void layoutBehind() {
		mBehind.removeAllViews();
		LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1);
		LinearLayout.LayoutParams shadowParams = new LinearLayout.LayoutParams(mShadowWidth,
				LayoutParams.MATCH_PARENT);
		LayoutParams behindParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		int margin = Math.max(mBehindOffset - mShadowWidth, 0);
		if (mMode == RIGHT) {
			mBehind.addView(mShadow, shadowParams);
			mBehind.addView(mMenu, menuParams);
			behindParams.gravity = Gravity.RIGHT;
			behindParams.leftMargin = margin;
		} else {
			mBehind.addView(mMenu, menuParams);
			mBehind.addView(mShadow, shadowParams);
			behindParams.gravity = Gravity.LEFT;
			behindParams.rightMargin = margin;
		}
		mBehind.setLayoutParams(behindParams);
	}

	/**
	 * Puts the view in the content place, replacing what was there.
	 */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		mContent.removeAllViews();
		mContent.addView(view, params);
	}

	/**
	 * Puts the view in the menu place, replacing what was there.
	 */
	public void setMenu(View view, ViewGroup.LayoutParams params) {
		mMenu.removeAllViews();
		mMenu.addView(view, params);
	}

	/**
	 * @param mode LEFT or RIGHT: the side the menu is on.
	 */
	public void setMode(int mode) {
		mMode = mode;
		layoutBehind();
	}

	public void setShadowDrawable(int resId) {
		mShadow.setBackgroundResource(resId);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		layoutBehind();
	}

	/**
	 * @param resId the width of the content left uncovered while the menu is open.
	 */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		layoutBehind();
	}

	/**
	 * Kept only: the menu opens at once, with no slide to fade over.
	 */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/**
	 * Kept only: the menu opens by toggle(), not by a swipe.
	 */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return mBehind.getVisibility() == View.VISIBLE;
	}

	/**
	 * Opens the menu when it is closed, closes it when it is open.
	 */
	public void toggle() {
		mBehind.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
	}
}
