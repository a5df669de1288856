/*
 * Holds a posted wink's id, description and image URL as Strings, each returned as set. It has the
 * same fields as MyWinksDraftModel but is a separate type, so the two kinds cannot be mixed in a
 * typed list.
 */
package com.vellerix.geowinks.model;

/**
 * One of the user's posted winks.
 */
public class MyWinksPostModel {

	private String myWinkid;
	private String myWinkDesc;
	private String myWinkStatus;
	private String myWinkimgUrl;

	public String getMyWinkid() {
		return myWinkid;
	}

	public void setMyWinkid(String myWinkid) {
		this.myWinkid = myWinkid;
	}

	public String getMyWinkDesc() {
		return myWinkDesc;
	}

	public void setMyWinkDesc(String myWinkDesc) {
		this.myWinkDesc = myWinkDesc;
	}

	public void setMyWinkStatus(String myWinkStatus) {
		this.myWinkStatus = myWinkStatus;
	}

	public String getMyWinkimgUrl() {
		return myWinkimgUrl;
	}

	public void setMyWinkimgUrl(String myWinkimgUrl) {
		this.myWinkimgUrl = myWinkimgUrl;
	}
}
