// Stand-in for the Google Maps v2 API: a map without tiles. It keeps its markers (as views in
// the map's FrameLayout), its camera and one info window, and calls the listeners as a map does.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

public final class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final FrameLayout mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final UiSettings mUiSettings = new UiSettings();
	private int mNextMarkerId = 0;

	/** The camera starts over 0,0 zoomed out, as a new map does. */
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2, 0);
	private boolean mMyLocationEnabled = false;

	private InfoWindowAdapter mInfoWindowAdapter;
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnMapClickListener mOnMapClickListener;

	/** The marker whose info window is shown, and that window. */
	private Marker mInfoWindowMarker;
	private View mInfoWindow;

	/** Where the last touch of the map view was; -1 for a click with no touch (the centre). */
	private float mTapX = -1, mTapY = -1;

	private final Marker.Host mHost = new Marker.Host() {
		@Override
		public void onMarkerClick(Marker marker) {
			// Unless the listener takes the click, the camera centres on the marker and its
			// info window opens.
			if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
				moveCamera(new CameraPosition(marker.getPosition(), mCamera.zoom, mCamera.tilt));
				marker.showInfoWindow();
			}
		}

		@Override
		public void showInfoWindow(Marker marker) {
			hideInfoWindow(mInfoWindowMarker);
			View window = null;
			if (mInfoWindowAdapter != null) {
				window = mInfoWindowAdapter.getInfoWindow(marker);
				if (window == null)
					window = mInfoWindowAdapter.getInfoContents(marker);
			}
			if (window == null && marker.getTitle() != null) {
				TextView text = new TextView(mView.getContext());
				text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle()
						+ "\n" + marker.getSnippet());
				window = text;
			}
			if (window == null)
				return;

			final Marker shown = marker;
			if (window.getParent() != null)
				((ViewGroup) window.getParent()).removeView(window);
			window.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnInfoWindowClickListener != null)
						mOnInfoWindowClickListener.onInfoWindowClick(shown);
				}
			});
			mView.addView(window, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			mInfoWindow = window;
			mInfoWindowMarker = marker;
		}

		@Override
		public void hideInfoWindow(Marker marker) {
			if (marker != null && marker == mInfoWindowMarker) {
				mView.removeView(mInfoWindow);
				mInfoWindow = null;
				mInfoWindowMarker = null;
			}
		}

		@Override
		public boolean isInfoWindowShown(Marker marker) {
			return marker == mInfoWindowMarker;
		}
	};

	GoogleMap(FrameLayout view) {
		mView = view;
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mTapX = event.getX();
				mTapY = event.getY();
				return false;
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the map closes the info window and reports the point tapped.
				mHost.hideInfoWindow(mInfoWindowMarker);
				LatLng point = pointAt(mTapX, mTapY);
				mTapX = mTapY = -1;
				if (mOnMapClickListener != null)
					mOnMapClickListener.onMapClick(point);
			}
		});
	}

	public final UiSettings getUiSettings() {
		return mUiSettings;
	}

	public final void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	/**
	 * @return the device's last known position (GPS, else network) while the my-location layer
	 *         is on, otherwise or without a fix null.
	 */
	public final Location getMyLocation() {
		if (!mMyLocationEnabled)
			return null;
		LocationManager manager = (LocationManager) mView.getContext().getSystemService(
				Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null)
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return location;
	}

	public final Marker addMarker(MarkerOptions options) {
		return new Marker("m" + mNextMarkerId++, options, mView, mHost);
	}

	/**
	 * Removes all markers and the info window.
	 */
	public final void clear() {
		mView.removeAllViews();
		mInfoWindow = null;
		mInfoWindowMarker = null;
	}

	/**
	 * The camera takes the new position at once; the change listener hears of it once the
	 * move is over, on the main thread, as after a map's animation.
	 */
	public final void animateCamera(CameraUpdate update) {
		moveCamera(update.position);
	}

	private void moveCamera(CameraPosition position) {
		mCamera = position;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnCameraChangeListener != null)
					mOnCameraChangeListener.onCameraChange(mCamera);
			}
		});
	}

	public final CameraPosition getCameraPosition() {
		return mCamera;
	}

	public final Projection getProjection() {
		return new Projection(new VisibleRegion(visibleBounds()));
	}

	public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public final void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	/**
	 * A square around the camera target, 360 / 2^zoom degrees on each side (one map tile's
	 * width), cut at the poles.
	 */
	private LatLngBounds visibleBounds() {
		double span = 360 / Math.pow(2, mCamera.zoom);
		LatLng target = mCamera.target;
		double south = Math.max(target.latitude - span / 2, -90);
		double north = Math.min(target.latitude + span / 2, 90);
		if (span >= 360)
			return new LatLngBounds(new LatLng(south, -180), new LatLng(north, 180));
		return new LatLngBounds(new LatLng(south, wrap(target.longitude - span / 2)), new LatLng(
				north, wrap(target.longitude + span / 2)));
	}

	/**
	 * The point under x, y of the map view; the camera target when there is no touch or no size.
	 */
	private LatLng pointAt(float x, float y) {
		int width = mView.getWidth(), height = mView.getHeight();
		if (x < 0 || y < 0 || width == 0 || height == 0)
			return mCamera.target;
		LatLngBounds bounds = visibleBounds();
		double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
		if (lngSpan < 0)
			lngSpan += 360;
		double latitude = bounds.northeast.latitude
				- (y / height) * (bounds.northeast.latitude - bounds.southwest.latitude);
		double longitude = wrap(bounds.southwest.longitude + (x / width) * lngSpan);
		return new LatLng(latitude, longitude);
	}

	/** A longitude brought into -180..180. */
	private static double wrap(double longitude) {
		return ((longitude + 180) % 360 + 360) % 360 - 180;
	}
}
