/*
 * Builds and sends a "wink": a place, a date and time, a description and an optional photo. The
 * place can come from typed text with web autocomplete suggestions, from a map tap, or from an
 * existing wink that is loaded for editing. initComponent wires the views and the map, then either
 * loads the wink named by the WINK_ID extra through CallReceiveData or centres the map on the
 * device. The text field feeds getSearchDataPlaces, and choosing an entry geocodes it. Map taps
 * reverse-geocode, and both fall back to web geocoding tasks. Posting runs chechValidation and
 * then CallWSPostWink; with a photo, AsyncTaskFetchProfileImage and AddUserGalleryTask come next,
 * before FindOnMapActivity opens. The shared fields winkLat/winkLong, strAddress, statusPost and
 * isDraftPrevent decide what is sent, and whether onPause saves a draft.
 */
package com.vellerix.geowinks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vellerix.geowinks.common.GeowinksApplication;
import com.vellerix.geowinks.model.ProfileGalleryModel;
import com.vellerix.geowinks.util.Util;
import com.vellerix.geowinks.webservice.WSMywinksDetail;
import com.vellerix.geowinks.webservice.WSPostWink;
import com.vellerix.geowinks.webservice.WSUpdateUserGallery;
import com.vellerix.geowinks.webservice.WSViewGallery;
import com.vellerix.geowinks.webservice.WebService;

import java.io.BufferedReader;
import java.io.File;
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
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for typing in the address field, picking a suggestion, clicks
 * on views and taps on the map, so those callbacks all read and write the same fields below.
 */
public class WinksActivity extends BaseActivity implements TextWatcher,AdapterView.OnItemClickListener, View.OnClickListener, GoogleMap.OnMapClickListener {

	// UI References
	private ViewFlipper flipper;
	private TextView txtDateTime;
	private CheckBox chkSelImage;
	private ImageView imgCurrentLoc;
	private EditText edtxtWinkDesc;
	private AutoCompleteTextView autoCompleteSearch;
	private ProgressBar pbarSearch;
	/**
	 * Set only in initComponent when Google Play services report success; otherwise it stays null,
	 * and isGooglePlayService guards most uses.
	 */
	private GoogleMap mMap;

	// Class references
	private Context context;
	/**
	 * Holds the date and time the user picks; both pickers write into it, and strcurrentDate is
	 * formatted from it.
	 */
	private Calendar myCalendar;
	private DecimalFormat decimalFormat;
	private SimpleDateFormat dateFormat;
	private GeowinksApplication geowinksApplication;
	/**
	 * Created on the UI thread in initComponent, so the search worker thread posts its results
	 * through it to change the adapter and views there.
	 */
	private Handler mHandler;
	private XMPPConnection connection;
	/**
	 * Replaced by a new adapter after each search that returns results, and emptied when the
	 * address field is cleared.
	 */
	private ArrayAdapter<String> listadapter;
	private Bitmap bitUserUpload;
	/**
	 * Used only by CallReceiveData. The separate mProgressDialog field is shared by
	 * CallWSPostWink, AsyncTaskFetchProfileImage, FetchAddressTask and FetchLocationTask, so a
	 * later task's dialog replaces the reference to an earlier one.
	 */
	private ProgressDialog progressDialog;
	
	
	// Google Analytics Reference Object
	private GoogleAnalytics mGaInstance;
	/**
	 * Receives an event each time a wink post succeeds.
	 */
	private Tracker mGaTracker;

	//ProgressDialog and CurrentLocation
	private ProgressDialog mProgressDialog;
	/**
	 * Device position; 0.0 in both values means no position is known, and the camera does not move
	 * then.
	 */
	private double currentLat = 0.0;
	private double currentLong = 0.0;
	/**
	 * Coordinates sent with the wink. Both at 0.0 mean no place has been resolved yet, which makes
	 * chechValidation geocode the typed address before posting.
	 */
	private double winkLat = 0.0;
	private double winkLong = 0.0;

	// Address values
	private String strAddress = "";
	/**
	 * Length of the address text after the last change that onTextChanged handled; comparing with
	 * it tells a growing field from a shrinking one. Code that fills the field sets it to the new
	 * length first, so that fill is treated as neither.
	 */
	private int txtCount = 0; 

	// Boolean values 
	private boolean isDraftPrevent = false;
	/**
	 * Cleared when code fills the address field. onTextChanged starts a search only while it is
	 * true, and afterTextChanged sets it again after every change.
	 */
	private boolean isOnTap = true;
	/**
	 * Set when a time picker has been opened from a date pick, so the date listener does not open
	 * another; cleared when a time is set or the field is tapped.
	 */
	private boolean isDateTime = false;
	/**
	 * Cleared when the time picker opens and set after its first onTimeSet, so only the first call
	 * per pick is validated and shown.
	 */
	private boolean isTime = false;
	/**
	 * Set when a post waits for FetchAddressTask to find coordinates; that task posts on success
	 * and clears the flag either way.
	 */
	private boolean isPostOnGeocode = false;

	/**
	 * Suggestions from the most recent completed search, shown by listadapter.
	 */
	private ArrayList<String> finalsearchList = new ArrayList<String>();
	private String strPlaceDateTime = "";
	private String strDescription = "";
	/**
	 * "p" for a real post and "d" for a draft; CallWSPostWink reads it to decide on the progress
	 * dialog and on what happens after success.
	 */
	private String statusPost = "";
	/**
	 * Server path of the wink image, taken from a loaded wink or from the upload result;
	 * FindOnMapActivity gets it after the live image URL prefix.
	 */
	private String strWinkImage = "";
	/**
	 * Local file of the chosen or captured photo; the upload and the later gallery step read it.
	 */
	private String strImgOutPath="";
	/**
	 * Seconds since the epoch as text, used to name the camera file.
	 */
	private String ts;
	private String strcurrentDate;
	/**
	 * Gallery image count returned by AsyncTaskFetchProfileImage and passed on by
	 * AddUserGalleryTask.
	 */
	private int totalImage;
	/**
	 * Empty for a new wink; holds the WINK_ID extra when editing and is sent with every post or
	 * draft.
	 */
	private String winkId="";
	/**
	 * Text of the "posted_wink" extra; "true" marks an edited wink that is already posted.
	 */
	private String isPostedEditWink = "";
	private String strPlaceName = "";
	private String strZipCode = "";
	/**
	 * Non-empty only after a photo picked in this session decodes; CallWSPostWink uploads an image
	 * only when it is set.
	 */
	private String strExtension = "";


