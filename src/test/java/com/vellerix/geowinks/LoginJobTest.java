package com.vellerix.geowinks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vellerix.geowinks.webservice.WSSignUp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	@Test
	public void logInOpensTheMap() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String name = Jobs.unique("ann");
		WSSignUp signUp = new WSSignUp(app);
		signUp.executeService(name, name + "@example.com", "secret", "F", "M", "P", "N", "", "hi");
		assertEquals("200", signUp.getErrorCode());
		app.getSharedPreferences(app.getString(R.string.app_name), 0).edit().clear().commit();

		LoginActivity login = Jobs.open(LoginActivity.class, new Intent());
		Jobs.type(login, R.id.login_activity_edt_username, name);
		Jobs.type(login, R.id.login_activity_edt_password, "secret");
		Jobs.tap(login, R.id.login_activity_btn_login);
		Activity map = Jobs.next(login);
		assertEquals(FindOnMapActivity.class, map.getClass());
	}
}
