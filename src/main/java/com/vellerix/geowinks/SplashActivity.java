package com.vellerix.geowinks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vellerix.geowinks.common.GeowinksApplication;
import com.vellerix.geowinks.database.DBHelper;
import com.vellerix.geowinks.util.Util;

/************************************************************************************
 *Class Name :-SplashActivity.java				     		
 *Description:-It shows the splash screen for certain interval of time.'
 *
 ************************************************************************************/
public class SplashActivity extends Activity implements Handler.Callback, Runnable {
	private Handler handler;
	private GeowinksApplication geowinksApplication;
	private DBHelper dbHelper;
	private String jabberId;
	private Thread thread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		geowinksApplication = (GeowinksApplication)getApplicationContext();
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Created on the main thread, so handleMessage runs there and can start activities.
		handler = new Handler(this);
		// handleMessage reads the same preferences file.
		SharedPreferences pref = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
		// An empty jabber id means no chat connection is opened.
		jabberId = pref.getString(getString(R.string.key_jabber_id), "");
		geowinksApplication.getMobileAppTracker().trackInstall();
		dbHelper = geowinksApplication.getDbHelper();		
		// 90 days in milliseconds, computed as long to avoid int overflow
		long timeToHistory =  System.currentTimeMillis() - 90L * 24 * 60 * 60 * 1000; 
		// Runs on the main thread before the delay thread starts.
		dbHelper.deleteThreeMonthsAgoHistory(timeToHistory);
		// Start lengthy operation in a background thread, once: a later resume finds it started
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	  @Override
	  protected void onStart() {
	        super.onStart();
	        geowinksApplication.getMobileAppTracker().trackAction("open");
	       

	    }
	@Override
	public void run() {
		try {
			// Minimum splash time of 1 second. The chat connection below adds its own time before
			// navigation.
			Thread.sleep(1000);
			if(jabberId.length() != 0){
				Util.chatConnection(this);
			}
			// Only message 0 leads to navigation. If the thread is interrupted, no message is sent
			// and the splash stays.
			handler.sendEmptyMessage(0);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/*---------------------------------------------------------------------------------------
	 Function:-  handleMessage(Message msg)
	 Description:- After the splash delay, opens the map screen if the user is logged in, otherwise the login screen.
	 --------------------------------------------------------------------------------------*/
	@Override
	public boolean handleMessage(Message msg) {
		Intent intent = null;
		if (msg.what == 0) {
			SharedPreferences pref = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
			boolean isLogin = pref.getBoolean(getString(R.string.key_is_login), false);
			if (isLogin) {
				intent = new Intent(getApplicationContext(), FindOnMapActivity.class);
			} else {
				intent = new Intent(getApplicationContext(), LoginActivity.class);
			}
			startActivity(intent);
			finish();
		}
		// Returning true marks the message as handled.
		return true;
	}

}
