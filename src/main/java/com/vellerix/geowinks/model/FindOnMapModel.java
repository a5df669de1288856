/*
 * Holds one map result as Strings passed through unchanged by its setters and getters.
 * listIdentifier tells the kind of entry apart, but this class never checks it, so any field may
 * be set for any kind. Because it is Serializable, every field must stay serializable, and Strings
 * are.
 */
package com.vellerix.geowinks.model;

import java.io.Serializable;

/**
 * A user, a wink or one of my winks found on the map; listIdentifier tells which. Serializable because
 * the list travels in an intent.
 */
public class FindOnMapModel implements Serializable {

	/**
	 * Kept fixed; changing it makes Java serialization reject data written with the old value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This class gives it no set of allowed values, so callers must compare it against the strings
	 * they also use to set it.
	 */
	private String listIdentifier;
	private String strUserId;
	private String strUserName;
	private String strProfilePic;
	private String strGender;
	/**
	 * These three start as the empty string, not null, so they can be read without a null check
	 * unless a setter stores null. The other Strings default to null.
	 */
	private String strStatus = "";
	/**
	 * Coordinates stay as text; a caller that needs numbers must parse them and handle text that
	 * does not parse.
	 */
	private String strLatitude;
	private String strLongitude;
	private String strDateTime;
	private String strWinkId;
	private String strWinkPlace;
	private String strPlacdate = "";
	private String strDescription = "";

	public String getListIdentifier() {
		return listIdentifier;
	}

	public void setListIdentifier(String listIdentifier) {
		this.listIdentifier = listIdentifier;
	}

	public String getStrUserId() {
		return strUserId;
	}

	public void setStrUserId(String strUserId) {
		this.strUserId = strUserId;
	}

	public String getStrUserName() {
		return strUserName;
	}

	public void setStrUserName(String strUserName) {
		this.strUserName = strUserName;
	}

	public String getStrProfilePic() {
		return strProfilePic;
	}

	public void setStrProfilePic(String strProfilePic) {
		this.strProfilePic = strProfilePic;
	}

	public String getStrGender() {
		return strGender;
	}

	public void setStrGender(String strGender) {
		this.strGender = strGender;
	}

	public String getStrStatus() {
		return strStatus;
	}

	public void setStrStatus(String strStatus) {
		this.strStatus = strStatus;
	}

	public String getStrLatitude() {
		return strLatitude;
	}

	public void setStrLatitude(String strLatitude) {
		this.strLatitude = strLatitude;
	}

	public String getStrLongitude() {
		return strLongitude;
	}

	public void setStrLongitude(String strLongitude) {
		this.strLongitude = strLongitude;
	}

	public void setStrDateTime(String strDateTime) {
		this.strDateTime = strDateTime;
	}

	public String getStrWinkId() {
		return strWinkId;
	}

	public void setStrWinkId(String strWinkId) {
		this.strWinkId = strWinkId;
	}

	public void setStrWinkPlace(String strWinkPlace) {
		this.strWinkPlace = strWinkPlace;
	}

	public String getStrPlacdate() {
		return strPlacdate;
	}

	public void setStrPlacdate(String strPlacdate) {
		this.strPlacdate = strPlacdate;
	}

	public String getStrDescription() {
		return strDescription;
	}

	public void setStrDescription(String strDescription) {
		this.strDescription = strDescription;
	}
}
