package com.vellerix.geowinks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.vellerix.geowinks.common.NotificationReceiver;
import com.vellerix.geowinks.util.Constants;

/**
 * Handles GCM registration callbacks and incoming GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {
	
	private static final String TAG = "GCMIntentService";
	private static int notificationId=0;
    
    public GCMIntentService(){			  
    	// The project ID is the GCM sender ID the base service registers with.
    	super(Constants.GCM_PROJECT_ID);			
    }

	/**
	 * On device registered
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.v("Device", "Device registered: regId = " + registrationId);
	}

	/**
	 * On device unregistered
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		// Both branches only log. Nothing is sent to the server here.
		if (!GCMRegistrar.isRegisteredOnServer(context)) {
            Log.i(TAG, "Ignoring unregister callback");
		}
	}
	
	/**
	 * On message received from GCM Server
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			
			// Only the two payload values below produce a notification. Anything else is dropped
			// without a log.
			String payload = intent.getStringExtra("data.payload");
			if("Winked Secretly".equals(payload)){
				String msg = intent.getStringExtra("message");
				String userId = intent.getStringExtra(context.getString(R.string.ws_user_id));
				String userName = intent.getStringExtra(context.getString(R.string.ws_user_name));

				generateWinksNotification(context, msg, payload, userId, userName);
				
			}else if("Contact Request".equals(payload)){
				String userId = intent.getStringExtra(context.getString(R.string.ws_user_id));
				String userName = intent.getStringExtra(context.getString(R.string.ws_user_name));
				String msg = intent.getStringExtra("message");
				generateWinksNotification(context, msg, payload, userId, userName);
			}
		}
	}
	
	/**
	 * On device receives deleted message notification
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	/**
	 * On device receives error
	 */
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	/**
	 * On device receives recoverable error code
	 */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	
	private void generateWinksNotification(Context context, String message, String title, String userId, String userName) {
		long when = System.currentTimeMillis();
        // Get the notifications ICON
        int icon = R.drawable.app_icon;
        
        // Show notification on top.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon,message, when);
        
        // Clicking the notification is delivered to NotificationReceiver
        Intent notificationIntent;
        notificationIntent = new Intent(context,NotificationReceiver.class);
        // The title is the GCM payload. A wink carries the sender's ID and name. A contact request
        // carries no extras. Any other title leaves the intent without an action.
        if(title.equals("Winked Secretly")){
        	notificationIntent.setAction("UserSecretWink");
        	notificationIntent.putExtra("user_id", userId);
        	notificationIntent.putExtra("user_name", userName);	
        }else if(title.equals("Contact Request")){
        	notificationIntent.setAction("NewFriendRequest");
        }
       
      
        // The notification's own ID is the request code, so each notification keeps its own
        // PendingIntent and the user extras it was made with.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,++notificationId,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        // Send notification details to the notification manager
        notification.setLatestEventInfo(context, title,message, pendingIntent);

        // Make this notification automatically dismissed when the user touches it
        notification.flags |= Notification.FLAG_AUTO_CANCEL;	
        // The increment above gives each notification its own ID, so none replaces another. The
        // counter is static, so it goes on when the service is recreated.
        notificationManager.notify(notificationId,notification);
	}
}
