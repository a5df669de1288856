/*
 * Wraps Facebook login and wall posting for one context. shareOnFacebook checks the login, then
 * FacebookSharingTask opens a wait dialog and sends a "me/feed" POST through the async runner.
 * WallPostRequestListener receives the reply and closes the dialog. Failures show a toast through
 * notPosted. Success sends a message to handler, which shows a confirmation dialog and reports a
 * Tapjoy action. An expired session, error code 190, triggers a logout. The progress dialog field
 * is shared by the task and the listener. handler is created while Shared is constructed, so
 * construction must happen on a thread with a looper.
 */
package com.vellerix.geowinks.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.FBLogin;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.vellerix.geowinks.R;
import com.vellerix.geowinks.util.Util;
import com.tapjoy.TapjoyConnect;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class Shared{

	private final String TAG = getClass().getSimpleName();
	/**
	 * Assigned only in shareOnFacebook, so WallPostDialogListener depends on shareOnFacebook
	 * having run first.
	 */
	private AsyncFacebookRunner facebookAsyncRunner;
	private Context contextBase;
	private FBLogin facebookLogin;
	/**
	 * Opened by FacebookSharingTask and dismissed by WallPostRequestListener, from onComplete or
	 * from notPosted.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * constructor
	 * @param context
	 */
	public Shared(Context context){
		contextBase = context;
		facebookLogin = new FBLogin(contextBase);
	}
	/**
	 * login facebook
	 */
	public void checkLogin(){
		// Starts a login only when FBLogin reports no existing session.
		if(!facebookLogin.chekAlreadyLogin()){
			facebookLogin.login();
		}
	}

	/**
	 * facebook wall post asynchronously
	 * @param msg
	 * @param link
	 */
	public void shareOnFacebook(String msg, String link) {
		facebookAsyncRunner = facebookLogin.getAsyncRunner();
		if (facebookLogin.chekAlreadyLogin()) {
			new FacebookSharingTask(msg, link).execute();
		} else {
			// When not logged in, no request is sent and the user is told to log in from settings.
			Util.errorSocialDialog(contextBase, contextBase.getString(R.string.login_from_settings_message));
		}
	}

	public class FacebookSharingTask extends AsyncTask<Void, Void, Boolean> {

		private String msg, link;
		private boolean flag;

		/**
		 * constructor for facebook sharing
		 * 
		 * @param msg
		 * @param link
		 */
		FacebookSharingTask(String msg, String link) {
			this.msg = msg;
			this.link = link;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (contextBase != null) {
				mProgressDialog = ProgressDialog.show(contextBase, "",
						contextBase.getString(R.string.please_wait),
						true, true);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// posting message and link
			Bundle parameters = new Bundle();
			// msg and link must be non-null, since both are trimmed before sending.
			parameters.putString("message", msg.trim());
			parameters.putString("link", link.trim());
			// The runner sends the request and reports back through WallPostRequestListener; the
			// wait dialog stays open until that listener closes it.
			facebookAsyncRunner.request("me/feed", parameters, "POST",
					new WallPostRequestListener(), null);
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}
	/**
	 * facebook dialog to post on wall 
	 */
	public class WallPostDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			String postId = values.getString("post_id");
			Log.d(TAG, "Getting post Id");
			// Only a completed dialog that produced a post id is followed by a request; the other
			// callbacks do nothing.
			if (postId != null) {
				facebookAsyncRunner.request(values, new WallPostRequestListener());
			}
		}

		@Override
		public void onFacebookError(FacebookError error) {
		}

		@Override
		public void onError(DialogError e) {
		}

		@Override
		public void onCancel() {
		}
	}
	
	public class WallPostRequestListener implements AsyncFacebookRunner.RequestListener {
		@Override
		public void onIOException(IOException e, Object state) {
			// I/O, missing-file, bad-URL and Facebook errors all end the same way, in notPosted.
			notPosted();
		}
		@Override
		public void onFileNotFoundException(FileNotFoundException e,Object state) {
			notPosted();
		}
		@Override
		public void onMalformedURLException(MalformedURLException e,Object state) {
			notPosted();
		}
		@Override
		public void onFacebookError(FacebookError e, Object state) {
			notPosted();
		}

		/**
		 * Closes the wait dialog and says the post failed, on the thread that built Shared.
		 */
		private void notPosted() {
			handler.post(new Runnable() {
				public void run() {
					if (mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					Toast.makeText(contextBase, contextBase.getString(R.string.facebook_not_posted), Toast.LENGTH_SHORT).show();
				}
			});
		}


		@Override
		public void onComplete(String response, Object state) {
			// Runs on the request thread, whose looper never runs, so the messages go through
			// handler.
			Looper.prepare(); 
			if(mProgressDialog!=null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("error")) {
					// Error code 190 means the access token is no longer valid. The session is
					// logged out so the next share asks for login again. Other error codes say the
					// post failed.
					if (jsonObject.getJSONObject("error").getInt("code") == 190) {
						handler.post(new Runnable() {
							public void run() {
								Util.errorDialog(contextBase, contextBase.getString(R.string.facebook_session_expired_try_again));
							}
						});
						facebookLogin.getAsyncRunner().logout(contextBase, new LogoutRequestListener());
					} else
						notPosted();
				} else {
					// a successful post carries an id
					new JSONObject(response).getString("id");

					// Reached only when the response parsed and had an id; a missing id throws
					// JSONException, which goes to notPosted instead.
					handler.sendEmptyMessage(0);
				}
			} catch (JSONException j) {
				notPosted();
			}
		}
	}
	/**
	 * The field initialiser binds this handler to the looper of the thread that constructs Shared.
	 * Every message, whatever its content, is treated as a successful post.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Util.errorDialog(contextBase, contextBase.getString(R.string.facebook_post_successfully));
			TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_ACTION_ID");

		}
	};
	private class LogoutRequestListener extends BaseRequestListener {
		@Override
		public void onComplete(String response, final Object state) {
			// Tells SessionEvents that logout finished once the runner completes the logout
			// started for error code 190.
			SessionEvents.onLogoutFinish();
		}
	}
}
