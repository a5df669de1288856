/*
 * Holds one notification row as Strings plus one boolean, each stored and returned unchanged. The
 * same type serves wink rows and user rows, and no field is checked, so the kind of a row depends
 * only on which fields a caller fills.
 */
package com.vellerix.geowinks.model;

/**
 * One notification row: a wink (with winkId) or a user. islast marks the last row of its section.
 */
public class NotificationModel {

	/**
	 * Stays null unless set, so a user row that was never given a wink id reads null here.
	 */
	private String winkId;
	private String userId;
	private String userName;
	private String placeDate;
	private String imagePath;
	private String desciption;
	private String gender;
	private String status;
	/**
	 * Defaults to false, so a row counts as last in its section only if setislast(true) was called
	 * on it.
	 */
	private boolean islast;

	public String getWinkId() {
		return winkId;
	}

	public void setWinkId(String winkId) {
		this.winkId = winkId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPlaceDate() {
		return placeDate;
	}

	public void setPlaceDate(String placeDate) {
		this.placeDate = placeDate;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getDesciption() {
		return desciption;
	}

	public void setDesciption(String desciption) {
		this.desciption = desciption;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean getislast() {
		return islast;
	}

	public void setislast(boolean islast) {
		this.islast = islast;
	}
}
