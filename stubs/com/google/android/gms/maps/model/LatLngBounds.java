// Stand-in for the Google Maps v2 API: a latitude/longitude rectangle; Parcelable so it can go
// in an intent.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLngBounds implements Parcelable {

	public final LatLng southwest;
	public final LatLng northeast;

	/**
	 * Nothing is checked here, unlike the Maps API, which throws IllegalArgumentException when the
	 * south latitude exceeds the north one.
	 */
	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	/**
	 * A box whose west edge is east of its east edge crosses the 180th meridian.
	 */
	public boolean contains(LatLng point) {
		boolean inLatitude = southwest.latitude <= point.latitude
				&& point.latitude <= northeast.latitude;
		boolean inLongitude;
		if (southwest.longitude <= northeast.longitude) {
			inLongitude = southwest.longitude <= point.longitude
					&& point.longitude <= northeast.longitude;
		} else {
			inLongitude = southwest.longitude <= point.longitude
					|| point.longitude <= northeast.longitude;
		}
		return inLatitude && inLongitude;
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(southwest.latitude);
		out.writeDouble(southwest.longitude);
		out.writeDouble(northeast.latitude);
		out.writeDouble(northeast.longitude);
	}

	public static final Parcelable.Creator<LatLngBounds> CREATOR = new Parcelable.Creator<LatLngBounds>() {
		@Override
		public LatLngBounds createFromParcel(Parcel in) {
			LatLng southwest = new LatLng(in.readDouble(), in.readDouble());
			LatLng northeast = new LatLng(in.readDouble(), in.readDouble());
			return new LatLngBounds(southwest, northeast);
		}

		@Override
		public LatLngBounds[] newArray(int size) {
			return new LatLngBounds[size];
		}
	};
}
