// Stand-in for the old Facebook SDK sample's SessionEvents: lists of sign-in and sign-out
// listeners and the calls that notify them.
package com.facebook.android;

import java.util.ArrayList;
import java.util.List;

public class SessionEvents {

	private static final List<AuthListener> mAuthListeners = new ArrayList<AuthListener>();
	private static final List<LogoutListener> mLogoutListeners = new ArrayList<LogoutListener>();

	public static interface AuthListener {
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	/**
	 * The "App" pair is the sign-out the app starts from its own logout.
	 */
	public static interface LogoutListener {
		public void onLogoutBegin();

		public void onLogoutFinish();

		public void onLogoutBeginApp();

		public void onLogoutFinishApp();
	}

	public static void addAuthListener(AuthListener listener) {
		synchronized (mAuthListeners) {
			mAuthListeners.add(listener);
		}
	}

	public static void removeAuthListener(AuthListener listener) {
		synchronized (mAuthListeners) {
			mAuthListeners.remove(listener);
		}
	}

	public static void addLogoutListener(LogoutListener listener) {
		synchronized (mLogoutListeners) {
			mLogoutListeners.add(listener);
		}
	}

	public static void removeLogoutListener(LogoutListener listener) {
		synchronized (mLogoutListeners) {
			mLogoutListeners.remove(listener);
		}
	}

	// Each notice walks a copy, so a listener may remove itself while it is called.

	public static void onLoginSuccess() {
		for (AuthListener listener : authListeners())
			listener.onAuthSucceed();
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : authListeners())
			listener.onAuthFail(error);
	}

	public static void onLogoutBegin() {
		for (LogoutListener listener : logoutListeners())
			listener.onLogoutBegin();
	}

	public static void onLogoutFinish() {
		for (LogoutListener listener : logoutListeners())
			listener.onLogoutFinish();
	}

	public static void onLogoutBeginApp() {
		for (LogoutListener listener : logoutListeners())
			listener.onLogoutBeginApp();
	}

	public static void onLogoutFinishApp() {
		for (LogoutListener listener : logoutListeners())
			listener.onLogoutFinishApp();
	}

	private static List<AuthListener> authListeners() {
		synchronized (mAuthListeners) {
			return new ArrayList<AuthListener>(mAuthListeners);
		}
	}

	private static List<LogoutListener> logoutListeners() {
		synchronized (mLogoutListeners) {
			return new ArrayList<LogoutListener>(mLogoutListeners);
		}
	}
}
