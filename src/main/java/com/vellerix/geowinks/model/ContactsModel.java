package com.vellerix.geowinks.model;

/**
 * One contact row. A non-empty header starts a new group (my contacts, sent request, ...).
 */
public class ContactsModel {

	private String header;
	private String userId;
	private String name;
	private String imageURL;

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
}
