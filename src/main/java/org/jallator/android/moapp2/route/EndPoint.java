package org.jallator.android.moapp2.route;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.net.MalformedURLException;

import org.jallator.android.moapp2.map.PoiData;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Endpoint of a route.
 */
public class EndPoint extends PoiData {
	public LatLng trackPosition;

	public EndPoint(Context mContext, JSONObject jsonObj) throws MalformedURLException, JSONException {
		super(mContext, jsonObj);
	}

	/**
	 * True only after Route copies the last track point into trackPosition; a route without track
	 * points leaves it false.
	 */
	@Override
	public boolean hasPosition() {
		return trackPosition != null;
	}

}
