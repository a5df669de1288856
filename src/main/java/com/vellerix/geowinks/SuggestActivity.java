/*
 * Shows the sharing screen. The Facebook and Twitter buttons open a text dialog only when the
 * matching account is already logged in, and otherwise show a message pointing to settings; the
 * email button starts a message with the suggestion subject. The dialog's option argument, 0 for
 * Facebook and 1 for Twitter, is captured by the Share listener to pick the target. Clicks go to
 * BaseActivity first, and Back shows the quit prompt instead of closing.
 */
package com.vellerix.geowinks;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.android.FBLogin;
import com.vellerix.geowinks.common.Shared;
import com.vellerix.geowinks.twitter.TwitterApp;
import com.vellerix.geowinks.util.Constants;
import com.vellerix.geowinks.util.Util;

/************************************************************************************
 *Class Name :-SuggestActivity.java				     		
 *Description:- This class shows suggest page where user can find multiple options to share with others
 *
 ************************************************************************************/
public class SuggestActivity extends BaseActivity implements View.OnClickListener {

	private FBLogin fbLogin;
	private TwitterApp twitterApp;
	private Context context;
	private Shared shared;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest_activity);
		context = this;
		// The share helpers are created once per activity; login state is checked on each click,
		// not here.
		shared = new Shared(context);
		fbLogin = new FBLogin(this);
		twitterApp = new TwitterApp(this, Constants.TWITTER_KEY,
				Constants.TWITTER_SECRET_KEY);

	}

	@Override
	protected void onResume() {
		super.onResume();
		setTotalMsg();
	}

	/*---------------------------------------------------------------------------------------
	 Function:-  onClick(View v)
	 Description:- This is the onClick event of the views.
	 ---------------------------------------------------------------------------------------*/
	@Override
	public void onClick(View v) {
		// BaseActivity handles its own views first; ids outside this switch do nothing more here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.suggest_acticity_btn_facebook:
			if (fbLogin.chekAlreadyLogin()) {
				openShareContentDialog(this, 0);
			} else {
				Util.errorSocialDialog(this,
						getString(R.string.login_from_settings_message));
			}
			break;
		case R.id.suggest_acticity_btn_twitter:
			if (twitterApp.hasAccessToken()) {
				openShareContentDialog(this, 1);
			} else {
				Util.errorSocialDialog(this,
						getString(R.string.login_from_settings_message));
			}
			break;
		case R.id.suggest_acticity_btn_email:

			Util.sendEmail(context, "", getString(R.string.suggets_mail_subject));

			break;
		}

	}

	/*---------------------------------------------------------------------------------------
	 Function:-  openShareContentDialog(Context activity, int option)
	 Description:- This method will open the dialog box where user can add text for share on social sites
	 ---------------------------------------------------------------------------------------*/
	public void openShareContentDialog(Context activity, final int option) {

		final Dialog dialogView = new Dialog(activity, R.style.ShareDialog);

		// requestFeature has to come before setContentView; Android throws if the feature is
		// requested after content is added.
		dialogView.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.share_dialog);

		dialogView.setCancelable(true);

		Button btnShare = (Button) dialogView
				.findViewById(R.id.share_dialog_btnShare);
		Button btnCancel = (Button) dialogView
				.findViewById(R.id.share_dialog_btnCancel);
		final EditText edDescription = (EditText) dialogView
				.findViewById(R.id.share_dailog_edDesc);

		TextView txtTitle = (TextView) dialogView
				.findViewById(R.id.share_dailog_txtTitle);
		// Any other option leaves the layout's default title.
		if (option == 0) {
			
			txtTitle.setText(getString(R.string.suggest_txt_facebook_title));
		} else if (option == 1) {
			
			txtTitle.setText(getString(R.string.suggest_txt_twitter_title));
		}

		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before posting, so a Twitter failure below is only logged and
				// never shown to the user.
				dialogView.dismiss();
				if (option == 0) {
					
					// Facebook gets the trimmed text plus a fixed link, while Twitter below gets
					// the text untrimmed.
					shared.shareOnFacebook(edDescription.getText().toString().trim(), "http://www.app-home.example");
				} else if (option == 1) {
					try {
						twitterApp.updateStatus(edDescription.getText()
								.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});

		dialogView.show();
	}

	@Override
	public void onBackPressed() {
		// Back never finishes this screen directly; the quit alert decides.
		Util.displayQuitAlert(this);
	}
}
