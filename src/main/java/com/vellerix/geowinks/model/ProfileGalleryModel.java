package com.vellerix.geowinks.model;

/**
 * One image of a user's gallery: its id on the server and its url.
 */
public class ProfileGalleryModel {

	private String id;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