	/**
	 * Whether the map can be used; set in initComponent and re-checked on every resume.
	 */
	private boolean isGooglePlayService = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.winks_activity);
		// Must run before the chat check below: it reads connection from the application object.
		initComponent();
		//connect XMPP connection
		if (WebService.isNetworkAvailable(this)) {
			// Connects only when the network is up and there is no live connection; ConnectToChat
			// ignores its own result.
			if((connection==null || !connection.isConnected())){
				new ConnectToChat(this).execute();
			}
		}
		// Initilize Analytics Tracker
		mGaInstance = GoogleAnalytics.getInstance(this);
		// The tracker id comes from a string resource.
		mGaTracker = mGaInstance.getTracker(getString(R.string.google_analytic_key));
	}

	private void initComponent() {
		// Shared application state: chat connection, last known position and the location update
		// task.
		geowinksApplication = (GeowinksApplication) getApplication();
		context = this;
		flipper = (ViewFlipper) findViewById(R.id.winks_activity_viewflipper);
		txtDateTime = (TextView) findViewById(R.id.winks_activity_txt_datetime);
		autoCompleteSearch = (AutoCompleteTextView) findViewById(R.id.winks_activity_edtxt_location);
		edtxtWinkDesc = (EditText) findViewById(R.id.winks_activity_edtxt_wink_desc);
		chkSelImage = (CheckBox) findViewById(R.id.winks_activity_check_img);
		imgCurrentLoc = (ImageView) findViewById(R.id.winks_activity_img_current_location);
		pbarSearch = (ProgressBar) findViewById(R.id.pbarSearch);
		((Button)findViewById(R.id.commonheader_btn_wink)).setBackgroundResource(R.drawable.top_button_selected);
		((Button) findViewById(R.id.commonheader_btn_find)).setBackgroundResource(R.drawable.top_button);
		// Both views report to onClick; the map-related listeners are set only once Play services
		// are confirmed.
		chkSelImage.setOnClickListener(this);
		txtDateTime.setOnClickListener(this);
		// Get XMPP Connection object to send the chat message
		connection=geowinksApplication.getConnection();
		myCalendar = Calendar.getInstance();
		mHandler = new Handler();
		// Done on the keyboard geocodes the typed address via DoneOnEditorActionListener.
		autoCompleteSearch.setOnEditorActionListener(new DoneOnEditorActionListener());
		autoCompleteSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// 12-hour pattern with an AM/PM marker in the default locale. Every date text in the field
		// is written with it, and isDateAfter parses with it, so both must keep the same pattern.
		dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
		// Starting value for the date field and the fallback shown when an invalid time is chosen.
		strcurrentDate = dateFormat.format(myCalendar.getTime());
		// Pattern ".#####" keeps up to five fraction digits and drops the integer zero. -0.25
		// formats as "-.25". The point is a point in every locale.
		decimalFormat = new DecimalFormat(".#####", new DecimalFormatSymbols(Locale.US));
		txtDateTime.setText(strcurrentDate);
		currentLat = geowinksApplication.getCurrentLat();
		currentLong = geowinksApplication.getCurrentLong();
		// The location update task starts only when a position is known and the network is up.
		if (currentLat != 0.0 && currentLong != 0.0) {
			// Background task for current locatin address
			if (WebService.isNetworkAvailable(WinksActivity.this)) {
				geowinksApplication.getLocationUpdateTask().execute();
			}
		}
		
		
		// initComponent runs on the UI thread, where runOnUiThread runs the Runnable at once.
		// isGooglePlayService is therefore already set when the intent handling below decides
		// whether to move the camera.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Getting status
		        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(WinksActivity.this);
		        
		        // Showing status
		        if (resultCode == ConnectionResult.SUCCESS){
		        	// The blue-dot layer is on, but its own button is off; imgCurrentLoc does that
		        	// job through moveToCurrentLocation.
		        	mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		    		mMap.setMyLocationEnabled(true);
		    		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		    		mMap.getUiSettings().setCompassEnabled(true);
		    		mMap.setOnMapClickListener(WinksActivity.this);
		    		imgCurrentLoc.setOnClickListener(WinksActivity.this);
		    		isGooglePlayService = true;
		        }
		        else if (resultCode == ConnectionResult.SERVICE_MISSING ||
		                resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || 
		                 resultCode == ConnectionResult.SERVICE_DISABLED ) {
		        	// These three codes can be fixed by the user, so the Play services dialog is
		        	// shown, and the map stays unavailable.
		        	Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, WinksActivity.this,1);
		            dialog.show();
		            isGooglePlayService = false;
		        }	
			}
		});
		
		
		Intent intent = getIntent();
		// An intent with extras and a non-empty WINK_ID opens an existing wink for editing;
		// otherwise a new wink starts at the current location.
		if (intent.getExtras() != null) {
			if (intent.getStringExtra("WINK_ID") != null && intent.getStringExtra("WINK_ID").length() > 0) {
				winkId = intent.getStringExtra("WINK_ID");
				isPostedEditWink = intent.getStringExtra("posted_wink");
				// "false" keeps draft saving on for an edited draft; "true" turns it off so that
				// leaving an edited posted wink does not turn it into a draft.
				if(isPostedEditWink.length() > 0 && isPostedEditWink.equalsIgnoreCase("false")) {
					isDraftPrevent = false;
				}else if(isPostedEditWink.length() > 0 && isPostedEditWink.equalsIgnoreCase("true")) {
					isDraftPrevent = true;			
				}
				if (WebService.isNetworkAvailable(this)) {
					// Loads the wink's fields from the server, then fills the form and places the
					// marker.
					new CallReceiveData(context).execute();
				}else{
					//errorDialog
					Util.errorDialog(this,getString(R.string.error_internet));
				}
			}else {
				// The camera moves only when Util.getCurrentLocation returns true and the map
				// exists.
				if (Util.getCurrentLocation(this)) {
					if(isGooglePlayService) moveToCurrentLocation();
				}
			}
		}else {
			// current location
			if (Util.getCurrentLocation(this)) {
				if(isGooglePlayService) moveToCurrentLocation();
			}
		}
		// Listeners are added last, so the setup above does not start a search.
		autoCompleteSearch.addTextChangedListener(this);
		autoCompleteSearch.setOnItemClickListener(this);
		// The dropdown needs five characters, which matches the five-character minimum in
		// onTextChanged.
		autoCompleteSearch.setThreshold(5);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Wink Post
		if (!isDraftPrevent ) {
			strDescription = edtxtWinkDesc.getText().toString().trim();
			statusPost = "d";
			if (autoCompleteSearch.getText() != null && autoCompleteSearch.length() > 0) {
				strAddress = autoCompleteSearch.getText().toString().trim();
				new CallWSPostWink(this).execute();
			}
		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// BaseActivity method, called on each resume.
		setTotalMsg();
		// Re-checked on every resume, since services can change while the activity is in the
		// background.
		// The map exists only when the services were there in onCreate.
		if(!Util.checkGoogleService(this) || mMap == null){
			// Without the map or Play services, post, Done and suggestion taps show an error
			// instead of using the map.
			isGooglePlayService = false;
        }else{
        	isGooglePlayService = true;
        }
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// A chosen suggestion is geocoded on the device first; when that finds nothing,
		// FetchAddressTask asks the web geocoding service. Any exception is ignored.
		if(isGooglePlayService){
			mMap.clear();
			InputMethodManager inputManager =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);						
			// Hides the keyboard so the map is visible when the camera moves.
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			// Geocode the selected address
			if (autoCompleteSearch.getText().toString().trim().length() > 0) {
				try {
					Geocoder geocoder = new Geocoder(this,Locale.getDefault());
					// The list holds latitude at index 0 and longitude at index 1.
					ArrayList<Double> arrayList = Util.getLatLonByAddr(autoCompleteSearch.getText().toString().trim(), geocoder);
					if (arrayList != null && arrayList.size() > 0) {
						winkLat = arrayList.get(0);
						winkLong = arrayList.get(1);
						// The marker is titled with the chosen text; zoom 15.5 and tilt 50 match
						// the other camera moves in this activity.
						mMap.addMarker(new MarkerOptions().position(new LatLng(winkLat,winkLong)).title(autoCompleteSearch.getText().toString().trim()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_grey)));
						//Calling the one CameraPosition object and add target, zoom, tilt so on and so forth.						
						CameraPosition currentPosition = new CameraPosition.Builder()
								.target(new LatLng(winkLat, winkLong))//
								.zoom(15.5f)//
								.tilt(50)//
								.build();
						//Move map camera
						mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPosition));
					}
					else {
						if (WebService.isNetworkAvailable(WinksActivity.this)) {
							new FetchAddressTask(this, autoCompleteSearch.getText().toString().trim()).execute();
						}
						else {
							Util.errorDialog(WinksActivity.this, getString(R.string.error_internet));
						}
					}

				} catch (Exception e) {
				}
			}
		}else{//Google Play Service not available.
			//errorDialog
			Util.errorDialog(this,getString(R.string.google_play_service_not_avialable));
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after onTextChanged for the same edit, so a flag cleared just before setText
		// affects only that one change.
		isOnTap = true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Changes caused by the dropdown writing in a chosen suggestion are ignored.
		if (!autoCompleteSearch.isPerformingCompletion()) {
			if (s.length() == 0){
				if(listadapter != null){
					// An empty field clears the suggestions.
					listadapter.clear();
				}
			}
			else if (s.length() >= 5) {
				// Below five characters nothing happens; from there the search runs only while
				// isOnTap is true.
				if (this.autoCompleteSearch.length() > 0 && isOnTap) {
					String lastChar = s.toString().substring((s.length() - 1),s.length());
					// A search starts when the text got shorter and now ends in a space, or when
					// it is longer than five characters, has an even length and grew. Typing
					// "London" (6, grew) searches, "Londonx" (7) does not and "Londonxy" (8) does,
					// so about one request goes out per two typed characters.
					if ((this.autoCompleteSearch.length() < this.txtCount && lastChar.equals(" ")) || (autoCompleteSearch.getText().length() > 5 && autoCompleteSearch.getText().length() % 2 == 0 && this.autoCompleteSearch.length() > this.txtCount)) {
						// search Background Task
						try {
							if (WebService.isNetworkAvailable(this)) {
								getSearchDataPlaces(autoCompleteSearch.getText().toString());
								// The progress bar is hidden again by the search's UI-thread
								// callback.
								pbarSearch.setVisibility(View.VISIBLE);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Stored even when no search ran, so the next change compares with this
					// length.
					this.txtCount = this.autoCompleteSearch.length();
				}else{
					//hide pBar
					if(pbarSearch != null && pbarSearch.isShown()){
						pbarSearch.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	@Override
	public void onMapClick(LatLng point) {
		// Only one marker is kept: the map is cleared before the tapped point is marked and
		// becomes the wink position.
		mMap.clear();
		winkLat = point.latitude;
		winkLong = point.longitude;
		mMap.addMarker(new MarkerOptions().position(new LatLng(winkLat, winkLong)).title(strAddress).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_grey)));
		Geocoder geocoder = new Geocoder(this, Locale.getDefault()) ;
		try {
			// Asks the device geocoder for one address and joins its non-blank lines with spaces,
			// leaving a trailing space.
			List<Address> addressesList = geocoder.getFromLocation(winkLat, winkLong, 1);
			if (addressesList != null && addressesList.size() > 0) {
				Address address = addressesList.get(0);
				strAddress = "";
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) { 
					if (address.getAddressLine(i) != null && address.getAddressLine(i).toString().trim().length() > 0) {
						strAddress += address.getAddressLine(i).toString() + " ";
					}
				}	
			}
			else {
				// No result, or an IOException below, moves the lookup to FetchLocationTask;
				// strAddress keeps its old text until that task fills the field.
				if (WebService.isNetworkAvailable(WinksActivity.this)) {
					new FetchLocationTask(this, winkLat, winkLong) .execute();
				}
				else {
					Util.errorDialog(WinksActivity.this, getString(R.string.error_internet));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (WebService.isNetworkAvailable(WinksActivity.this)){
				new FetchLocationTask(this, winkLat, winkLong).execute();
			}
			else {
				Util.errorDialog(WinksActivity.this, getString(R.string.error_internet));
			}
		}
		// set in edit text
		txtCount = strAddress.length();
		autoCompleteSearch.setText(strAddress);
		// Cleared after setText, so the user's next edit also starts no search.
		isOnTap = false;
	}
	
	@Override
	public void onClick(View v) {
		// BaseActivity handles the click first; the switch below covers this screen's views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.winks_activity_btn_next:
			// Moves to the description page when an address is present; the search spinner is
			// hidden first.
			strcurrentDate = dateFormat.format(myCalendar.getTime());
			//hide pbar
			if(pbarSearch != null && pbarSearch.isShown()){
				pbarSearch.setVisibility(View.INVISIBLE);
			}
			chechValidationAdd();
			break;
		case R.id.winks_activity_img_current_location:
			if(isGooglePlayService) moveToCurrentLocation();
			break;
		case R.id.winks_activity_txt_datetime:
			strcurrentDate = dateFormat.format(myCalendar.getTime());
			// A time picker cancelled last time leaves the flag set.
			isDateTime = false;
			// Opens on the date currently held in myCalendar; the time picker follows from
			// datePick.
			new DatePickerDialog(WinksActivity.this, datePick, myCalendar.get(Calendar.YEAR),myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.winks_activity_check_img:
			// A CheckBox toggles itself before this listener runs. A tap on an unchecked box is
			// undone here and clears the old image, and a tap on a checked box leaves it
			// unchecked. Either way the camera/gallery chooser opens and the box ends checked,
			// until onActivityResult unchecks it on failure.
			if (chkSelImage.isChecked()) {
				chkSelImage.setChecked(false);
				// Reset Wink Image
				strWinkImage = "";
			}
			if (!chkSelImage.isChecked()){
				// Display Dialog
				createDialog();
				chkSelImage.setChecked(true);
			}
			break;
		case R.id.winks_activity_btn_back:
			flipper.setDisplayedChild(0);
			break;
		case R.id.winks_activity_btn_post:
			if(isGooglePlayService){
				if (WebService.isNetworkAvailable(this)) {
					// Set before validation, so pausing for dialogs, the next screen or a failed
					// post does not save a draft.
					isDraftPrevent = true;
					chechValidation();
				}else{// If network is not available.
					//errorDialog
					Util.errorDialog(this,getString(R.string.error_internet));
				}
			}else{//Google Play Service not available.
				//errorDialog
				Util.errorDialog(this,getString(R.string.google_play_service_not_avialable));
			}
			break;
		default:
			break;
		}  	
	}

	private void moveToCurrentLocation() {
		// Prefers the map's own fix and falls back to the position stored in the application; with
		// both at 0.0 the camera stays put.
		Location location = mMap.getMyLocation();	
		if(location != null  && location.getLatitude() != 0.0 && location.getLongitude() != 0.0){
			currentLat = location.getLatitude();
			currentLong = location.getLongitude();
		}else{
			currentLat = geowinksApplication.getCurrentLat();
			currentLong = geowinksApplication.getCurrentLong();
		}

		if (currentLat != 0.0 && currentLong != 0.0) {
			//Calling the one CameraPosition object and add target, zoom, tilt so on and so forth.
			CameraPosition currentPosition = new CameraPosition.Builder()
					.target(new LatLng(currentLat, currentLong))
					.zoom(15.5f)
					.tilt(50)
					.build();
			//Move map camera
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPosition));
		}
	}
	
	// DatePickerDialog
	private DatePickerDialog.OnDateSetListener datePick = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {			
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// Display TimePickerDialog
			if(!isDateTime){
				// Lets the coming onTimeSet validate and show the chosen time.
				isTime = false;
				new TimePickerDialog(WinksActivity.this, timePickerListener, 
						myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE),false).show();
				// Always ends true here, since this branch runs only when it was false.
				isDateTime = !isDateTime ? true : false; 
			}
		}
	};

	// TimePickerDialog 
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			myCalendar.set(Calendar.HOUR_OF_DAY,selectedHour);
			myCalendar.set(Calendar.MINUTE, selectedMinute);
			// Stored before validation, so a rejected future time stays in strPlaceDateTime
			// although the field shows strcurrentDate; chechValidation reads the field again
			// before posting.
			strPlaceDateTime = dateFormat.format(myCalendar.getTime()).toString();
			// Validation and display run once a pick: isTime is cleared when the time picker opens,
			// so a repeated call for the same pick is ignored.
			if(!isTime){
				// A true result means the chosen moment lies after the current time. That choice is
				// rejected and the field falls back to strcurrentDate, taken from myCalendar when the
				// field was tapped.
				if(isDateAfter(dateFormat.format(new Date()), strPlaceDateTime)){
					txtDateTime.setFocusable(true);
					txtDateTime.requestFocus();									
					Util.errorDialog(context, getString(R.string.winks_activity_msg_enter_valid_date));
					txtDateTime.setText(strcurrentDate);
				}else{
					txtDateTime.setText(strPlaceDateTime);
				}
			}
			// Toggles the flag: the first call for a pick sets it to true, so any further call
			// before the picker reopens is skipped.
			isTime= !isTime ? true : false;
			// Lets the next date pick open a time picker again.
			isDateTime = false;
		}
	};
	
	private void chechValidationAdd() {
		// First of the two flipper pages; the description page opens only with a non-empty trimmed
		// address.
		strAddress = autoCompleteSearch.getText().toString().trim();
		if (strAddress.length() > 0) {
			flipper.setDisplayedChild(1);
		} else {
			autoCompleteSearch.setFocusable(true);
			autoCompleteSearch.requestFocus();
			Util.errorDialog(context,getString(R.string.winks_activity_msg_fill_the_address));
		}
	}
	
	/**
	 * Returns true only when startDate is strictly earlier than endDate, to the second. Start
	 * 10:00:00 AM and end 10:05:00 AM on the same day give true; equal times, a later start, or
	 * text that fails to parse give false.
	 */
	public boolean isDateAfter(String startDate,String endDate) {
		boolean isBefore = false;
		try {
			Date startingDate = dateFormat.parse(startDate);
			Date endingDate = dateFormat.parse(endDate);
			if (startingDate.before(endingDate)) {
				// startingDate is before endingDate
				isBefore = true;
			} else if (startingDate.equals(endingDate)) {
				// startingDate is equal endingDate
				isBefore = false;
			} else if (startingDate.after(endingDate)) {
				// startingDate is after endingDate
				isBefore = false;
			}
		} catch (Exception e) {
		}
		return isBefore;
	}
	
	private void chechValidation() {
		// Reads the shown field, not strPlaceDateTime, so a rejected future time is never posted.
		strPlaceDateTime = txtDateTime.getText().toString().trim();
		strDescription = edtxtWinkDesc.getText().toString().trim();
		if (strPlaceDateTime.length() == 0) {
			txtDateTime.setFocusable(true);
			txtDateTime.requestFocus();									
			Util.errorDialog(context, getString(R.string.winks_activity_msg_select_the_date_and_time));
		} else if (strDescription.length() == 0) {
			edtxtWinkDesc.setFocusable(true);
			edtxtWinkDesc.requestFocus();
			Util.errorDialog(context, getString(R.string.winks_activity_msg_fill_the_desc));
		} else {
			// A real post; the progress dialog and the FindOnMapActivity step depend on this
			// value.
			statusPost = "p";
			if (autoCompleteSearch.getText().toString().trim().length() > 0) {
				// Geocodes only when no coordinates exist yet; a map tap, a suggestion or a loaded
				// wink skip this step.
				if (winkLat == 0.0 && winkLong == 0.0) {
					Geocoder geocoder = new Geocoder(this,Locale.getDefault());
					ArrayList<Double> arrayList = Util.getLatLonByAddr(autoCompleteSearch.getText().toString().trim(), geocoder);
					if (arrayList != null && arrayList.size() > 0) {
						winkLat = arrayList.get(0);
						winkLong = arrayList.get(1);
					}else {
						// The wink is posted once the web geocoding has found the place.
						if (WebService.isNetworkAvailable(this)) {
							// The post is left to FetchAddressTask, which sends it after finding
							// coordinates.
							isPostOnGeocode = true;
							new FetchAddressTask(this, autoCompleteSearch.getText().toString().trim()).execute();
						}
						else {
							Util.errorDialog(this, getString(R.string.error_internet));
						}
						// Returns so the post below does not also run now with zero coordinates.
						return;
					}
				}
			}

			// Service call Wink Post
			new CallWSPostWink(this).execute();
		}
	}
	
	// Get data from Google Server
	private void getSearchDataPlaces(final String searchString) throws Exception {
		// The HTTP request runs on a new thread because Android does not allow network calls on
		// the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each search fills a list of its own; the list the adapter shows changes only on the
				// UI thread. An error keeps the list empty, and nothing is shown for it.
				ArrayList<String> searchList = new ArrayList<String>();
				try {
					// UTF-8 percent-encoding keeps spaces and non-ASCII letters valid in the query
					// string.
					String encodedInput = URLEncoder.encode(searchString, "UTF-8");					
					// Get the Address into List from Server call
					searchList = getAddress(encodedInput);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final ArrayList<String> found = searchList;
				// Adapter and view changes are posted to the UI thread through mHandler.
				mHandler.post(new Runnable() {
					public void run() {
						try {
							finalsearchList = found;
							if (finalsearchList != null && finalsearchList.size() > 0) {
								// Set the adapter
								listadapter = new ArrayAdapter<String>(WinksActivity.this, R.layout.search_history_row, R.id.verticalText,finalsearchList);
								autoCompleteSearch.setAdapter(listadapter);
								autoCompleteSearch.showDropDown();
							}
							//Hiding the progressbar
							if(pbarSearch.isShown()){
								// The spinner is hidden even when the search returned nothing.
								pbarSearch.setVisibility(View.GONE);
							}
						} catch (Exception e) {

						}
					}
				});
			}
		}).start();
	}

	/**
	 * Queries the Places autocomplete endpoint and collects the description of each prediction.
	 * Called on the search worker thread. A non-OK status, an empty body or any exception gives an
	 * empty list.
	 */
	public ArrayList<String> getAddress(String encodedInput) {
		ArrayList<String> searchList = new ArrayList<String>();
		HttpClient httpClient = new DefaultHttpClient();
		// types=geocode limits results to addresses and areas; language=en asks for English text.
		HttpGet httpGet = new HttpGet(getString(R.string.geo_api_url) + "place/autocomplete/json?input="+encodedInput+"&types=geocode&language=en&sensor=true&key=YOUR_API_KEY");
		try {
			HttpResponse response = httpClient.execute(httpGet);
			String result = EntityUtils.toString(response.getEntity());
			if (result != null && result.length() > 0) {
				JSONObject jobj = new JSONObject(result);
				if (jobj.optString("status").equalsIgnoreCase("OK")) {
					JSONArray jsonArray = null;
					// The JSON key names come from string resources.
					jsonArray = jobj.getJSONArray(getString(R.string.autosearch_predictions));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject currentjobj = jsonArray.getJSONObject(i);
						searchList.add(currentjobj.optString(context
								.getString(R.string.autosearch_description)));
					}
					return searchList;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return searchList;
	}
	
	private void createDialog() {
		// Item 0 opens the camera (request 1) and item 1 the gallery (request 0), as
		// onActivityResult expects.
		final CharSequence[] items = {getString(R.string.camera_label),getString(R.string.gallery_label) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.select_label));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					dialog.dismiss();
					takePicture();
				} else if (item == 1) {
					dialog.dismiss();
					pickGallery();
				}
			}
		}).show();
	}

	// Action with camera
	public void takePicture() {
		// Seconds resolution: two photos taken in the same second get the same file name.
		Long tsLong = System.currentTimeMillis() / 1000;
		ts = tsLong.toString();
		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		strImgOutPath = Environment.getExternalStorageDirectory() + "/"
				+ getString(R.string.app_name) + "/Winks/wink_" + ts + ".jpg";
		/* Setting the Folder path in SDCard */
		File appDir = new File(Environment.getExternalStorageDirectory() + "/"
				+ getString(R.string.app_name));
		String winksOutputPath = Environment.getExternalStorageDirectory()
				+ "/" + getString(R.string.app_name) + "/Winks";
		File winksDir = new File(winksOutputPath);
		// Creating folder in SD card
		if (!appDir.isDirectory()) {
			appDir.mkdir();
			winksDir.mkdir();
		} else {
			if (!winksDir.isDirectory()) {
				winksDir.mkdir();
			}
		}
		File photo = new File(strImgOutPath);
		Uri outputFileUri = Uri.fromFile(photo);
		// EXTRA_OUTPUT makes the camera write the full image to strImgOutPath, so onActivityResult
		// reads the file and not the result intent.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		// start camera intent
		isDraftPrevent = true;
		startActivityForResult(cameraIntent, 1);
	}
	
	// Action with gallery
	public void pickGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// start gallery intent
		isDraftPrevent = true;
		// Request code 0 marks a gallery result in onActivityResult.
		startActivityForResult(Intent.createChooser(intent,"Select Picture"), 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Back from the picker: draft saving is on again, except for a posted wink being edited.
			isDraftPrevent = "true".equalsIgnoreCase(isPostedEditWink);
			if (requestCode == 1) {
				// The 150x150 thumbnail only shows that the photo decodes; the upload reads the
				// file at strImgOutPath.
				bitUserUpload = ThumbnailUtils.extractThumbnail(
						BitmapFactory.decodeFile(strImgOutPath),
						150, 150); // Size of Thumbnail
				if (bitUserUpload != null) {
					strExtension = "jpg";
				} else {
					strExtension = "";
					// The box is unchecked only when the wink has no earlier server image to fall
					// back on.
					if(strWinkImage.length() == 0){
						chkSelImage.setChecked(false);	
					}
				}
			} else if (requestCode == 0) {
				Uri uri = data.getData();
				// The gallery Uri is turned into a file path; a null path means the image cannot
				// be used.
				strImgOutPath = Util.getPath(WinksActivity.this, uri);
				if(strImgOutPath != null) {
					// Get the Mimetype
					String mimeTypeParts[] = Util.GetMimeType( WinksActivity.this, uri).split("/");
					bitUserUpload = Util.decodeFile(new File(strImgOutPath));
					bitUserUpload = ThumbnailUtils.extractThumbnail(bitUserUpload, 150, 150); // Size of Thumbnail
					if (bitUserUpload != null) {
						strExtension = mimeTypeParts[1];
					} else {
						Util.errorDialog(WinksActivity.this, getString(R.string.invalid_image_message));
						strExtension = "";
						if(strWinkImage.length() == 0){
							chkSelImage.setChecked(false);	
						}
					}
				}else {
					Util.errorDialog(WinksActivity.this, getString(R.string.invalid_image_message));
				}
			}
		} else {
			// A cancelled picker clears the extension, so no upload happens, and the box is
			// unchecked unless a server image exists.
			isDraftPrevent = "true".equalsIgnoreCase(isPostedEditWink);
			strExtension = "";
			if(strWinkImage.length() == 0){
				chkSelImage.setChecked(false);	
			}
		}
	}

	// function to display image to gallery
	public void displayImageAlert(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(context.getString(R.string.image_add_gallery_message));
		builder.setCancelable(true);
		builder.setPositiveButton(context.getString(R.string.btn_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (strImgOutPath.length() > 0) {
							// Only upload images smaller than 3 MB
							if (Util.getSize(strImgOutPath) < 3) {
								if (WebService.isNetworkAvailable(WinksActivity.this)) {
									// strImgOutPath still points at the local photo, since the
									// post replaced only strWinkImage.
									new AddUserGalleryTask(WinksActivity.this, strImgOutPath).execute();
								} else {
									errorImageDialog(WinksActivity.this,getString(R.string.error_internet));
								}
							} else {
								errorImageDialog(WinksActivity.this,getString(R.string.larger_than_three_mb_gallery_image_message));
							}
						}
					}
				});

		builder.setNegativeButton(context.getString(R.string.btn_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Passes the wink's place, time, description and full image URL to the map
						// screen and closes this one.
						Intent findIntent = new Intent(WinksActivity.this,FindOnMapActivity.class);
						findIntent.putExtra("LATITUDE", winkLat);
						findIntent.putExtra("LONGITUDE", winkLong);
						findIntent.putExtra("wink_date", strPlaceDateTime);
						findIntent.putExtra("wink_image", getString(R.string.live_image_url)+ strWinkImage);
						findIntent.putExtra("wink_description", strDescription);
						startActivity(findIntent);
						finish();
					}
				});
		// Displaying the alert dialog
		builder.show();
	}

	// Method to display Error dialog
	public void errorImageDialog(Context context, String message) {
		// Not cancelable, and OK always continues to FindOnMapActivity, so a gallery failure does
		// not stop the flow.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(context.getString(R.string.btn_ok),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Navigate to the next page
				Intent findIntent = new Intent(WinksActivity.this,FindOnMapActivity.class);
				findIntent.putExtra("LATITUDE", winkLat);
				findIntent.putExtra("LONGITUDE", winkLong);
				findIntent.putExtra("wink_date", strPlaceDateTime);
				findIntent.putExtra("wink_image", getString(R.string.live_image_url)+ strWinkImage);
				findIntent.putExtra("wink_description", strDescription);
				startActivity(findIntent);
				finish();
			}
		});
		builder.show();
	}

	@Override
	public void onBackPressed() {
		// Back opens the app's quit prompt instead of leaving this screen directly.
		Util.displayQuitAlert(context);
	}
	
	/**
	 * Fetches the user's gallery after a post with a photo and decides whether to offer adding the
	 * photo. It dismisses the progress dialog that CallWSPostWink left open.
	 */
	public class AsyncTaskFetchProfileImage extends AsyncTask<Void, Void, ArrayList<ProfileGalleryModel>> {

		private Context context;
		private WSViewGallery wsViewGallery;
		private String viewUserId;

		public AsyncTaskFetchProfileImage(Context mContext,String viewUserId) {
			this.context = mContext;
			wsViewGallery = new WSViewGallery(context);
			this.viewUserId = viewUserId;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ProfileGalleryModel> doInBackground(Void... params) {
			return wsViewGallery.executeService(viewUserId);
		}

		@Override
		protected void onPostExecute(ArrayList<ProfileGalleryModel> result) {
			super.onPostExecute(result);

			// Dismiss the progress dialog if it is shown
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// With "200", fewer than nine images gets the offer and nine or more go straight to
			// the map; "103" also gets the offer, and every other code goes to the map.
			if (wsViewGallery.getErrorCode().equals("200")) {
				// Stored for AddUserGalleryTask, which sends it with the new image.
				totalImage = wsViewGallery.getTotalImages();
				if (wsViewGallery.getTotalImages() < 9) {
					displayImageAlert(context);
				} else {
					// Navigate to the next page
					Intent findIntent = new Intent(WinksActivity.this,FindOnMapActivity.class);
					findIntent.putExtra("LATITUDE", winkLat);
					findIntent.putExtra("LONGITUDE", winkLong);
					findIntent.putExtra("wink_date", strPlaceDateTime);
					findIntent.putExtra("wink_image", getString(R.string.live_image_url)+ strWinkImage);
					findIntent.putExtra("wink_description", strDescription);
					startActivity(findIntent);
					finish();
				}
			} else if (wsViewGallery.getErrorCode().equals("103")) {
				displayImageAlert(context);
			} else {
				// Navigate to the next page
				Intent findIntent = new Intent(WinksActivity.this,FindOnMapActivity.class);
				findIntent.putExtra("LATITUDE", winkLat);
				findIntent.putExtra("LONGITUDE", winkLong);
				findIntent.putExtra("wink_date", strPlaceDateTime);
				findIntent.putExtra("wink_image", getString(R.string.live_image_url)+ strWinkImage);
				findIntent.putExtra("wink_description", strDescription);
				startActivity(findIntent);
				finish();
			}
		}

	}
	
	/**
	 * Uploads the local photo to S3 and adds its URL to the user's gallery; its own
	 * mProgressDialog hides the activity field of the same name.
	 */
	private class AddUserGalleryTask extends AsyncTask<Void, Void, Void> {

		private WSUpdateUserGallery wsUpdateUserGallery;
		private String imagePath;
		private ProgressDialog mProgressDialog;
		private Context context;

		public AddUserGalleryTask(Context context, String imagePath) {
			this.context = context;
			wsUpdateUserGallery = new WSUpdateUserGallery(context);
			this.imagePath = imagePath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (context != null) {
				mProgressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<String> arrayList = new ArrayList<String>();
			// The extension is the text after the last dot in the path, so "/x/wink_5.jpg" gives
			// "jpg".
			String uploadPath = Util.uploadImageOnS3Server(context, imagePath.substring(imagePath.lastIndexOf(".") + 1,imagePath.length()), imagePath,context.getString(R.string.upload_gallery_image));
			arrayList.add(uploadPath);
			// The gallery update gets the uploaded URL and the count fetched earlier.
			wsUpdateUserGallery.executeAddService(arrayList, totalImage);
			Util.removeImageFromS3Server(context,imagePath);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// The camera's photo is deleted only after the gallery update succeeds. On failure the
			// file stays and the error dialog still leads to the map.
			if (wsUpdateUserGallery.getErrorCode().equals("200")) {
				// Delete the image file from SDcard, only if the camera took it in the app's folder:
				// a photo picked from the gallery is the user's own.
				if (strImgOutPath.startsWith(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/Winks/")) {
					File file = new File(strImgOutPath);
					Util.deleteRecursive(file);
				}
				// Navigate to the next page
				Intent findIntent = new Intent(WinksActivity.this,FindOnMapActivity.class);
				findIntent.putExtra("LATITUDE", winkLat);
				findIntent.putExtra("LONGITUDE", winkLong);
				findIntent.putExtra("wink_date", strPlaceDateTime);
				findIntent.putExtra("wink_image", getString(R.string.live_image_url)+ strWinkImage);
				findIntent.putExtra("wink_description", strDescription);
				startActivity(findIntent);
				finish();
			} else {
				// Show error dialog
				errorImageDialog(context, wsUpdateUserGallery.getErrorMessage());
			}
		}
	}
	
	/*** CallWSPostWink - * This method will call to web service ***/
	private class CallWSPostWink extends AsyncTask<Void, Void, String> {

		private Context context;
		private WSPostWink wsPostWink;
		/**
		 * Server key of the image being replaced; it stays empty when there was none.
		 */
		private String removePicPath="";

		public CallWSPostWink(Context mcontext) {
			this.context = mcontext;
			wsPostWink = new WSPostWink(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Show progress dialog
			if (statusPost.equalsIgnoreCase("p")) {
				if (context != null) {
					mProgressDialog = ProgressDialog.show(context, "",
							getString(R.string.extras_wait), true, false);
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Uploads only for a photo chosen in this session, since strExtension is empty for a
			// loaded wink that keeps its image.
			if (strImgOutPath.length() > 0 && strExtension.length() > 0) {
				// Check Image already exists ...
				if (strWinkImage.length() > 0) {
					// Drops the first character of the stored path, so "/winks/a.jpg" becomes
					// "winks/a.jpg".
					removePicPath = strWinkImage.substring(1,strWinkImage.length());
				}
				// Upload Image to S3 server
				strWinkImage = Util.uploadImageOnS3Server(context,	strExtension, strImgOutPath,context.getString(R.string.upload_wink_image));
			}

			// Coordinates keep at most five decimals with a point in any locale, so 12.3456789 is
			// sent as "12.34568".
			wsPostWink.executeService(strAddress, strPlaceName,
					String.valueOf(decimalFormat.format(winkLat)),
					String.valueOf(decimalFormat.format(winkLong)),
					strPlaceDateTime, strDescription, strWinkImage,
					strExtension, strZipCode, winkId, statusPost);
			// Remove the previous image from the S3 server
			if (wsPostWink.getErrorCode().equals("200") && removePicPath.length() > 0) {
				Util.removeImageFromS3Server(context, removePicPath);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Any code other than "200" leaves the screen as it is.
			if (wsPostWink.getErrorCode().equals("200")) {
				if (statusPost.equalsIgnoreCase("d")) {
					// Show the draft message and finish the activity
					Toast.makeText(context, "Your wink saved in draft",Toast.LENGTH_LONG).show();
					// A saved draft closes the screen with a toast.
					finish();
				}
				if (statusPost.equalsIgnoreCase("p")) {
					if (mGaTracker != null) {
						mGaTracker.sendEvent("ui_action", "button_press","wink_post_button", null);
					}
					// Go to next page only if Image is selected ...
					if (chkSelImage.isChecked() && (strImgOutPath) != null && strImgOutPath.length() > 0) {
						if (WebService.isNetworkAvailable(WinksActivity.this)) {
							new AsyncTaskFetchProfileImage(WinksActivity.this,"").execute();
						} else {
							// Dismiss the progress dialog if it is shown
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							// Showing Error dialog
							Util.errorDialog(WinksActivity.this,getString(R.string.error_internet));
						}
					} else {
						// Dismiss the progress dialog if it is shown
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						// Navigate to the next page
						Intent findIntent = new Intent(WinksActivity.this,FindOnMapActivity.class);
						findIntent.putExtra("LATITUDE", winkLat);
						findIntent.putExtra("LONGITUDE", winkLong);
						findIntent.putExtra("wink_date", strPlaceDateTime);
						findIntent.putExtra("wink_description", strDescription);
						findIntent.putExtra("wink_image", getString(R.string.live_image_url)+ strWinkImage);
						startActivity(findIntent);
						finish();
					}
				}
			} 
		}
	}

	/**
	 * The keyboard's Done, Go or Enter (IME_NULL is the same value as IME_ACTION_UNSPECIFIED)
	 * geocodes the typed address the same way as choosing a suggestion.
	 */
	private class DoneOnEditorActionListener implements
	TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_DONE ||
					actionId == EditorInfo.IME_ACTION_GO ||
					actionId == EditorInfo.IME_ACTION_UNSPECIFIED ) {
				if (!isGooglePlayService) {
					Util.errorDialog(WinksActivity.this, getString(R.string.google_play_service_not_avialable));
					// Returns true so the key is consumed even though nothing is geocoded.
					return true;
				}
				mMap.clear();
				InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(autoCompleteSearch.getWindowToken(), 0);
				// On Done pressed
				int length  = autoCompleteSearch.getText().toString().trim().length();
				// Geocode the entered address
				try {
					if (length > 0) {
						Geocoder geocoder = new Geocoder(WinksActivity.this,Locale.getDefault());
						ArrayList<Double> arrayList = Util.getLatLonByAddr(autoCompleteSearch.getText().toString().trim(), geocoder);
						if (arrayList != null && arrayList.size() > 0) {
							winkLat = arrayList.get(0);
							winkLong = arrayList.get(1);
							mMap.addMarker(new MarkerOptions().position(new LatLng(winkLat,winkLong)).title(autoCompleteSearch.getText().toString().trim()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_grey)));

							CameraPosition currentPosition = new CameraPosition.Builder()
							.target(new LatLng(winkLat, winkLong))
							.zoom(15.5f)
							.tilt(50)
							.build();
							mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPosition));
							// Closes the suggestion list once the place is on the map.
							autoCompleteSearch.dismissDropDown();
						}
						else {
							if (WebService.isNetworkAvailable(WinksActivity.this)) {
								new FetchAddressTask(WinksActivity.this, autoCompleteSearch.getText().toString().trim()).execute();
							}
							else {
								Util.errorDialog(WinksActivity.this, getString(R.string.error_internet));
							}
						}
					}
				} catch (Exception e) {
				}
				handled = true;
			}
			// true for the handled actions; other actions fall through to the default handling.
			return handled;
		}
	}
	/******************** Get Wink Details from Wink Id Async *************************/

	private class CallReceiveData extends AsyncTask<Void, Void, Void> {

		private Context context;
		private WSMywinksDetail wsMywinksDetail;

		public CallReceiveData(Context context) {
			this.context = context;
			wsMywinksDetail = new WSMywinksDetail(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (context != null) {
				progressDialog = ProgressDialog.show(context, "",
						context.getString(R.string.please_wait), true, false);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			wsMywinksDetail.executeService(winkId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (wsMywinksDetail.getErrorCode().trim().equals("200")) {
				if (wsMywinksDetail.getAddress() != null && wsMywinksDetail.getAddress().length() > 0) {
					// Cleared before setText, so filling the field does not start a search.
					isOnTap = false;
					autoCompleteSearch.setText(wsMywinksDetail.getAddress());
					autoCompleteSearch.dismissDropDown();
				}
				if (wsMywinksDetail.getDescription() != null && wsMywinksDetail.getDescription().length() > 0) {
					edtxtWinkDesc.setText(wsMywinksDetail.getDescription());
				}
				if (wsMywinksDetail.getPlaceDateTime() != null	&& wsMywinksDetail.getPlaceDateTime().length() > 0) {
					txtDateTime.setText(wsMywinksDetail.getPlaceDateTime());
				}

				if (!wsMywinksDetail.getImage().equalsIgnoreCase(null)&& !wsMywinksDetail.getImage().equalsIgnoreCase("null")&& wsMywinksDetail.getImage().trim().length() > 0) {
					chkSelImage.setChecked(true);
					// Only the server path is kept; strExtension stays empty, so saving again does
					// not re-upload unless a new photo is chosen.
					strWinkImage = wsMywinksDetail.getImagePath();
				}
				if (wsMywinksDetail.getLatitude() != null && wsMywinksDetail.getLongitude() != null) {
					winkLat = Double.parseDouble(wsMywinksDetail.getLatitude());
					winkLong = Double.parseDouble(wsMywinksDetail.getLongitude());
					// The coordinates are stored even without a map; only the marker and camera
					// need it.
					if(isGooglePlayService){
						mMap.addMarker(new MarkerOptions().position(new LatLng(winkLat, winkLong)).title(autoCompleteSearch.getText().toString().trim()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_grey)));
						CameraPosition currentPosition = new CameraPosition.Builder().target(new LatLng(winkLat, winkLong)).zoom(15.5f).tilt(50).build();
						mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPosition));
					}
				}
			}

		}

	}

	// Async task for geocoding an address via the Google geocoding service.
	private class FetchAddressTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		private String addressUrl = "";
		private BufferedReader in;
		private double latitude = 0.0;
		private double longitude = 0.0;

		public FetchAddressTask(Context context, String address) {
			this.context = context;
			// initilize the url
			addressUrl = getString(R.string.geo_api_url) + "geocode/json?address=" + URLEncoder.encode(address) + "&sensor=true";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// display progress dialog
			if (context != null) {
				// Show progress dialog
				mProgressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait), true, true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet getRequest = new HttpGet();
				getRequest.setURI(new URI(addressUrl));
				HttpResponse response = httpClient.execute(getRequest);
				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				// The whole response body is read into one string before parsing.
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();
				String page = sb.toString();
				JSONObject jsonObject = new JSONObject(page);
				if (jsonObject.has("results")) {
					JSONArray jsonArray = (JSONArray) jsonObject.get("results");
					if (jsonArray.length() > 0) {
						JSONObject firstResult = (JSONObject) jsonArray.get(0);
						if (firstResult.has("geometry")) {
							JSONObject geometry = (JSONObject) firstResult.get("geometry");
							if (geometry.has("location")) {
								JSONObject location = (JSONObject) geometry.get("location");
								// Any failure, including a missing key or a value that is not a
								// Double, is caught here and leaves both values at 0.0, which
								// onPostExecute reports as not found.
								latitude = (Double) location.get("lat");
								longitude = (Double) location.get("lng");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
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
			// Dismiss the progress dialog if it is shown
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// 0.0 in both values means no place was found, and an error is shown.
			if (latitude != 0.0 && longitude != 0.0) {
				winkLat = latitude;
				winkLong = longitude;
				mMap.addMarker(new MarkerOptions().position(new LatLng(winkLat, winkLong)).title(autoCompleteSearch.getText().toString().trim()).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_grey)));
				// Calling the one CameraPosition object and add target, zoom, tilt so on and so forth.
				CameraPosition currentPosition = new CameraPosition.Builder().target(new LatLng(winkLat, winkLong)).zoom(15.5f).tilt(50).build();
				// Move map camera
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPosition));
				if (isPostOnGeocode) {
					// Sends the post that chechValidation deferred, now with coordinates.
					new CallWSPostWink(context).execute();
				}
			}
			else {
				Util.errorDialog(WinksActivity.this, getString(R.string.google_service_not_avilable));
			}
			// Cleared in every case, so a failed lookup never posts later.
			isPostOnGeocode = false;
		}
	}
	
	// Async task for reverse geocoding a location via the Google geocoding service.
	private class FetchLocationTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		private String addressUrl = "";
		private BufferedReader in;
		private String address;

		public FetchLocationTask(Context context, double lat, double longi) {
			this.context = context;
			// initilize the url
			addressUrl = getString(R.string.geo_api_url) + "geocode/json?latlng=" + lat + "," + longi + "&sensor=true";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// display progress dialog
			if (context != null) {
				// Show progress dialog
				mProgressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait), true, true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet getRequest = new HttpGet();
				getRequest.setURI(new URI(addressUrl));
				HttpResponse response = httpClient.execute(getRequest);
				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();
				String page = sb.toString();
				JSONObject jsonObject = new JSONObject(page);
				if (jsonObject.has("results")) {
					JSONArray jsonArray = (JSONArray) jsonObject.get("results");
					if (jsonArray.length() > 0) {
						JSONObject firstResult = (JSONObject) jsonArray.get(0);
						if (firstResult.has("formatted_address")) {
							address = (String) firstResult.get("formatted_address");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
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
			// Dismiss the progress dialog if it is shown
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (address != null && address.length() > 0) {
				// Same order as onMapClick: txtCount first so the fill starts no search, then
				// isOnTap cleared for the next edit.
				txtCount = address.length();
				autoCompleteSearch.setText(address);
				isOnTap = false;
			}
			else {
				Util.errorDialog(WinksActivity.this, getString(R.string.google_service_not_avilable));
			}
		}
	}
	
	/**
	 * Async Task to connect with Chat Server.
	 */
	private class ConnectToChat extends AsyncTask<Void, Void, Boolean> {
		private Context context;
		private ConnectToChat(Context context) {
			this.context = context;
		}
		@Override
		protected Boolean doInBackground(Void... arg0) {
			return Util.chatConnection(context);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}
	
	
}
