/*
 * Routes two push notification actions to screens, choosing by whether a non-empty access token is
 * saved in the app's preferences. "UserSecretWink" opens ViewUserProfileActivity with the sender's
 * user_id and user_name. "NewFriendRequest" opens ContactsActivity. Without a token, both go to
 * LoginActivity with push_notification set to 1 or 2, and the first also carries the user extras.
 * Any other action is ignored.
 */
package com.vellerix.geowinks.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.vellerix.geowinks.ContactsActivity;
import com.vellerix.geowinks.LoginActivity;
import com.vellerix.geowinks.R;
import com.vellerix.geowinks.ViewUserProfileActivity;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		String accessTocken = preferences.getString(context.getString(R.string.key_access_token), "");
		if(intent.getAction().equals("UserSecretWink")) {
			if(accessTocken != null && accessTocken.length() > 0) {
				Intent notificationIntent = new Intent(context, ViewUserProfileActivity.class);
		    	notificationIntent.putExtra("user_id", intent.getStringExtra("user_id"));
		    	notificationIntent.putExtra("user_name", intent.getStringExtra("user_name"));
		    	// FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is not an
		    	// activity.
		    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	context.startActivity(notificationIntent);
			}else {
				Intent notificationIntent = new Intent(context, LoginActivity.class);
				// The value 1 marks the wink case for LoginActivity; the friend-request case below
				// uses 2.
				notificationIntent.putExtra("push_notification", 1);
				notificationIntent.putExtra("user_id", intent.getStringExtra("user_id"));
				notificationIntent.putExtra("user_name", intent.getStringExtra("user_name"));
		    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	context.startActivity(notificationIntent);
			}
		}else if(intent.getAction().equals("NewFriendRequest")) {
			if(accessTocken != null && accessTocken.length() > 0) {
				Intent notificationIntent = new Intent(context, ContactsActivity.class);
		    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	context.startActivity(notificationIntent);
			}else {
				Intent notificationIntent = new Intent(context, LoginActivity.class);
				notificationIntent.putExtra("push_notification", 2);
		    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	context.startActivity(notificationIntent);
			}
		}
	}
}
