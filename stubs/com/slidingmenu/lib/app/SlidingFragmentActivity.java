// Stand-in for the SlidingMenu library: a support FragmentActivity whose window holds a
// SlidingMenu, with setContentView filling its content and setBehindContentView its menu.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	/**
	 * The SlidingMenu becomes the window's view here, so views set after this (content or
	 * menu) are found by findViewById and by fragment transactions.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		View view = inflate(layoutResID);
		mSlidingMenu.setContent(view, view.getLayoutParams());
	}

	@Override
	public void setContentView(View view) {
		mSlidingMenu.setContent(view, fill());
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		mSlidingMenu.setContent(view, params);
	}

	/**
	 * Sets the menu's layout.
	 */
	public void setBehindContentView(int layoutResID) {
		View view = inflate(layoutResID);
		mSlidingMenu.setMenu(view, view.getLayoutParams());
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/**
	 * Opens the menu when it is closed, closes it when it is open.
	 */
	public void toggle() {
		mSlidingMenu.toggle();
	}

	/**
	 * Inflates with the layout's own root size.
	 */
	private View inflate(int layoutResID) {
		return getLayoutInflater().inflate(layoutResID, mSlidingMenu, false);
	}

	private static ViewGroup.LayoutParams fill() {
		return new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
}
