// Stand-in for the Google Maps v2 API: a marker on the stand-in map, shown there as a small
// clickable image (its content description is the title, its tag the marker).
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class Marker {

	/**
	 * What a marker asks of the map that shows it.
	 */
	public interface Host {
		void onMarkerClick(Marker marker);

		void showInfoWindow(Marker marker);

		void hideInfoWindow(Marker marker);

		boolean isInfoWindowShown(Marker marker);
	}

	private final String id;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final Host host;

	/**
	 * Adds the marker's image to the map's view.
	 */
	public Marker(String id, MarkerOptions options, ViewGroup mapView, Host host) {
		this.id = id;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.host = host;

		ImageView image = new ImageView(mapView.getContext());
		image.setImageResource(options.icon != null ? options.icon.resourceId
				: android.R.drawable.ic_dialog_map);
		image.setContentDescription(title);
		image.setTag(this);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Marker.this.host.onMarkerClick(Marker.this);
			}
		});
		mapView.addView(image, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		host.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return host.isInfoWindowShown(this);
	}
}
