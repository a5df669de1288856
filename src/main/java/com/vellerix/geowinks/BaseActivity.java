/*
 * Base screen for the app's activities. It attaches a right-side sliding menu that hosts
 * MenuFragment, keeps the header's unread-message badge in step with a "msg_count_listener"
 * broadcast, and handles the shared header buttons. Subclasses must let this onCreate run before
 * onResume, since sm and mFrag are only set there. The receiver registered in onCreate is
 * unregistered in onDestroy. The status button opens a four-entry QuickAction, and a pick runs
 * ChangeStatusTask, which hands the status letter to WSChangeStatus and, on code "200", stores it
 * in SharedPreferences so the next popup marks it as current.
 */
package com.vellerix.geowinks;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellerix.geowinks.common.GeowinksApplication;
import com.vellerix.geowinks.common.MenuFragment;
import com.vellerix.geowinks.quickaction.ActionItem;
import com.vellerix.geowinks.quickaction.QuickAction;
import com.vellerix.geowinks.util.Util;
import com.vellerix.geowinks.webservice.WSChangeStatus;
import com.vellerix.geowinks.webservice.WebService;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity implements
		View.OnClickListener {

	public ImageLoader imageLoader = ImageLoader.getInstance();

	private MenuFragment mFrag;
	private SlidingMenu sm;
	protected GeowinksApplication geowinksApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Right Sliding Menu
		setBehindContentView(R.layout.menu_frame);
		// The menu fragment replaces whatever is in menu_frame; commit schedules the transaction
		// rather than running it at once.
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		mFrag = new MenuFragment();
		t.replace(R.id.menu_frame, mFrag);
		t.commit();

		geowinksApplication = (GeowinksApplication) getApplication();

		// Any broadcast with this action refreshes both the header badge and the menu's count
		// while the activity exists.
		IntentFilter filter = new IntentFilter("msg_count_listener");
		registerReceiver(mreceiver, filter);

		sm = getSlidingMenu();
		// The menu slides in from the right and can only be dragged open from the screen margin.
		sm.setMode(SlidingMenu.RIGHT);
		sm.setShadowDrawable(R.drawable.shadowright);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A menu left open when the screen was paused is closed again on return.
		this.setToggle();
	}

	public void setToggle() {
		if (sm.isMenuShowing()) {
			toggle();
		}
	}

	/**
	 * A count of 0 hides the badge, and any other count shows it as text, so 3 appears as "3".
	 * Layouts without the button skip the badge, but the menu fragment is updated either way.
	 */
	public void setTotalMsg() {
		int count = geowinksApplication.getTotalUnreadMsgCount();
		Button btnCount = (Button) findViewById(R.id.commonheader_header_btn_popup);
		if (count == 0 && btnCount != null) {
			btnCount.setVisibility(View.GONE);
		} else {
			if (btnCount != null) {
				btnCount.setVisibility(View.VISIBLE);
				btnCount.setText(String.valueOf(count));
			}
		}
		mFrag.setTotalMsg();
	}

	public void setUserProfile() {
		mFrag.setProfileInfo();
	}

	private BroadcastReceiver mreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setTotalMsg();
			setTotalMsgOnFragment();
		}
	};

	public void setTotalMsgOnFragment() {
		mFrag.setTotalMsg();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		//  open noti tab
		case R.id.commonheader_header_btn_noti:
			Intent intentNotification = new Intent(BaseActivity.this,
					NotificationActivity.class);
			// CLEAR_TOP brings an existing instance of the target to the top by closing the
			// activities above it. Finishing this screen first keeps it off the back stack.
			intentNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(intentNotification);
			break;

		//  open menu tab
		case R.id.commonheader_header_btn_menu:
			// The keyboard is hidden before the menu slides in; getCurrentFocus is null when no
			// view has focus, hence the guard.
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null)
				inputManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			toggle();
			setTotalMsgOnFragment();
			break;

		// change status
		case R.id.commonheader_header_btn_status:

			// The stored status letter defaults to "P" when it was never saved. It decides which
			// of the four entries is marked as current below.
			SharedPreferences prefs = getSharedPreferences(
					getString(R.string.app_name), MODE_PRIVATE);
			String status = prefs.getString(getString(R.string.key_user_status),
					"P");

			ActionItem publicProfile = new ActionItem(0, getString(R.string.status_public_title), getResources()
					.getDrawable(R.drawable.public_profile));
			ActionItem anonymousProfile = new ActionItem(1, getString(R.string.status_anonymous_title),
					getResources().getDrawable(R.drawable.anonymous_profile));
			ActionItem invisibleProfile = new ActionItem(2, getString(R.string.status_invisible_title),
					getResources().getDrawable(R.drawable.invisible_profile));
			ActionItem offlineProfile = new ActionItem(3, getString(R.string.status_offline_title),
					getResources().getDrawable(R.drawable.offline_profile));

			// The last argument of each addActionItem is true only for the entry matching the
			// stored letter.
			QuickAction quickAction = new QuickAction(this, 1);
			quickAction.addActionItem(publicProfile, getString(R.string.status_public_message), true,
					status.equals("P"));
			quickAction.addActionItem(anonymousProfile, getString(R.string.status_anonymous_message), true,
					status.equals("A"));
			quickAction.addActionItem(invisibleProfile, getString(R.string.status_invisible_message), true,
					status.equals("I"));
			quickAction.addActionItem(offlineProfile, getString(R.string.status_offline_message), false,
					status.equals("O"));

			quickAction
					.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick(QuickAction source, int pos,
								int actionId) {

							if (actionId == 0) {
								if (WebService.isNetworkAvailable(BaseActivity.this))
									new ChangeStatusTask(BaseActivity.this, "P")
											.execute();
								else
									Util.errorDialog(BaseActivity.this,
											getString(R.string.error_internet));
							} else if (actionId == 1) {
								if (WebService.isNetworkAvailable(BaseActivity.this))
									new ChangeStatusTask(BaseActivity.this, "A")
											.execute();
								else
									Util.errorDialog(BaseActivity.this,
											getString(R.string.error_internet));
							} else if (actionId == 2) {
								if (WebService.isNetworkAvailable(BaseActivity.this))
									new ChangeStatusTask(BaseActivity.this, "I")
											.execute();
								else
									Util.errorDialog(BaseActivity.this,
											getString(R.string.error_internet));
							} else if (actionId == 3) {
								if (WebService.isNetworkAvailable(BaseActivity.this))
									new ChangeStatusTask(BaseActivity.this, "O")
											.execute();
								else
									Util.errorDialog(BaseActivity.this,
											getString(R.string.error_internet));
							}
						}
					});

			quickAction.show(v);

			break;

			// open find tab
		case R.id.commonheader_btn_find:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			Intent intentFind = new Intent(BaseActivity.this,
					FindOnMapActivity.class);
			intentFind.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(intentFind);
			break;

		// open wink tab
		case R.id.commonheader_btn_wink:
			Intent intent = new Intent(BaseActivity.this, WinksActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mreceiver);
	}

	/**
	 * Runs the status change off the main thread behind a cancelable wait dialog. On success it
	 * saves the new letter, which the next popup reads back.
	 */
	private class ChangeStatusTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog mProgressDialog;
		private WSChangeStatus wsChangeStatus;
		private Context context;
		private String status;

		public ChangeStatusTask(Context context, String status) {
			this.context = context;
			this.status = status;
			wsChangeStatus = new WSChangeStatus(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (context != null)
				mProgressDialog = ProgressDialog.show(context, "", context
						.getString(R.string.please_wait), true, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The request runs on the background thread; its result is only read in onPostExecute,
			// through getErrorCode and getErrorMessage.
			wsChangeStatus.executeService(status);
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);

			// A screen left while the request ran has lost its dialogs' windows, so it shows none.
			if (mProgressDialog.isShowing() && !isFinishing())
				mProgressDialog.dismiss();

			// Only code "200" stores the new letter; any other code leaves the old status and
			// shows the service's message, unless the activity is finishing.
			if (wsChangeStatus.getErrorCode().equals("200")) {
				SharedPreferences prefs = context.getSharedPreferences(context
						.getString(R.string.app_name), MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(context.getString(R.string.key_user_status),
						this.status);
				editor.commit();
			} else if (!isFinishing()) {
				Util.errorDialog(context, wsChangeStatus.getErrorMessage());
			}
		}
	}
}
