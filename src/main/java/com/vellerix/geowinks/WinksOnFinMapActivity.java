/*
 * Shows the users and winks from the map screen's data whose coordinates fall inside the map
 * region, in one list with two tabs, and fetches further pages from a web service. onCreate splits
 * the incoming "mapdata" list into usersList and winksList, then opens on the users tab. onClick
 * switches the isWinkSelected flag and hands the matching list to the one shared adapter, and the
 * item click handler reads the same flag to decide which list a position indexes. LoadMoreTask
 * records the tab when it starts, requests the next page using that tab's counter, and applies the
 * result only if that tab is still selected.
 */
package com.vellerix.geowinks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.vellerix.geowinks.adapter.WinksonFindMapAdapter;
import com.vellerix.geowinks.model.FindOnMapModel;
import com.vellerix.geowinks.webservice.WSFindMapLoadMore;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class WinksOnFinMapActivity extends Activity implements
		View.OnClickListener {

	private ListView listWinks;
	private WinksonFindMapAdapter adapterWinkFind;
	private Button btnViewmap, btnUser, btnWinks, btnLoadMore;

	/**
	 * Each list holds the rows of one tab, and the adapter must be showing the list the flag
	 * names, because item clicks index into it by position.
	 */
	private ArrayList<FindOnMapModel> usersList, winksList;
	private double dblLatitude = 0, dblLongitude = 0;
	/**
	 * The load-more flags turn false once a page comes back empty, is marked last, or returns code
	 * 103. After that, switching to that tab keeps the button hidden.
	 */
	private boolean isWinkSelected = true, isLoadMoreAvailableForWinks = true,
			isLoadMoreAvailableForUsers = true;
	/**
	 * -1 means no page has loaded yet for that tab, so the first request sends "0". After a
	 * successful page the counter is set to the list size, so 20 rows make it 20 and the next
	 * request sends "21".
	 */
	private int winksCounter = -1, usersCounter = -1;
	private TextView txtMsg;
	/**
	 * onCreate keeps only items whose parsed coordinates lie inside this region.
	 */
	private LatLngBounds bounds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlist_activity);

		usersList = new ArrayList<FindOnMapModel>();
		winksList = new ArrayList<FindOnMapModel>();

		Intent intent = getIntent();
		// Without extras, latitude and longitude stay 0. These two values are the coordinates sent
		// with load-more requests, not the ones used to filter items.
		if (intent.getExtras() != null) {
			dblLatitude = intent.getDoubleExtra("LATITUDE", 0);
			dblLongitude = intent.getDoubleExtra("LONGITUDE", 0);
			bounds = intent.getParcelableExtra("REGION");
		}
		ArrayList<FindOnMapModel> findOnMapModels = (ArrayList<FindOnMapModel>) getIntent()
		        .getSerializableExtra("mapdata");
		Double lat = 0.0;
		Double lon = 0.0;
		// An item whose latitude or longitude is null or the text "null" is skipped. Each
		// remaining item is parsed, tested against bounds, and filed by a case-insensitive match
		// of its identifier with the user or wink string. Any other identifier is dropped.
		for (FindOnMapModel findOnMapModel : findOnMapModels)
		        {
		       String identifier = findOnMapModel.getListIdentifier();
		       if(findOnMapModel.getStrLatitude()!=null
		               && !"null".equals(findOnMapModel.getStrLatitude())
		               && findOnMapModel.getStrLongitude()!=null
		               && !"null".equals(findOnMapModel.getStrLongitude())){
		           lat = Double.parseDouble(findOnMapModel.getStrLatitude());
                   lon = Double.parseDouble(findOnMapModel.getStrLongitude());    
		       }else{
		           // an item without coordinates is in no region
		           continue;
		       }
		        if (bounds.contains(new LatLng(lat,
                        lon))) {
		            if(identifier.equalsIgnoreCase(getString(R.string.identifier_user))){
		                usersList.add(findOnMapModel);
		            }else if(identifier.equalsIgnoreCase(getString(R.string.identifier_wink))) {
                        winksList.add(findOnMapModel);
                    }
		        
		        }
        
		        }
		btnViewmap = (Button) findViewById(R.id.userlist_activity_btn_view_map);
		btnUser = (Button) findViewById(R.id.userlist_activity_btn_userlist);
		btnWinks = (Button) findViewById(R.id.userlist_activity_btn_winklist);
		btnLoadMore = (Button) findViewById(R.id.userlist_activity_btn_load_more);
		listWinks = (ListView) findViewById(R.id.userlist_activity_list_users);

		txtMsg = (TextView) findViewById(R.id.userlist_activity_txt_msg);
		txtMsg.setVisibility(View.GONE);

		btnUser.setOnClickListener(this);
		btnWinks.setOnClickListener(this);
		btnViewmap.setOnClickListener(this);
		btnLoadMore.setOnClickListener(this);

		// A wink row opens its details with the wink id, IS_POSTED as the string "false",
		// IS_WINK_OF_OTHER as a boolean, and the owner's id and name. A user row opens that user's
		// profile with id and name.
		listWinks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent detailIntent;
				if (isWinkSelected) {

					detailIntent = new Intent(WinksOnFinMapActivity.this,
							MyWinkDetailsActivity.class);
					detailIntent.putExtra("INTENT_WINKID", winksList.get(position).getStrWinkId());
					detailIntent
							.putExtra("IS_POSTED",
									String.valueOf(false));
					detailIntent.putExtra("IS_WINK_OF_OTHER", true);

					detailIntent.putExtra("user_id", winksList.get(position).getStrUserId());
					detailIntent
					.putExtra("user_name", winksList.get(position).getStrUserName());
				} else {

					detailIntent = new Intent(WinksOnFinMapActivity.this,
							ViewUserProfileActivity.class);

					detailIntent.putExtra("user_id", usersList.get(position).getStrUserId());
					detailIntent
							.putExtra("user_name", usersList.get(position).getStrUserName());
				}
				startActivity(detailIntent);
			}
		});

		// The flag is cleared before binding so that item clicks on the first screen index
		// usersList, which the constructor gives the adapter.
		isWinkSelected = false;
		adapterWinkFind = new WinksonFindMapAdapter(this, usersList);
		listWinks.setAdapter(adapterWinkFind);
		if (usersList.size() > 0) {
			txtMsg.setVisibility(View.GONE);
		} else {
			txtMsg.setText(getString(R.string.no_user_found_msg));
			txtMsg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnViewmap) {
			// Closes this screen. No list state is passed back.
			finish();
		} else if (v == btnUser) {
			// The flag is set first because the adapter update below, the click handler and the
			// next LoadMoreTask all read it.
			isWinkSelected = false;
			btnUser.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.top_button_selected));
			btnUser.setTextColor(getResources().getColor(
					R.color.btn_text_green_color));
			btnWinks.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.top_button));
			btnWinks.setTextColor(getResources().getColor(R.color.black_color));
			if (isLoadMoreAvailableForUsers) {
				btnLoadMore.setVisibility(View.VISIBLE);
			} else {
				btnLoadMore.setVisibility(View.GONE);
			}
			updateUsersDataToAdapter();
		} else if (v == btnWinks) {
			isWinkSelected = true;
			btnWinks.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.top_button_selected));
			btnWinks.setTextColor(getResources().getColor(
					R.color.btn_text_green_color));
			btnUser.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.top_button));
			btnUser.setTextColor(getResources().getColor(R.color.black_color));
			if (isLoadMoreAvailableForWinks) {
				btnLoadMore.setVisibility(View.VISIBLE);
			} else {
				btnLoadMore.setVisibility(View.GONE);
			}
			updateWinksDataToAdapter();
		} else if (v == btnLoadMore) {
			// A new task is built on each click because an AsyncTask instance can run only once.
			new LoadMoreTask().execute();
		}
	}

	private void updateWinksDataToAdapter() {
		// The flag is passed along with the list so the adapter knows which kind of row it is
		// drawing. An empty list shows the no-winks message in place of rows.
		adapterWinkFind.setListData(winksList, isWinkSelected);
		if (winksList.size() > 0) {
			txtMsg.setVisibility(View.GONE);
		} else {
			txtMsg.setText(getString(R.string.no_wink_found_msg));
			txtMsg.setVisibility(View.VISIBLE);
		}
	}

	private void updateUsersDataToAdapter() {
		// Same as the winks version, but for usersList with the no-users message.
		adapterWinkFind.setListData(usersList, isWinkSelected);
		if (usersList.size() > 0) {
			txtMsg.setVisibility(View.GONE);
		} else {
			txtMsg.setText(getString(R.string.no_user_found_msg));
			txtMsg.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * Async task load the data
	 */
	private class LoadMoreTask extends
			AsyncTask<Void, Void, ArrayList<FindOnMapModel>> {

		private ProgressDialog dialog;
		private WSFindMapLoadMore wsFindMapLoadMore;
		// The tab this page is for, which the user may leave while it loads.
		private boolean isWinkPage;

		private DecimalFormat decimalFormat;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(WinksOnFinMapActivity.this, "",
					getString(R.string.extras_wait), true, true);
			// The tab is captured here so the request uses that tab's counter and service mode
			// even if the user switches tabs during the load.
			isWinkPage = isWinkSelected;
			wsFindMapLoadMore = new WSFindMapLoadMore(
					WinksOnFinMapActivity.this, isWinkPage);

			// Up to five fraction digits with a point in every locale, and the integer digit:
			// 12.3456789 becomes "12.34568" and 0.5 becomes "0.5".
			decimalFormat = new DecimalFormat("0.#####", new DecimalFormatSymbols(Locale.US));
		}

		@Override
		protected ArrayList<FindOnMapModel> doInBackground(Void... params) {

			ArrayList<FindOnMapModel> tempList = new ArrayList<FindOnMapModel>();

			// The page index is the tab's counter plus one, as worked on the counter fields.
			if (isWinkPage) {
				tempList = wsFindMapLoadMore.executeService(
						decimalFormat.format(dblLatitude),
						decimalFormat.format(dblLongitude),
						String.valueOf(winksCounter + 1));
			} else {
				tempList = wsFindMapLoadMore.executeService(
						decimalFormat.format(dblLatitude),
						decimalFormat.format(dblLongitude),
						String.valueOf(usersCounter + 1));
			}

			return tempList;
		}

		@Override
		protected void onPostExecute(ArrayList<FindOnMapModel> result) {
			super.onPostExecute(result);

			// Only "200" and "103" change state; any other code, or a page that comes back after
			// the user switched tabs, leaves lists and flags as they are (Load More on its tab asks
			// again), though the dialog is still dismissed below.
			if (isWinkPage == isWinkSelected && wsFindMapLoadMore.getErrorCode().equalsIgnoreCase("200")) {
				// An empty page changes only the flag. The button's visibility catches up with the
				// flag on the next tab switch.
				if (result.size() <= 0) {
					if (isWinkSelected) {
						isLoadMoreAvailableForWinks = false;
					} else {
						isLoadMoreAvailableForUsers = false;
					}
				} else {
					if (isWinkSelected) {
						// The first successful page replaces the rows that came from the map data
						// instead of appending to them.
						if (winksCounter == -1) {
							winksList.clear();
						}

						// A last page hides the button right away, but its rows are still appended
						// below.
						if (wsFindMapLoadMore.isLastPage()) {
							isLoadMoreAvailableForWinks = false;
							btnLoadMore.setVisibility(View.GONE);
						}
						winksList.addAll(result);
						updateWinksDataToAdapter();
					} else {
						if (usersCounter == -1) {
							usersList.clear();
						}

						if (wsFindMapLoadMore.isLastPage()) {
							isLoadMoreAvailableForUsers = false;
							btnLoadMore.setVisibility(View.GONE);
						}
						usersList.addAll(result);
						updateUsersDataToAdapter();
					}
				}

				// Only the loaded tab's counter is set from its list size; the other tab keeps its
				// -1 first-page state until it loads.
				if (isWinkSelected) {
					winksCounter = winksList.size();
				} else {
					usersCounter = usersList.size();
				}
			} else if (isWinkPage == isWinkSelected && wsFindMapLoadMore.getErrorCode().equalsIgnoreCase("103")) {
				// Code 103 ends paging for the tab, hides the button, and refreshes the list so
				// the empty message appears if the list has no rows.
				if (isWinkSelected) {
					isLoadMoreAvailableForWinks = false;
					updateWinksDataToAdapter();
					btnLoadMore.setVisibility(View.GONE);
				} else {
					isLoadMoreAvailableForUsers = false;
					updateUsersDataToAdapter();
					btnLoadMore.setVisibility(View.GONE);
				}
			}

			// The dialog was created cancelable, so the user may have already closed it. That is
			// why isShowing is checked before dismissing, whatever the outcome.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
