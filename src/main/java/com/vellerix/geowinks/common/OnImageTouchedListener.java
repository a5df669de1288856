/*
 * Single no-argument callback, onImageTouched, for implementers to react to events.
 */
package com.vellerix.geowinks.common;

public interface OnImageTouchedListener {

	public void onImageTouched();
}
