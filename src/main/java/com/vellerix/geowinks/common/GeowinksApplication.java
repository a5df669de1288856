/*
 * Sets up app-wide services when the process starts: the image loader, push registration, the
 * local database, location updates, saved preferences and two tracking libraries. It also holds
 * state that screens share through the application object: the XMPP connection and its packet
 * listener, the database helper and the latest coordinates. As the location listener, each new fix
 * updates the stored coordinates. If a user name is saved and the network is up, the fix also
 * starts a LocationUpdateTask that sends the location through WSLocationUpdate. At logout,
 * removeListener detaches the packet listener, disconnects, and stops location updates.
 */
package com.vellerix.geowinks.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.mobileapptracker.MobileAppTracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.vellerix.geowinks.R;
import com.vellerix.geowinks.database.DBHelper;
import com.vellerix.geowinks.util.Constants;
import com.vellerix.geowinks.webservice.WSLocationUpdate;
import com.vellerix.geowinks.webservice.WebService;
import com.tapjoy.TapjoyConnect;

import java.io.IOException;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;

public class GeowinksApplication extends Application implements
		LocationListener {
	/**
	 * Built on first call to getImageOptions and reused for every later caller.
	 */
	private DisplayImageOptions imageOptions;
	private Context context;
	/**
	 * Reassigned on each getSharedPrefrence call; getUserName reads this field, so
	 * getSharedPrefrence must run before it.
	 */
	private SharedPreferences preferences;
	private XMPPConnection connection;
	private PacketListener listener;
	private DBHelper dbHelper;
	/**
	 * Holds only the last known fix read at startup; later fixes update currentLat and currentLong
	 * directly.
	 */
	private Location currLocation;
	private LocationManager manager;
	private LocationUpdateTask locationUpdateTask;
	private MobileAppTracker mobileAppTracker;

	/**
	 * Stays 0.0 until a last known fix or a location update arrives, so 0.0 can also mean no fix
	 * yet.
	 */
	private double currentLat = 0.0;
	private double currentLong = 0.0;

	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();

		// Must run before any ImageLoader.displayImage call, such as the one in MenuFragment.
		initImageLoader(getApplicationContext());

		// Registration is requested only when GCMRegistrar reports no existing registration, so
		// restarts do not re-register.
		if (!GCMRegistrar.isRegistered(this)) {
			GCMRegistrar.register(this, Constants.GCM_PROJECT_ID);
		}

		dbHelper = new DBHelper(context);

		// A failure while creating the database is only printed, and openDataBase still runs next.
		try {
			dbHelper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		dbHelper.openDataBase();
		// onLocationChanged reloads preferences itself, so an early fix does not depend on the
		// preferences call that follows.
		getCurrentLocation(context);
		getSharedPrefrence();

		mobileAppTracker = new MobileAppTracker(this,
				Constants.MOBILE_TRACKER_ADVERTISER_ID,
				Constants.MOBILE_TRACKER_KEY);

		mobileAppTracker.setAllowDuplicates(true);
		mobileAppTracker.setDebugMode(true);
		mobileAppTracker.setSiteId(Constants.MOBILE_TRACKER_SITE_ID);

		TapjoyConnect.requestTapjoyConnect(getApplicationContext(),
				Constants.TapJoyAppId, Constants.TapJoyAppSecretKey);

	}

	/**
	 * Tasks that need to be done when terminating the application such as
	 * closing database connections
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Checked because setDbHelper can replace the helper, including with null.
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * Static so any context can initialise the shared ImageLoader singleton. The memory cache is
	 * an eighth of the per-app memory class, in bytes. For example, a 64 MB class gives 64 / 8 =
	 * 8, and 8 * 1024 * 1024 = 8388608. Integer division rounds down, so a 20 MB class gives 2 MB.
	 * Very old systems get a fixed 2 MB.
	 */
	public static void initImageLoader(Context context) {

		int memoryCacheSize;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
			memoryCacheSize = (((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass() / 8) * 1024 * 1024;
		else
			memoryCacheSize = 2 * 1024 * 1024;

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(memoryCacheSize)
				.memoryCache(new FIFOLimitedMemoryCache(memoryCacheSize - 1000000))
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
				.build();
		ImageLoader.getInstance().init(config);
	}

	public DisplayImageOptions getImageOptions() {
		if (imageOptions == null) {
			imageOptions = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.noimage)
					.showImageForEmptyUri(R.drawable.ic_empty)
					.cacheInMemory().cacheOnDisc()
					.displayer(new RoundedBitmapDisplayer(5)).build();
		}
		return imageOptions;
	}

	/**
	 * Fetches the preferences file named after the app on every call, stores it in the field and
	 * returns it.
	 */
	public SharedPreferences getSharedPrefrence() {
		preferences = getSharedPreferences(getString(R.string.app_name),
				Context.MODE_PRIVATE);
		return preferences;
	}

	/**
	 * Returns an empty string when no name is saved; onLocationChanged treats an empty name as no
	 * signed-in user.
	 */
	public String getUserName() {
		String userName = preferences.getString(
				getString(R.string.key_user_name), "");
		return userName;
	}

	public void setListener(PacketListener listener) {
		this.listener = listener;
	}

	/**
	 * The connection is detached only when both the connection and the listener are set, but
	 * location updates are always removed.
	 */
	public void removeListener() {
		if (connection != null && listener != null) {
			connection.removePacketListener(listener);
			connection.disconnect();
		}
		manager.removeUpdates(this);
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public void setConnection(XMPPConnection connection) {
		this.connection = connection;
	}

	public DBHelper getDbHelper() {
		return dbHelper;
	}

	public void setDbHelper(DBHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	public int getTotalUnreadMsgCount() {
		return dbHelper.totalunreadMsgCount();
	}

	public double getCurrentLat() {
		return currentLat;
	}

	public double getCurrentLong() {
		return currentLong;
	}

	public void setCurrentLat(double currentLat) {
		this.currentLat = currentLat;
	}

	public void setCurrentLong(double currentLong) {
		this.currentLong = currentLong;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			currentLat = location.getLatitude();
			currentLong = location.getLongitude();

			getSharedPrefrence();
			if (getUserName().length() > 0
					&& WebService.isNetworkAvailable(this)) {
				new LocationUpdateTask(this).execute();
			}
		}

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * GPS is used when enabled. The network provider is tried when GPS is off, or on but with no
	 * last known fix. Updates arrive at most every 1800000 ms (30 minutes) and after 1000 m of
	 * movement.
	 */
	public void getCurrentLocation(Context mContext) {
		manager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		// getting GPS status
		boolean isGPSEnabled = manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (isGPSEnabled) {
			currLocation = manager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			// Register the listener with the Location Manager to receive
			// location updates
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					1800000L, 1000, this);

			// Network updates are requested only when GPS is on but has no last fix, so in that
			// case both providers can call onLocationChanged.
			if (currLocation == null) {
				// Fall back to the Network Provider

				if (manager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					currLocation = manager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					manager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 1800000L,
							1000, this);
				}
			}
		} else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			currLocation = manager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					1800000L, 1000, this);
		}

		// With no last known fix from any provider, the coordinates keep their previous values.
		if (currLocation != null) {
			currentLat = currLocation.getLatitude();
			currentLong = currLocation.getLongitude();
		}
	}

	/**
	 * Returns a fresh task on every call, because an AsyncTask instance can execute only once.
	 */
	public LocationUpdateTask getLocationUpdateTask() {
		locationUpdateTask = new LocationUpdateTask(this);
		return locationUpdateTask;
	}

	public MobileAppTracker getMobileAppTracker() {
		return mobileAppTracker;
	}

	/**
	 * Inner class that calls WSLocationUpdate.executeService on a background thread; it does
	 * nothing on the UI thread afterwards.
	 */
	public class LocationUpdateTask extends AsyncTask<Void, Void, Void> {

		private WSLocationUpdate wsLocationUpdate;

		public LocationUpdateTask(Context context) {
			Log.e("called", "called location");
			wsLocationUpdate = new WSLocationUpdate(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e("called", "called location");
		}

		@Override
		protected Void doInBackground(Void... params) {
			wsLocationUpdate.executeService();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

}
