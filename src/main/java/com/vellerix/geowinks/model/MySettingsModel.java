/*
 * Holds the user's on/off settings as Strings stored and returned unchanged. No field is parsed or
 * checked here, so an unset field reads as null.
 */
package com.vellerix.geowinks.model;

/**
 * Notification and sharing settings of the user; each value is "1" for on.
 */
public class MySettingsModel {

	/**
	 * Because these are Strings, "1".equals(value) is a test that also treats a null field as off.
	 */
	private String winkSimilar;
	private String winkAroundMe;
	private String userCheckMe;
	private String userAroundMe;
	private String newMessage;
	private String newFriendRequest;
	/**
	 * This class keeps its own copy, separate from the field of the same name in MyProfileModel.
	 */
	private String fbStatus;
	private String twitterStatus;

	public String getWinkSimilar() {
		return winkSimilar;
	}

	public void setWinkSimilar(String winkSimilar) {
		this.winkSimilar = winkSimilar;
	}

	public String getWinkAroundMe() {
		return winkAroundMe;
	}

	public void setWinkAroundMe(String winkAroundMe) {
		this.winkAroundMe = winkAroundMe;
	}

	public String getUserCheckMe() {
		return userCheckMe;
	}

	public void setUserCheckMe(String userCheckMe) {
		this.userCheckMe = userCheckMe;
	}

	public String getUserAroundMe() {
		return userAroundMe;
	}

	public void setUserAroundMe(String userAroundMe) {
		this.userAroundMe = userAroundMe;
	}

	public void setNewMessage(String newMessage) {
		this.newMessage = newMessage;
	}

	public String getNewFriendRequest() {
		return newFriendRequest;
	}

	public void setNewFriendRequest(String newFriendRequest) {
		this.newFriendRequest = newFriendRequest;
	}

	public String getFbStatus() {
		return fbStatus;
	}

	public void setFbStatus(String fbStatus) {
		this.fbStatus = fbStatus;
	}

	public String getTwitterStatus() {
		return twitterStatus;
	}

	public void setTwitterStatus(String twitterStatus) {
		this.twitterStatus = twitterStatus;
	}
}
