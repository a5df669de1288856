package com.vellerix.geowinks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Explains how the app works. Opened from login or the menu it just closes; right after sign up
 * ("isFromSignUp" true) its button leads on to the map screen.
 */
public class HelpActivity extends Activity {

	private boolean isFromSignUp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);

		isFromSignUp = getIntent().getBooleanExtra("isFromSignUp", false);
		if (isFromSignUp) {
			((Button) findViewById(R.id.help_activity_btn_done))
					.setText(getString(R.string.help_activity_btn_start));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_activity_btn_done:
			// Sign up cleared the task, so the map screen must be started before this one goes.
			if (isFromSignUp) {
				startActivity(new Intent(this, FindOnMapActivity.class));
			}
			finish();
			break;
		default:
			break;
		}
	}
}
