/*
 * A map screen that shows winks and users around the map centre and fetches them again as the user
 * pans, filters by date or searches by address. Each camera move records the visible bounds, the
 * centre and a radius, then starts a CallFindMap task. Its successful result is drawn by
 * putAnnotationOnMap, which adds a marker for each usable entry and maps the marker id to its
 * model in markers. The info window adapter and the info window click handler read that map to
 * show a picture and open details. A new fetch starts only when the previous task is PENDING or
 * FINISHED. isMarkerClick suppresses the fetch for one camera change after a marker click or a
 * move made by this code.
 */
package com.vellerix.geowinks;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.TextView.OnEditorActionListener;
import android.widget.TimePicker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.vellerix.geowinks.common.GeowinksApplication;
import com.vellerix.geowinks.model.FindOnMapModel;
import com.vellerix.geowinks.util.Util;
import com.vellerix.geowinks.webservice.WSFindMap;
import com.vellerix.geowinks.webservice.WebService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is itself the click, info window click, camera change and marker click listener, so
 * all map and button events come back to the methods below and share the fields that follow.
 */
public class FindOnMapActivity extends BaseActivity implements OnClickListener, OnInfoWindowClickListener,
		OnCameraChangeListener, OnMarkerClickListener {
	/**
	 * Assigned only when Play services reports SUCCESS during setup; the click handlers test
	 * isGooglePlayService before they use it.
	 */
	private GoogleMap mMap;
	/**
	 * Bounds of the visible region from the last camera change that passed the fetch check; null
	 * until then, and passed to the service as is.
	 */
	private LatLngBounds latLngBounds;

	private EditText edtSearchRes;
	private TextView txtStartDate, txtEndDate, txtTotalCount;
	private ImageView imgFilter, imgSearch, imgCurrLoc;
	private LinearLayout llFilterParent;

	private Calendar myCalendar;
	private Button btnViewList;
	/**
	 * The current fetch task. Every launch site replaces it only when its status is PENDING or
	 * FINISHED, so a request made while a fetch is RUNNING is dropped rather than queued.
	 */
	private CallFindMap callFindMap;
	/**
	 * Formats coordinates and radius for the service with up to seven fraction digits and US
	 * symbols, so the decimal separator is a dot in every locale; 12.345678912 becomes
	 * "12.3456789".
	 */
	private DecimalFormat decimalFormat;
	private ImageButton btnRefresh;
	private ProgressBar progress;

	/**
	 * isStartDate and isEndDate tell updateLabel which label the next picked date and time belong
	 * to; isFilterEnable and isSearchEnable track which panel toggle is open.
	 */
	private boolean isStartDate = false, isEndDate = false, isFilterEnable = false, isSearchEnable = false;
	/**
	 * isDateTime flips on each onDateSet call, so a second date callback before the time is chosen
	 * does not open a second time picker; updateLabel and the date label clicks reset it to false.
	 */
	private boolean isDateTime = false, isWinkOfOther = false;
	/**
	 * Both formats are created in updateLabel; the date check methods parse with dateFormat and
	 * are only reached after updateLabel has set it.
	 */
	private SimpleDateFormat dateFormat, dateWsFormat;
	private DisplayImageOptions options;
	/**
	 * Last marker whose info window was built, kept so getInfoContents can redraw that window once
	 * its image has loaded.
	 */
	private Marker marker;

	private XMPPConnection connection;

	/**
	 * strFilterBy is sent to the service unchanged. This screen sets "n" on start, refresh and
	 * closing the date panel, "d" when a date picker opens and "r" for search.
	 */
	private String strFilterBy = "", strStartdate = "", strWsStartDate = "", strWsEnddate = "", strEnddate = "",
			sLat, slong, nLat, nLong, winkId = "", isWinkPosted = "", finalCount = "", displayCount = "",
			lastWinkUrl;
	/**
	 * dblPosLat and dblPosLong are both the query centre sent to the service and the camera target
	 * for moveToCurrentLocation; 0.0 in either is treated as no known position. radius stays 0.0
	 * until the first camera change computes it.
	 */
	private double dblPosLat = 0.0, dblPosLong = 0.0, currentLat = 0.0, currentLong = 0.0, radius = 0.0;

	/**
	 * Marker id to model, filled by putAnnotationOnMap and read by the info window adapter and
	 * onInfoWindowClick; a marker with no entry here is the one added from the launch intent.
	 */
	private Hashtable<String, FindOnMapModel> markers;

	/**
	 * isMarkerClick makes the next onCameraChange skip its fetch and clear the flag.
	 * isCallFromIntent makes the first successful fetch after an intent launch keep the map as is,
	 * so the intent marker survives.
	 */
	private boolean isGooglePlayService = false, isMarkerClick = false, isCallFromIntent = false;

	/**
	 * The list drawn after a fetch and passed to the list screen as "mapdata"; CallFindMap clears
	 * it before each request.
	 */
	private ArrayList<FindOnMapModel> arryfindOnMap;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_on_map_activity);

		initializeComponents();
		// The chat connection is opened in the background only with a network and when the stored
		// connection is missing or disconnected.
		if (WebService.isNetworkAvailable(this)) {
			if (connection == null || !connection.isConnected()) {
				new ConnectToChat(this).execute();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTotalMsg();
		// Checked again on every resume, so the click guards follow Play services being installed
		// or enabled while the screen was paused.
		if (Util.checkGoogleService(this)) {
			isGooglePlayService = true;
		} else {
			isGooglePlayService = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initializeComponents() {
		myCalendar = Calendar.getInstance();
		markers = new Hashtable<String, FindOnMapModel>();
		((Button) findViewById(R.id.commonheader_btn_wink)).setBackgroundResource(R.drawable.top_button);
		((Button) findViewById(R.id.commonheader_btn_find)).setBackgroundResource(R.drawable.top_button_selected);

		txtStartDate = (TextView) findViewById(R.id.find_on_map_txt_start_date);
		txtEndDate = (TextView) findViewById(R.id.find_on_map_txt_end_date);
		imgFilter = (ImageView) findViewById(R.id.find_on_map_img_map_filter);
		imgSearch = (ImageView) findViewById(R.id.find_on_map_img_search);
		imgCurrLoc = (ImageView) findViewById(R.id.find_on_map_img_fetch_current_loc);

		edtSearchRes = (EditText) findViewById(R.id.find_on_map_edt_search_zip_city);
		btnViewList = (Button) findViewById(R.id.find_on_map_btn_view_list);
		btnRefresh = (ImageButton) findViewById(R.id.commonheader_header_btn_refresh);
		llFilterParent = (LinearLayout) findViewById(R.id.find_on_map_ll_filter_parent);
		txtTotalCount = (TextView) findViewById(R.id.find_on_map_txt_total_count);
		progress = (ProgressBar) findViewById(R.id.progressBar);

		btnRefresh.setVisibility(View.VISIBLE);
		txtStartDate.setOnClickListener(this);
		txtEndDate.setOnClickListener(this);
		btnViewList.setOnClickListener(this);

		// Colours the first four characters of the button text green and the rest gray; setSpan
		// needs the text to be at least four characters long.
		SpannableStringBuilder WordtoSpan = new SpannableStringBuilder(btnViewList.getText().toString().trim());

		WordtoSpan.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.map_gray_color)), 4, btnViewList
						.getText().length(), 0);
		WordtoSpan.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.btn_text_green_color)), 0, 4, 0);
		btnViewList.setText(WordtoSpan, BufferType.SPANNABLE);

		// The Done key on the search field runs the address lookup in DoneOnEditorActionListener.
		edtSearchRes.setOnEditorActionListener(new DoneOnEditorActionListener());
		edtSearchRes.setImeOptions(EditorInfo.IME_ACTION_DONE);

		arryfindOnMap = new ArrayList<FindOnMapModel>();
		decimalFormat = new DecimalFormat("#############.#######", new DecimalFormatSymbols(Locale.US));

		// The first fetch is unfiltered.
		strFilterBy = "n";

		currentLat = geowinksApplication.getCurrentLat();
		currentLong = geowinksApplication.getCurrentLong();
		// The location update task starts only when both stored coordinates are set (0.0 means no
		// fix yet) and a network is available.
		if ((currentLat != 0.0 && currentLong != 0.0) && WebService.isNetworkAvailable(FindOnMapActivity.this)) {
			geowinksApplication.getLocationUpdateTask().execute();
		}

		// initializeComponents runs on the UI thread, so this runnable executes at once, before
		// the image options and the connection below are set.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(FindOnMapActivity.this);
				if (resultCode == ConnectionResult.SUCCESS) {
					mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
					mMap.setMyLocationEnabled(true);
					// The built-in location button is hidden; imgCurrLoc does the same job through
					// onClick.
					mMap.getUiSettings().setMyLocationButtonEnabled(false);

					mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
					mMap.setOnInfoWindowClickListener(FindOnMapActivity.this);
					mMap.setOnMarkerClickListener(FindOnMapActivity.this);

					// The start position is chosen before the camera moves. callFindMap is created
					// but not run, so its PENDING status lets the first camera change start the
					// first fetch.
					getcurrentLocation();

					callFindMap = new CallFindMap();
					moveToCurrentLocation();
					// These four buttons get their listener only when the map exists; the date
					// labels and the list button were registered earlier and show an error instead
					// when Play services is missing.
					imgCurrLoc.setOnClickListener(FindOnMapActivity.this);
					btnRefresh.setOnClickListener(FindOnMapActivity.this);
					imgFilter.setOnClickListener(FindOnMapActivity.this);
					imgSearch.setOnClickListener(FindOnMapActivity.this);
					isGooglePlayService = true;
					// Registered after the camera move has begun; the camera change reported for
					// that move, with isMarkerClick still false, starts the first fetch.
					mMap.setOnCameraChangeListener(FindOnMapActivity.this);
				} else if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
						|| resultCode == ConnectionResult.SERVICE_MISSING
						|| resultCode == ConnectionResult.SERVICE_DISABLED) {
					// Only these three result codes show the Play services error dialog; any other
					// failure code leaves the map unset without a message.
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, FindOnMapActivity.this, 1);
					dialog.show();
					isGooglePlayService = false;
				}
			}
		});

		// Loading and empty-URI cases show noimage, and loaded pictures are cached in memory and
		// on disc as RGB_565 bitmaps, which use less memory than ARGB_8888.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.noimage)
				.showStubImage(R.drawable.noimage).showImageForEmptyUri(R.drawable.noimage).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();

		geowinksApplication = (GeowinksApplication) getApplicationContext();
		connection = geowinksApplication.getConnection();
		Util.getCurrentLocation(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.find_on_map_txt_start_date:
			// myCalendar keeps the last chosen date and time, so the picker reopens at the
			// previous choice. The filter becomes "d" once the picker is shown, before any date is
			// set.
			if (isGooglePlayService) {
				isStartDate = true;
				// A cancelled end picker leaves its flag set.
				isEndDate = false;
				isDateTime = false;
				new DatePickerDialog(FindOnMapActivity.this, datePick, myCalendar.get(Calendar.YEAR),
						myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
				strFilterBy = "d";
			} else {
				Util.errorDialog(this, getString(R.string.google_play_service_not_avialable));
			}
			break;
		case R.id.find_on_map_txt_end_date:
			if (isGooglePlayService) {
				isEndDate = true;
				isStartDate = false;
				isDateTime = false;
				new DatePickerDialog(FindOnMapActivity.this, datePick, myCalendar.get(Calendar.YEAR),
						myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
				strFilterBy = "d";
			} else {
				Util.errorDialog(this, getString(R.string.google_play_service_not_avialable));
			}
			break;
		case R.id.find_on_map_btn_view_list:
			if (isGooglePlayService) {
				// The list screen receives the current entries, the query centre and the bounds
				// shown right now.
				VisibleRegion vr = mMap.getProjection().getVisibleRegion();
				Intent intentUser = new Intent(FindOnMapActivity.this, WinksOnFinMapActivity.class);
				intentUser.putExtra("mapdata", arryfindOnMap);
				intentUser.putExtra("LATITUDE", dblPosLat);
				intentUser.putExtra("LONGITUDE", dblPosLong);
				intentUser.putExtra("REGION", vr.latLngBounds);
				startActivity(intentUser);
			} else {
				Util.errorDialog(this, getString(R.string.google_play_service_not_avialable));
			}
			break;
		case R.id.commonheader_header_btn_refresh:
			// Refresh hides every filter view and asks for an unfiltered fetch, but only when no
			// fetch is running.
			if (isGooglePlayService) {
				strFilterBy = "n";
				llFilterParent.setVisibility(View.GONE);
				txtStartDate.setVisibility(View.GONE);
				txtEndDate.setVisibility(View.GONE);
				edtSearchRes.setVisibility(View.GONE);

				if (callFindMap.getStatus() == AsyncTask.Status.PENDING
						|| callFindMap.getStatus() == AsyncTask.Status.FINISHED) {
					if (WebService.isNetworkAvailable(this)) {
						callFindMap = new CallFindMap();
						callFindMap.execute();
					} else {
						Util.errorDialog(this, getString(R.string.error_internet));
					}
				}
			} else {
				Util.errorDialog(this, getString(R.string.google_play_service_not_avialable));
			}
			break;
		case R.id.find_on_map_img_search:
			if (isGooglePlayService) {
				// Opening search shows the field and forces the keyboard up; closing it clears the
				// text, hides the keyboard and shows the date labels again. The filter is "r" in
				// both cases.
				strFilterBy = "r";
				if (isSearchEnable) {
					isSearchEnable = false;
					llFilterParent.setVisibility(View.GONE);
					txtStartDate.setVisibility(View.VISIBLE);
					txtEndDate.setVisibility(View.VISIBLE);
					edtSearchRes.setVisibility(View.GONE);
					edtSearchRes.setText("");

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtSearchRes.getWindowToken(), 0);
				} else {
					isSearchEnable = true;
					llFilterParent.setVisibility(View.VISIBLE);
					txtStartDate.setVisibility(View.GONE);
					txtEndDate.setVisibility(View.GONE);
					edtSearchRes.setVisibility(View.VISIBLE);
					edtSearchRes.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
			} else {
				Util.errorDialog(this, getString(R.string.google_play_service_not_avialable));
			}
			break;
		case R.id.find_on_map_img_map_filter:
			if (isGooglePlayService) {
				// The filter icon toggles the date panel; opening it hides the search field.
				if (isFilterEnable) {
					isFilterEnable = false;
					llFilterParent.setVisibility(View.GONE);
					txtStartDate.setVisibility(View.GONE);
					txtEndDate.setVisibility(View.GONE);
					edtSearchRes.setVisibility(View.VISIBLE);
					// Closing the panel drops the date range, so the next fetch is unfiltered.
					removeStartDateTag();
					removeEndDateTag();
					strFilterBy = "n";
				} else {
					isFilterEnable = true;
					llFilterParent.setVisibility(View.VISIBLE);
					txtStartDate.setVisibility(View.VISIBLE);
					txtEndDate.setVisibility(View.VISIBLE);
					edtSearchRes.setVisibility(View.GONE);
				}
			} else {
				Util.errorDialog(this, getString(R.string.google_play_service_not_avialable));
			}
			break;
		case R.id.find_on_map_img_fetch_current_loc:
			if (isGooglePlayService) {
				Location myLoc = mMap.getMyLocation();
				// The map's own fix is preferred; when it is missing or has a 0.0 coordinate, the
				// position stored in the application is used.
				if ((myLoc != null) && (myLoc.getLatitude() != 0.0) && (myLoc.getLongitude() != 0.0)) {
					dblPosLat = myLoc.getLatitude();
					dblPosLong = myLoc.getLongitude();
				} else {
					dblPosLat = geowinksApplication.getCurrentLat();
					dblPosLong = geowinksApplication.getCurrentLong();
				}

				// Set before the animation so that reaching the new centre does not start a fetch.
				// With no known location, or the map already centred there, the camera does not
				// move, so the flag stays clear for the next pan.
				isMarkerClick = dblPosLat != 0.0 && dblPosLong != 0.0
						&& (dblPosLat != mMap.getCameraPosition().target.latitude || dblPosLong != mMap
								.getCameraPosition().target.longitude);

				moveToCurrentLocation();
			} else {
				Util.errorDialog(this, getString(R.string.google_play_service_not_avialable));
			}
			break;
		}
	}

	/**
	 * Runs after the time picker. It writes myCalendar into the label text in 12-hour form and
	 * into the service string in 24-hour form; 14:05 shows as "02:05 PM" and is sent as
	 * "14:05:00". A start or end in the future clears that label, shows an error and returns
	 * before any fetch.
	 */
	private void updateLabel() {
		dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.getDefault());
		// This formatter uses the default locale because it is built without one.
		dateWsFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		if (isStartDate) {
			isStartDate = false;

			txtStartDate.setText(dateFormat.format(myCalendar.getTime()).toString());
			strStartdate = dateFormat.format(myCalendar.getTime()).toString();

			strWsStartDate = dateWsFormat.format(myCalendar.getTime()).toString();

			if (!checkStartDate()) {
				Util.errorDialog(FindOnMapActivity.this, getString(R.string.find_on_map_alert_startdate));
				isDateTime = false;
				return;
			}
		}
		if (isEndDate) {
			isEndDate = false;

			txtEndDate.setText(dateFormat.format(myCalendar.getTime()).toString());
			strEnddate = dateFormat.format(myCalendar.getTime()).toString();

			strWsEnddate = dateWsFormat.format(myCalendar.getTime()).toString();

			if (!checkEndDate()) {
				Util.errorDialog(FindOnMapActivity.this, getString(R.string.find_on_map_alert_enddate));
				isDateTime = false;
				return;
			}
		}
		// A fetch starts only when both labels hold a date and start is not after end; equal times
		// count as valid.
		if ((strStartdate != null && strStartdate.trim().length() > 0)
				&& (strEnddate != null && strEnddate.trim().length() > 0)) {
			if (isStartNotAfterEnd()) {

				if (callFindMap.getStatus() == AsyncTask.Status.PENDING
						|| callFindMap.getStatus() == AsyncTask.Status.FINISHED) {
					callFindMap = new CallFindMap();
					if (WebService.isNetworkAvailable(this)) {
						callFindMap.execute();
					} else {
						Util.errorDialog(this, getString(R.string.error_internet));
					}
				}
			} else {
				isDateTime = false;
				Util.errorDialog(FindOnMapActivity.this, getString(R.string.find_on_map_alert_end_date_startdate));
			}
		}
		isDateTime = false;
	}

	/**
	 * Returns true only when the start text parses and is not later than now. Empty text or a
	 * parse failure returns false and leaves the label; a future time also clears the label.
	 * Because the text keeps only minutes, a time in the current minute parses to the start of
	 * that minute and passes.
	 */
	private boolean checkStartDate() {
		boolean success = false;
		Date now = new Date();
		try {
			if (strStartdate == null || strStartdate.equalsIgnoreCase(""))
				;
			else {
				if (dateFormat.parse(strStartdate).after(now))
					removeStartDateTag();
				else
					success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Same rules as checkStartDate, applied to the end text and label.
	 */
	private boolean checkEndDate() {
		boolean success = false;
		Date now = new Date();
		try {
			if (strEnddate == null || strEnddate.equalsIgnoreCase(""))
				;
			else {
				if (dateFormat.parse(strEnddate).after(now))
					removeEndDateTag();
				else
					success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Each text is parsed separately, so one failed parse leaves its date null. With either date
	 * null the result is false; start after end clears the end label and returns false.
	 */
	private boolean isStartNotAfterEnd() {
		boolean success = false;
		Date sdate = null;
		Date edate = null;
		try {
			if (strStartdate == null || strStartdate.equalsIgnoreCase(""))
				;
			else {
				sdate = dateFormat.parse(strStartdate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (strEnddate == null || strEnddate.equalsIgnoreCase(""))
				;
			else {
				edate = dateFormat.parse(strEnddate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (sdate != null && edate != null && sdate.after(edate))
			removeEndDateTag();
		else if (sdate != null && edate != null && sdate.before(edate))
			success = true;
		else if (sdate != null && edate != null && sdate.equals(edate))
			success = true;

		return success;
	}

	/**
	 * One map query. The list is cleared and the progress shown on the UI thread, the service call
	 * runs in the background, and the result is drawn back on the UI thread.
	 */
	private class CallFindMap extends AsyncTask<Void, Void, Void> {
		private WSFindMap wsFindMap;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			arryfindOnMap.clear();

			if (strFilterBy.equalsIgnoreCase("r")) {
			}
			wsFindMap = new WSFindMap(FindOnMapActivity.this);
			if (FindOnMapActivity.this != null) {
				progress.setVisibility(View.VISIBLE);
				txtTotalCount.setText(getString(R.string.extras_wait));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// nLat, nLong, sLat and slong stay null until the first camera change has set them.
			wsFindMap.executeService(String.valueOf(decimalFormat.format(dblPosLat)),
					String.valueOf(decimalFormat.format(dblPosLong)), strFilterBy, strWsStartDate, strWsEnddate,
					String.valueOf(decimalFormat.format(radius)), nLat, nLong, sLat, slong, latLngBounds);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.setVisibility(View.INVISIBLE);

			// Only these two codes are treated as success; for any other code the markers stay and
			// the count text keeps the wait message.
			if (wsFindMap.getErrorCode().equals("200") || wsFindMap.getErrorCode().equals("103")) {
				if (!isCallFromIntent) {
					// clear removes every marker, including the intent marker, so the flag spares
					// the map only on the first successful fetch after an intent launch.
					mMap.clear();
				} else {
					isCallFromIntent = false;
				}
				finalCount = wsFindMap.getFinalCount();
				displayCount = wsFindMap.getDisplayCount();
				putAnnotationOnMap();
			}

		}
	}

	/**
	 * Picks the start position. Any intent extras at all take the first branch: LATITUDE and
	 * LONGITUDE default to 0.0, and a single marker is added for the last wink. A description over
	 * 16 characters is cut to 15 plus "...", so 20 characters become 18 and exactly 16 stay whole.
	 * Without extras the device fix is used, or else the stored application position.
	 */
	private void getcurrentLocation() {

		if (getIntent().getExtras() != null) {
			dblPosLat = getIntent().getDoubleExtra("LATITUDE", 0.0);
			dblPosLong = getIntent().getDoubleExtra("LONGITUDE", 0.0);

			String winkDate = "";
			String winkDesc = "";

			if (getIntent().hasExtra("wink_date")) {
				winkDate = getIntent().getStringExtra("wink_date");
			}
			if (getIntent().hasExtra("wink_description")) {
				winkDesc = getIntent().getStringExtra("wink_description");
			}
			if (getIntent().hasExtra("wink_image")) {
				lastWinkUrl = getIntent().getStringExtra("wink_image");
			}
			if (getIntent().hasExtra("INTENT_WINKID")) {
				winkId = getIntent().getStringExtra("INTENT_WINKID");
				isWinkPosted = getIntent().getStringExtra("IS_POSTED");
				isWinkOfOther = getIntent().getBooleanExtra("IS_WINK_OF_OTHER", false);
			}
			if (winkDesc.length() > 16) {
				winkDesc = winkDesc.substring(0, 15) + "...";
			}

			LatLng point = new LatLng(dblPosLat, dblPosLong);

			BitmapDescriptor bd = null;
			if (getIntent().hasExtra("wink_green_pin")) {
				bd = BitmapDescriptorFactory.fromResource(R.drawable.ic_green_pin);
			} else {
				bd = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_grey);
			}
			// The title "Mine last Wink" is matched in the info window adapter to pick lastWinkUrl
			// and hide the title, so both places must change together.
			mMap.addMarker(new MarkerOptions().title("Mine last Wink").snippet(winkDesc + "\n" + winkDate)
					.icon(bd).position(point));

			isCallFromIntent = true;
		} else {
			Location myLoc = mMap.getMyLocation();
			if ((myLoc != null) && (myLoc.getLatitude() != 0.0) && (myLoc.getLongitude() != 0.0)) {
				dblPosLat = myLoc.getLatitude();
				dblPosLong = myLoc.getLongitude();
			} else {
				dblPosLat = geowinksApplication.getCurrentLat();
				dblPosLong = geowinksApplication.getCurrentLong();
			}
		}
	}

	private void moveToCurrentLocation() {
		// Does nothing when either coordinate is 0.0; otherwise it animates to zoom 15.5 with a 50
		// degree tilt.
		if (dblPosLat != 0.0 && dblPosLong != 0.0) {
			CameraPosition cp = new CameraPosition.Builder().target(new LatLng(dblPosLat, dblPosLong)).zoom(15.5f)
					.tilt(50f).build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
		}
	}

	private void putAnnotationOnMap() {
		if (strFilterBy.equalsIgnoreCase("r")) {

		}
		// The count text is set again for each entry with the same result. When both counts are
		// non-empty and non-zero it shows displayCount and finalCount; otherwise, or when either
		// is "0", it shows the no-data message. Integer.parseInt throws on non-numeric counts.
		if (arryfindOnMap != null && arryfindOnMap.size() > 0) {
			for (int i = 0; i < arryfindOnMap.size(); i++) {
				if (displayCount.length() > 0 && finalCount.length() > 0) {
					if (Integer.parseInt(displayCount) == 0 || Integer.parseInt(finalCount) == 0) {
						txtTotalCount.setText(getString(R.string.no_data_available_msg));
					} else {
						txtTotalCount.setText(getString(R.string.find_on_map_total_count_display, displayCount,
								finalCount));
					}
				} else
					txtTotalCount.setText(getString(R.string.no_data_available_msg));

				String strDesc = arryfindOnMap.get(i).getStrDescription();
				if (strDesc.length() > 16) {
					strDesc = strDesc.substring(0, 15) + "...";
				}
				// Wink entries get a green pin and mywink entries a grey one; users get an icon by
				// gender and status. Only genders "F"/"M" and statuses "P"/"A" produce a user
				// marker. A coordinate that is missing, the text "null" or parses to 0.0 skips the
				// entry, and Double.parseDouble throws on other non-numeric text, which ends the
				// whole pass. Each marker id is mapped to its model in markers.
				if (arryfindOnMap.get(i).getListIdentifier().equalsIgnoreCase(getString(R.string.identifier_wink))) {
					if ((arryfindOnMap.get(i).getStrLatitude() != null && !arryfindOnMap.get(i).getStrLatitude().equals("null"))
							&& (arryfindOnMap.get(i).getStrLongitude() != null && !arryfindOnMap.get(i)
									.getStrLongitude().equals("null"))
							&& (Double.parseDouble(arryfindOnMap.get(i).getStrLatitude()) != 0.0 && Double
									.parseDouble(arryfindOnMap.get(i).getStrLongitude()) != 0.0)) {

						LatLng point = new LatLng(Double.valueOf(arryfindOnMap.get(i).getStrLatitude()),
								Double.valueOf(arryfindOnMap.get(i).getStrLongitude()));
						Marker mark = mMap.addMarker(new MarkerOptions().title("")
								.snippet(strDesc + "\n" + arryfindOnMap.get(i).getStrPlacdate())
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_green_pin)).position(point));
						markers.put(mark.getId(), arryfindOnMap.get(i));
					}
				}
				if (arryfindOnMap.get(i).getListIdentifier().equalsIgnoreCase(getString(R.string.identifier_mywink))) {
					if ((arryfindOnMap.get(i).getStrLatitude() != null && !arryfindOnMap.get(i).getStrLatitude().equals("null"))
							&& (arryfindOnMap.get(i).getStrLongitude() != null && !arryfindOnMap.get(i)
									.getStrLongitude().equals("null"))
							&& (Double.parseDouble(arryfindOnMap.get(i).getStrLatitude()) != 0.0 && Double
									.parseDouble(arryfindOnMap.get(i).getStrLongitude()) != 0.0)) {
						LatLng point = new LatLng(Double.valueOf(arryfindOnMap.get(i).getStrLatitude()),
								Double.valueOf(arryfindOnMap.get(i).getStrLongitude()));
						Marker mark = mMap.addMarker(new MarkerOptions().title("")
								.snippet(strDesc + "\n" + arryfindOnMap.get(i).getStrPlacdate())
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_grey)).position(point));
						markers.put(mark.getId(), arryfindOnMap.get(i));
					}
				}
				if (arryfindOnMap.get(i).getListIdentifier().equalsIgnoreCase(getString(R.string.identifier_user))) {
					if (arryfindOnMap.get(i).getStrGender().equalsIgnoreCase("F")) {
						if (arryfindOnMap.get(i).getStrStatus().equalsIgnoreCase("P")) {

							if ((arryfindOnMap.get(i).getStrLatitude() != null && !arryfindOnMap.get(i)
									.getStrLatitude().equals("null"))
									&& (arryfindOnMap.get(i).getStrLongitude() != null && !arryfindOnMap.get(i)
											.getStrLongitude().equals("null"))
									&& (Double.parseDouble(arryfindOnMap.get(i).getStrLatitude()) != 0.0 && Double
											.parseDouble(arryfindOnMap.get(i).getStrLongitude()) != 0.0)) {
								LatLng point = new LatLng(Double.valueOf(arryfindOnMap.get(i).getStrLatitude()),
										Double.valueOf(arryfindOnMap.get(i).getStrLongitude()));
								Marker mark = mMap.addMarker(new MarkerOptions().title(
										arryfindOnMap.get(i).getStrUserName())
										.snippet(strDesc + "\n" + arryfindOnMap.get(i).getStrPlacdate())
										.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_female_green))
										.position(point));
								markers.put(mark.getId(), arryfindOnMap.get(i));
							}
						}
						if (arryfindOnMap.get(i).getStrStatus().equalsIgnoreCase("A")) {
							if ((arryfindOnMap.get(i).getStrLatitude() != null && !arryfindOnMap.get(i)
									.getStrLatitude().equals("null"))
									&& (arryfindOnMap.get(i).getStrLongitude() != null && !arryfindOnMap.get(i)
											.getStrLongitude().equals("null"))
									&& (Double.parseDouble(arryfindOnMap.get(i).getStrLatitude()) != 0.0 && Double
											.parseDouble(arryfindOnMap.get(i).getStrLongitude()) != 0.0)) {

								LatLng point = new LatLng(Double.valueOf(arryfindOnMap.get(i).getStrLatitude()),
										Double.valueOf(arryfindOnMap.get(i).getStrLongitude()));
								Marker mark = mMap.addMarker(new MarkerOptions().title(
										arryfindOnMap.get(i).getStrUserName())
										.snippet(strDesc + "\n" + arryfindOnMap.get(i).getStrPlacdate())
										.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_female_gray))
										.position(point));
								markers.put(mark.getId(), arryfindOnMap.get(i));
							}
						}

					} else if (arryfindOnMap.get(i).getStrGender().equalsIgnoreCase("M")) {
						// For men the null and "null" checks come first and the zero check sits
						// inside each status branch, with the same outcome as the female branch.
						if ((arryfindOnMap.get(i).getStrLatitude() != null && !arryfindOnMap.get(i).getStrLatitude().equals("null"))
								&& (arryfindOnMap.get(i).getStrLongitude() != null && !arryfindOnMap.get(i)
										.getStrLongitude().equals("null"))) {

							if (arryfindOnMap.get(i).getStrStatus().equalsIgnoreCase("P")) {
								if ((Double.parseDouble(arryfindOnMap.get(i).getStrLatitude()) != 0.0 && Double
										.parseDouble(arryfindOnMap.get(i).getStrLongitude()) != 0.0)) {
									LatLng point = new LatLng(Double.valueOf(arryfindOnMap.get(i).getStrLatitude()),
											Double.valueOf(arryfindOnMap.get(i).getStrLongitude()));
									Marker mark = mMap
											.addMarker(new MarkerOptions().title(arryfindOnMap.get(i).getStrUserName())
													.snippet(strDesc + "\n" + arryfindOnMap.get(i).getStrPlacdate())
													.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_male_green))
													.position(point));
									markers.put(mark.getId(), arryfindOnMap.get(i));
								}
							}
							if (arryfindOnMap.get(i).getStrStatus().equalsIgnoreCase("A")) {
								if ((arryfindOnMap.get(i).getStrLatitude() != null && !arryfindOnMap.get(i)
										.getStrLatitude().equals("null"))
										&& (arryfindOnMap.get(i).getStrLongitude() != null && !arryfindOnMap.get(i)
												.getStrLongitude().equals("null"))
										&& (Double.parseDouble(arryfindOnMap.get(i).getStrLatitude()) != 0.0 && Double
												.parseDouble(arryfindOnMap.get(i).getStrLongitude()) != 0.0)) {

									LatLng point = new LatLng(Double.valueOf(arryfindOnMap.get(i).getStrLatitude()),
											Double.valueOf(arryfindOnMap.get(i).getStrLongitude()));
									Marker mark = mMap.addMarker(new MarkerOptions().title(
											arryfindOnMap.get(i).getStrUserName())
											.snippet(strDesc + "\n" + arryfindOnMap.get(i).getStrPlacdate())
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_male_gray))
											.position(point));
									markers.put(mark.getId(), arryfindOnMap.get(i));
								}
							}
						}
					}
				}
			}
		} else {
			// An empty list shows the no-data message; a null list leaves the text unchanged.
			if (arryfindOnMap != null && arryfindOnMap.size() == 0) {
				txtTotalCount.setText(getString(R.string.no_data_available_msg));
			}
			return;
		}
	}

	/**
	 * Sets only the date fields, so the hour and minute offered by the time picker are the
	 * previous ones.
	 */
	private DatePickerDialog.OnDateSetListener datePick = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			if (!isDateTime) {
				new TimePickerDialog(FindOnMapActivity.this, timePickerListener, myCalendar.get(Calendar.HOUR_OF_DAY),
						myCalendar.get(Calendar.MINUTE), false).show();
			}
			isDateTime = (isDateTime ? false : true);
		}
	};

	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker timeView, int selectedHour, int selectedMinute) {
			myCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
			myCalendar.set(Calendar.MINUTE, selectedMinute);
			// The date and time are complete here, so updateLabel can validate and fetch.
			updateLabel();
		}
	};

	private void removeStartDateTag() {
		isStartDate = false;
		strStartdate = "";
		txtStartDate.setText("");
	}

	private void removeEndDateTag() {
		isEndDate = false;
		strEnddate = "";
		txtEndDate.setText("");
	}

	/**
	 * Replaces the list reference; CallFindMap clears and putAnnotationOnMap draws whichever list
	 * this field holds at that moment.
	 */
	public void setArryFindOnMap(ArrayList<FindOnMapModel> arryFindOnMap) {
		this.arryfindOnMap = arryFindOnMap;
	}

	/**
	 * Geocodes the search text on the UI thread, asking for up to five matches, and joins each
	 * match's address lines with spaces. No match, an exception, or a match with a 0.0 coordinate
	 * falls back to FetchAddressTask; each such match starts its own task. After the loop the
	 * chooser opens with whatever matches were collected.
	 */
	private void getLatLongFromAdd() {
		Geocoder coder = new Geocoder(this, Locale.getDefault());
		ArrayList<HashMap<String, String>> addressList = new ArrayList<HashMap<String, String>>();
		try {
			List<Address> address = coder.getFromLocationName(edtSearchRes.getText().toString().trim(), 5);
			if (address == null || address.size() <= 0) {
				if (WebService.isNetworkAvailable(FindOnMapActivity.this)) {
					new FetchAddressTask(FindOnMapActivity.this, edtSearchRes.getText().toString().trim())
							.execute();
				} else {
					Util.errorDialog(FindOnMapActivity.this, getString(R.string.error_internet));
				}
			}

			else {
				for (int i = 0; i < address.size(); i++) {
					Address location = address.get(i);

					String strAdd = "";
					for (int j = 0; j <= location.getMaxAddressLineIndex(); j++) {
						strAdd += location.getAddressLine(j) + " ";
					}
					if ((location == null) || (location.getLatitude() == 0.0) || (location.getLongitude() == 0.0)) {
						if (WebService.isNetworkAvailable(FindOnMapActivity.this)) {
							new FetchAddressTask(FindOnMapActivity.this, edtSearchRes.getText().toString().trim())
									.execute();
						} else {
							Util.errorDialog(FindOnMapActivity.this, getString(R.string.error_internet));
						}
					} else {

						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("address", strAdd);
						hashMap.put("latitude", String.valueOf(location.getLatitude()));
						hashMap.put("longitude", String.valueOf(location.getLongitude()));
						addressList.add(hashMap);

					}
				}
				dialog(addressList);
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (WebService.isNetworkAvailable(FindOnMapActivity.this)) {
				new FetchAddressTask(FindOnMapActivity.this, edtSearchRes.getText().toString().trim()).execute();
			} else {
				Util.errorDialog(FindOnMapActivity.this, getString(R.string.error_internet));
			}

		}
	}

	/**
	 * Builds the chooser labels from the "address" values. Choosing one sets the "r" filter and
	 * the position. When no fetch is running it moves the camera, sets isMarkerClick so the move
	 * does not start a second fetch, and runs one fetch. While a fetch is running, the choice only
	 * changes the stored position.
	 */
	private void dialog(ArrayList<HashMap<String, String>> arrayList) {
		CharSequence items[] = new CharSequence[arrayList.size()];
		for (HashMap<String, String> hashMap : arrayList) {
			items[arrayList.indexOf(hashMap)] = hashMap.get("address");
		}
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle("Address");
		alt_bld.setItems(items, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				strFilterBy = "r";
				dblPosLat = Double.parseDouble(arrayList.get(which).get("latitude"));
				dblPosLong = Double.parseDouble(arrayList.get(which).get("longitude"));

				if (callFindMap.getStatus() == AsyncTask.Status.PENDING
						|| callFindMap.getStatus() == AsyncTask.Status.FINISHED) {
					callFindMap = new CallFindMap();
					if (WebService.isNetworkAvailable(FindOnMapActivity.this)) {
						moveToCurrentLocation();
						isMarkerClick = true;
						callFindMap.execute();
					} else {
						Util.errorDialog(FindOnMapActivity.this, getString(R.string.error_internet));
					}
				}

				dialog.dismiss();
			}

		});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	/**
	 * Geocodes through the web service when Geocoder gives no usable result. The response is read
	 * as text, parsed as JSON, and each result that has formatted_address and geometry.location
	 * becomes one chooser entry; a failure keeps the entries added before it.
	 */
	private class FetchAddressTask extends AsyncTask<Void, Void, Void> {

		private ArrayList<HashMap<String, String>> addressList = new ArrayList<HashMap<String, String>>();
		private ProgressDialog mProgressDialog;
		private String addressUrl;
		private BufferedReader in;
		private Context context;

		public FetchAddressTask(Context context, String addressAsString) {
			this.context = context;
			// Queries the geocoding web service at geo_api_url. Single-argument URLEncoder.encode
			// uses the platform default charset.
			addressUrl = getString(R.string.geo_api_url) + "geocode/json?address=" + URLEncoder.encode(addressAsString)
					+ "&sensor=true";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (context != null) {
				// The progress dialog is cancelable, but cancelling it does not stop the request.
				mProgressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait), true, true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				request.setURI(new URI(addressUrl));
				HttpResponse response = client.execute(request);

				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				StringBuffer sb = new StringBuffer("");
				String line = "";
				String nl = System.getProperty("line.separator");
				while ((line = in.readLine()) != null) {
					sb.append(line + nl);
				}

				in.close();

				String data = sb.toString();

				JSONObject jsonObject = new JSONObject(data);

				if (jsonObject.has("results")) {
					JSONArray jsonArray = (JSONArray) jsonObject.get("results");

					if (jsonArray.length() > 0) {

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject address = (JSONObject) jsonArray.get(i);

							if (address.has("formatted_address")) {
								String formattedAddress = (String) address.get("formatted_address");

								HashMap<String, String> hashMap = new HashMap<String, String>();

								hashMap.put("address", formattedAddress);

								if (address.has("geometry")) {
									JSONObject geometry = (JSONObject) address.get("geometry");

									if (geometry.has("location")) {
										JSONObject location = (JSONObject) geometry.get("location");

										hashMap.put("latitude", String.valueOf((Double) location.get("lat")));
										hashMap.put("longitude", String.valueOf((Double) location.get("lng")));

										addressList.add(hashMap);
									}

								}
							}

						}
					}
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// addressList is created with the task and never null, so an empty result or a failed
			// request shows the service error.
			if (addressList != null && addressList.size() > 0) {
				dialog(addressList);
			} else {
				Util.errorDialog(FindOnMapActivity.this, getString(R.string.google_service_not_avilable));
			}

		}

	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Markers from putAnnotationOnMap resolve through markers. User entries open the profile;
		// one's own winks open their details as posted, every other entry as another user's wink. A marker
		// with no entry is the intent marker, which reuses the wink extras. With no wink id, the
		// click does nothing.
		FindOnMapModel entry = markers.get(marker.getId());
		Intent intentDetail;

		if (entry != null) {
			if (entry.getListIdentifier().equalsIgnoreCase(getString(R.string.identifier_user))) {
				intentDetail = new Intent(FindOnMapActivity.this, ViewUserProfileActivity.class);
				intentDetail.putExtra("user_id", entry.getStrUserId());
				intentDetail.putExtra("user_name", entry.getStrUserName());
			} else {
				intentDetail = new Intent(FindOnMapActivity.this, MyWinkDetailsActivity.class);
				intentDetail.putExtra("INTENT_WINKID", entry.getStrWinkId());
				boolean isMyWink = entry.getListIdentifier().equalsIgnoreCase(getString(R.string.identifier_mywink));
				// IS_POSTED is sent as the text "true" or "false" and IS_WINK_OF_OTHER as a
				// boolean, matching the types the intent extras carry in getcurrentLocation.
				intentDetail.putExtra("IS_POSTED", String.valueOf(isMyWink));
				intentDetail.putExtra("IS_WINK_OF_OTHER", !isMyWink);
			}
			startActivity(intentDetail);
		} else {
			if (winkId.length() > 0) {

				intentDetail = new Intent(FindOnMapActivity.this, MyWinkDetailsActivity.class);
				intentDetail.putExtra("INTENT_WINKID", winkId);
				intentDetail.putExtra("IS_POSTED", isWinkPosted);
				intentDetail.putExtra("IS_WINK_OF_OTHER", isWinkOfOther);
				startActivity(intentDetail);
			} else {
				return;
			}
		}
	}

	/**
	 * One inflated view is reused for every marker. getInfoWindow returns the whole window, so the
	 * map does not call getInfoContents; it is called here after an image loads.
	 */
	private class CustomInfoWindowAdapter implements InfoWindowAdapter {

		private View view;

		public CustomInfoWindowAdapter() {
			view = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		}

		@Override
		public View getInfoContents(Marker marker) {
			// The map draws an info window once as a static image, so hiding and showing it again
			// redraws it with the loaded picture.
			if (FindOnMapActivity.this.marker != null && FindOnMapActivity.this.marker.isInfoWindowShown()) {
				FindOnMapActivity.this.marker.hideInfoWindow();
				FindOnMapActivity.this.marker.showInfoWindow();
			}
			return null;
		}

		@Override
		public View getInfoWindow(final Marker marker) {
			FindOnMapActivity.this.marker = marker;
			String url = null;
			if (marker.getId() != null && markers != null && markers.size() > 0 && marker != null
					&& marker.getId() != null && markers.get(marker.getId()) != null
					&& markers.get(marker.getId()).getStrProfilePic() != null) {
				url = markers.get(marker.getId()).getStrProfilePic();
			}
			final ImageView image = ((ImageView) view.findViewById(R.id.badge));

			// The text "null" and an empty URL count as no picture. The intent marker falls back
			// to lastWinkUrl, and other markers show noimage.
			if (url != null && !url.equalsIgnoreCase("null") && !url.equalsIgnoreCase("")) {
				imageLoader.displayImage(url, image, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						getInfoContents(marker);
					}
				});
			} else {

				if (marker.getTitle().equals("Mine last Wink") && lastWinkUrl != null) {
					imageLoader.displayImage(lastWinkUrl, image, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							getInfoContents(marker);
						}
					});
				} else {
					image.setImageResource(R.drawable.noimage);
				}
			}

			String title = marker.getTitle();
			final TextView titleUi = ((TextView) view.findViewById(R.id.title));
			if (title != null && title.length() > 0 && !title.equals("Mine last Wink")) {
				titleUi.setText(title);
				titleUi.setVisibility(View.VISIBLE);

			} else if (title.length() == 0 || title.equals("Mine last Wink")) {
				titleUi.setVisibility(View.GONE);
				titleUi.setText("");
			}

			String snippet = marker.getSnippet();
			final TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
			// Snippets are built as description, newline, date, so empty parts leave just "\n" of
			// length 1, which hides the snippet row.
			if (snippet != null && snippet.length() > 1) {
				snippetUi.setText(snippet);
				snippetUi.setVisibility(View.VISIBLE);
			} else if (snippet.length() == 1) {
				snippetUi.setVisibility(View.GONE);
				snippetUi.setText("");
			}
			return view;
		}
	}

	@Override
	public void onBackPressed() {
		Util.displayQuitAlert(FindOnMapActivity.this);
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

		VisibleRegion vr = mMap.getProjection().getVisibleRegion();

		double lat = mMap.getCameraPosition().target.latitude;
		double lon = mMap.getCameraPosition().target.longitude;

		// A centre with a 0.0 coordinate, or a set isMarkerClick, skips the fetch; the flag is
		// cleared so the next camera change fetches again.
		if ((lat != 0.0) && (lon != 0.0) && !isMarkerClick) {

			double r = 3963;

			// Dividing by 57.2958, the degrees in one radian, converts to radians. With the centre
			// at 0,0 and the corner at 0,0.01 the angle is 0.0001745 rad, so the radius is 3963
			// times that, about 0.69.
			double lat1 = mMap.getCameraPosition().target.latitude / 57.2958;
			double lon1 = mMap.getCameraPosition().target.longitude / 57.2958;
			double lat2 = vr.latLngBounds.northeast.latitude / 57.2958;
			double lon2 = vr.latLngBounds.northeast.longitude / 57.2958;

			sLat = String.valueOf(vr.latLngBounds.southwest.latitude);
			slong = String.valueOf(vr.latLngBounds.southwest.longitude);
			nLat = String.valueOf(vr.latLngBounds.northeast.latitude);
			nLong = String.valueOf(vr.latLngBounds.northeast.longitude);

			// great-circle distance from the map centre to the north-east corner, in miles
			double dis = r
					* Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1));
			radius = dis;
			latLngBounds = vr.latLngBounds;
			dblPosLat = lat;
			dblPosLong = lon;
			// Only the first camera change while a fetch is RUNNING is lost; the next one after it
			// finishes sends the bounds of that later view.
			if (callFindMap.getStatus() == AsyncTask.Status.PENDING
					|| callFindMap.getStatus() == AsyncTask.Status.FINISHED) {

				if (WebService.isNetworkAvailable(FindOnMapActivity.this)) {
					callFindMap = new CallFindMap();
					callFindMap.execute();
				} else {
					Util.errorDialog(FindOnMapActivity.this, getString(R.string.error_internet));
				}
			}
		} else {
			isMarkerClick = false;
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the default behaviour of centring on the marker and opening its
		// window. The flag stops that camera move from starting a fetch whose map clear would
		// remove the open window.
		isMarkerClick = true;
		return false;
	}

	private class DoneOnEditorActionListener implements OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// IME_NULL covers the Enter key of a hardware keyboard as well as the soft Done and Go
			// keys.
			if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
					|| actionId == EditorInfo.IME_NULL) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtSearchRes.getWindowToken(), 0);
				getLatLongFromAdd();
				return true;
			}
			return false;
		}
	}


	/**
	 * Opens the chat connection off the UI thread; the result is not used.
	 */
	private class ConnectToChat extends AsyncTask<Void, Void, Boolean> {

		private Context context;

		private ConnectToChat(Context context) {
			this.context = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return Util.chatConnection(context);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}
}
