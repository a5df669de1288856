/*
 * Holds one row of chat data as plain fields, each with a getter and setter that store and return
 * the value unchanged, with no checks. Some fields apply only to message rows and others only to
 * recent-partner rows, and nothing here ties a field to either kind. Unset String fields stay
 * null, and unset int and long fields stay 0.
 */
package com.vellerix.geowinks.model;

/**
 * One chat message, or one recent chat partner with an unread count, as stored in the chat tables.
 */
public class ChatModel {

	private int id;
	private String msg;
	/**
	 * A long with no unit fixed by this class, so callers must agree on the unit they store.
	 */
	private long chatTime;
	/**
	 * isSender, isread and isRecent are ints rather than booleans, and this class does not
	 * restrict their values.
	 */
	private int isSender;
	private int isread;
	private String senderId;
	private String receiverId;
	private String userName;
	private String jabberId;
	private String userId;
	private int isRecent;
	/**
	 * Kept separately from senderId and receiverId, so a row records which logged-in user it
	 * belongs to.
	 */
	private String loginUserId;
	/**
	 * Stays 0 until set.
	 */
	private int unReadMsgCunt;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getChatTime() {
		return chatTime;
	}

	public void setChatTime(long chatTime) {
		this.chatTime = chatTime;
	}

	public int getIsSender() {
		return isSender;
	}

	public void setIsSender(int isSender) {
		this.isSender = isSender;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getJabberId() {
		return jabberId;
	}

	public void setJabberId(String jabberId) {
		this.jabberId = jabberId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getIsRecent() {
		return isRecent;
	}

	public void setIsRecent(int isRecent) {
		this.isRecent = isRecent;
	}

	public String getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public int getUnReadMsgCunt() {
		return unReadMsgCunt;
	}

	public void setUnReadMsgCunt(int unReadMsgCunt) {
		this.unReadMsgCunt = unReadMsgCunt;
	}
}
