/*
 * Holds a user's profile as separate fields, most of them Strings returned exactly as set and null
 * until then. The class only stores values and checks none of them, so any format rules belong to
 * whoever fills it. The same type can serve the logged-in user or another user, and callers tell
 * the two apart by which fields they fill.
 */
package com.vellerix.geowinks.model;

/**
 * Profile of the logged-in user or of another user, as the web service returns it.
 */
public class MyProfileModel {

	private String userId;
	private String userName;
	private String password;
	private String emailId;
	private String gender;
	private String seeking;
	private String jabberId;
	private String status;
	/**
	 * status and contactStatus are independent fields; setting one leaves the other unchanged.
	 */
	private String contactStatus;
	private String profilePic;
	private String description;
	/**
	 * Each status and path pair is held independently, and nothing here keeps a path in step with
	 * its status.
	 */
	private String fbStatus;
	private String fbPath;
	private String twitterStatus;
	private String twitterPath;
	/**
	 * An int that defaults to 0 until set, unlike the String fields, which default to null.
	 */
	private int unReadMsgCunt;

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

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getSeeking() {
		return seeking;
	}

	public void setSeeking(String seeking) {
		this.seeking = seeking;
	}

	public String getJabberId() {
		return jabberId;
	}

	public void setJabberId(String jabberId) {
		this.jabberId = jabberId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getContactStatus() {
		return contactStatus;
	}

	public void setContactStatus(String contactStatus) {
		this.contactStatus = contactStatus;
	}

	public String getProfilePic() {
		return profilePic;
	}

	public void setProfilePic(String profilePic) {
		this.profilePic = profilePic;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFbStatus() {
		return fbStatus;
	}

	public void setFbStatus(String fbStatus) {
		this.fbStatus = fbStatus;
	}

	public String getFbPath() {
		return fbPath;
	}

	public void setFbPath(String fbPath) {
		this.fbPath = fbPath;
	}

	public String getTwitterStatus() {
		return twitterStatus;
	}

	public void setTwitterStatus(String twitterStatus) {
		this.twitterStatus = twitterStatus;
	}

	public String getTwitterPath() {
		return twitterPath;
	}

	public void setTwitterPath(String twitterPath) {
		this.twitterPath = twitterPath;
	}

	public int getUnReadMsgCunt() {
		return unReadMsgCunt;
	}

	public void setUnReadMsgCunt(int unReadMsgCunt) {
		this.unReadMsgCunt = unReadMsgCunt;
	}
}
