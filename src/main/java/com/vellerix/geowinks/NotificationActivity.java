/*
 * Fetches notifications for the device's position and shows them in one list split into titled
 * sections. onCreate copies the current latitude and longitude once from GeowinksApplication and,
 * when the network is up, runs CallNotification, which sends them to WSNotification as
 * dot-separated decimal strings. arryNotifications is the list the public setter replaces; on a
 * 200 reply onPostExecute turns each recognised key into a section headed by its count. Tapping a
 * row opens the wink's details when the item has a wink id and the user's profile otherwise.
 */
package com.vellerix.geowinks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellerix.geowinks.adapter.NotificationAdapter;
import com.vellerix.geowinks.adapter.SeparatedListAdapter;
import com.vellerix.geowinks.common.GeowinksApplication;
import com.vellerix.geowinks.model.NotificationModel;
import com.vellerix.geowinks.util.Util;
import com.vellerix.geowinks.webservice.WSNotification;
import com.vellerix.geowinks.webservice.WebService;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * This activity displays the notification data.
 * 
 */
public class NotificationActivity extends BaseActivity {
	private ListView listNotification;
	private ArrayList<LinkedHashMap<String, Object>> arryNotifications;
	/**
	 * One SeparatedListAdapter for the activity's lifetime; onPostExecute appends sections to it
	 * and then attaches it to the list.
	 */
	private SeparatedListAdapter adapter;
	private TextView txtSettings, txtMsg;
	private Context context;
	private GeowinksApplication application;
	/**
	 * Zero until onCreate copies the application's position into them.
	 */
	private double currentLat = 0, currentLong = 0;
	private DecimalFormat decimalFormat;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_activity);
		context = this;
		adapter = new SeparatedListAdapter(context);
		application = (GeowinksApplication) context.getApplicationContext();
		// At most five fraction digits with no forced integer digit, with a dot in every locale:
		// 12.3456789 becomes "12.34568" and 0.25 becomes ".25".
		decimalFormat = new DecimalFormat(".#####", new DecimalFormatSymbols(Locale.US));
		listNotification = (ListView) findViewById(R.id.notification_activity_list);
		txtSettings = (TextView) findViewById(R.id.notification_activity_txt_settings);
		txtMsg = (TextView) findViewById(R.id.notification_activity_txt_msg);
		// The coordinates are copied right after this call and not read again, so the request uses
		// this snapshot.
		application.getCurrentLocation(this);
		currentLat = application.getCurrentLat();
		currentLong = application.getCurrentLong();
		arryNotifications = new ArrayList<LinkedHashMap<String, Object>>();
		CallNotification callNotification = new CallNotification();

		/** Execute CallNotification asynctask */
		if (callNotification.getStatus() == AsyncTask.Status.PENDING) {
			if (WebService.isNetworkAvailable(this)) {
				callNotification.execute();
			} else {
				Util.errorDialog(this, getString(R.string.error_internet));
			}
		} else if (callNotification.getStatus() == AsyncTask.Status.FINISHED) {
			if (WebService.isNetworkAvailable(this)) {
				callNotification = new CallNotification();
				callNotification.execute();
			} else {
				Util.errorDialog(this, getString(R.string.error_internet));
			}
		}

		listNotification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NotificationModel model = (NotificationModel) adapter
						.getItem(position);
				// A non-empty wink id opens that wink as someone else's posted wink
				// (IS_WINK_OF_OTHER true); a null or empty one opens the user's profile. Both
				// screens get user_id and user_name.
				if (model.getWinkId() != null
						&& !model.getWinkId().equalsIgnoreCase("")) {
					Intent detailWink = new Intent(NotificationActivity.this,
							MyWinkDetailsActivity.class);
					detailWink.putExtra("IS_WINK_OF_OTHER", true);
					detailWink.putExtra("INTENT_WINKID", model.getWinkId());
					detailWink.putExtra("IS_POSTED", "true");
					detailWink.putExtra("user_name", model.getUserName());
					detailWink.putExtra("user_id", model.getUserId());
					startActivity(detailWink);
				} else {
					Intent intentProfile = new Intent(NotificationActivity.this,
							ViewUserProfileActivity.class);
					intentProfile.putExtra("user_id", model.getUserId());
					intentProfile.putExtra("user_name", model.getUserName());
					startActivity(intentProfile);
				}
			}
		});

		txtSettings.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(NotificationActivity.this,
						SettingsActivity.class);
				// finish() only marks this activity for closing, so startActivity still runs and
				// Settings takes this screen's place instead of stacking on top of it.
				finish();
				startActivity(intent);
			}
		});
	}

	/**
	 * This sets arraylist data of notification to
	 * arryNotifications(ArrayList<LinkedHashMap<String, Object>>).
	 */
	public void setArryNotification(
			ArrayList<LinkedHashMap<String, Object>> arryNotifications) {
		// Replaces the whole list reference; onPostExecute iterates whatever list is here when it
		// runs.
		this.arryNotifications = arryNotifications;
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTotalMsg();
	}

	/**
	 * This class is asynctask for calling Webservice asyncronously.
	 * 
	 */
	private class CallNotification extends AsyncTask<Void, Void, Void> {
		private WSNotification wsNotification;
		private ProgressDialog dialog;

		/**
		 * Pre method.
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			wsNotification = new WSNotification(context);
			if (context != null) {
				// Not cancelable, so it stays up until onPostExecute dismisses it.
				dialog = ProgressDialog.show(context, "",
						getString(R.string.extras_wait), true, false);
			}
		}

		/**
		 * Background method.
		 * */
		@Override
		protected Void doInBackground(Void... params) {
			// Both coordinates go out through decimalFormat, with at most five decimals and a dot,
			// e.g. 51.5073509 is sent as "51.50735".
			wsNotification.executeService(decimalFormat
					.format(currentLat),
					decimalFormat.format(currentLong));
			return null;
		}

		/**
		 * post method.
		 * */
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Void args) {
			super.onPostExecute(args);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// With any other code, only the dialog is dismissed; the list and the empty message
			// are left as they were.
			if (wsNotification.getErrorCode().equals("200")) {
				// The empty message depends only on the list's size, so it stays hidden even if
				// every section below is skipped for a zero count.
				if (arryNotifications.size() == 0) {
					txtMsg.setVisibility(View.VISIBLE);
				} else {
					txtMsg.setVisibility(View.GONE);
				}
				for (int i = 0; i < arryNotifications.size(); i++) {
					LinkedHashMap<String, Object> linkedHashMap = arryNotifications
							.get(i);
					// Entry i is read through the i-th key of its own map, so map i needs at least
					// i+1 keys: the first map uses its first key, the third map (i = 2) its third,
					// and a shorter map throws.
					String moduleKey = linkedHashMap.keySet().toArray()[i]
							.toString();

					// Keys are compared case-insensitively with four label strings; a key that
					// matches none adds no section.
					if (moduleKey
							.equalsIgnoreCase(context
									.getString(R.string.settings_activity_txt_winks_around_location))) {
						// A count of "0" skips the section; otherwise the header is the count, a
						// space and the key, e.g. "3 " followed by the label, and the rows come
						// from the map's value cast to ArrayList<NotificationModel>.
						if (!wsNotification.getNoOfWinkClose()
								.equalsIgnoreCase("0")) {
							adapter.addSection(
									wsNotification.getNoOfWinkClose() + " "
											+ moduleKey,
									new NotificationAdapter(
											(Activity) context,
											(ArrayList<NotificationModel>) linkedHashMap
													.get(moduleKey)));
						}
					} else if (moduleKey
							.equalsIgnoreCase(context
									.getString(R.string.settings_activity_txt_winks_similar_mine))) {
						if (!wsNotification.getNoOfWinkSimilar()
								.equalsIgnoreCase("0")) {
							adapter.addSection(
									wsNotification.getNoOfWinkSimilar() + " "
											+ moduleKey,
									new NotificationAdapter(
											(Activity) context,
											(ArrayList<NotificationModel>) linkedHashMap
													.get(moduleKey)));
						}

					} else if (moduleKey
							.equalsIgnoreCase(context
									.getString(R.string.settings_activity_txt_user_checking_me))) {
						if (!wsNotification.getNoOfWinkUserChecking()
								.equalsIgnoreCase("0")) {
							adapter.addSection(
									wsNotification.getNoOfWinkUserChecking()
											+ " " + moduleKey,
									new NotificationAdapter(
											(Activity) context,
											(ArrayList<NotificationModel>) linkedHashMap
													.get(moduleKey)));
						}

					} else if (moduleKey
							.equalsIgnoreCase(context
									.getString(R.string.settings_activity_txt_user_around_me))) {
						if (!wsNotification.getNoOfwinkUserClose()
								.equalsIgnoreCase("0")) {
							adapter.addSection(
									wsNotification.getNoOfwinkUserClose() + " "
											+ moduleKey,
									new NotificationAdapter(
											(Activity) context,
											(ArrayList<NotificationModel>) linkedHashMap
													.get(moduleKey)));
						}

					}
				}
				// Attached only after every section is added, so the list receives the full
				// grouping in one step.
				listNotification.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onBackPressed() {
		Util.displayQuitAlert(this);
	}
}
