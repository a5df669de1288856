// Stand-in for the Google Maps v2 API: a support Fragment whose view is a plain FrameLayout
// holding the stand-in GoogleMap.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
		mMap = new GoogleMap(view);
		return view;
	}

	/**
	 * @return the map, or null while the fragment has no view yet.
	 */
	public final GoogleMap getMap() {
		return mMap;
	}
}
