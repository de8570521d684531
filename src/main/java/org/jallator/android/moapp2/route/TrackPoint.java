/*
 * Reads the lat and lon attributes of the current trkpt element as doubles into a LatLng.
 */
package org.jallator.android.moapp2.route;

import com.ximpleware.VTDNav;
import com.ximpleware.NavException;

import com.google.android.gms.maps.model.LatLng;

/**
 * Single point of a route.
 */
public class TrackPoint {

	public final LatLng latLng;

	public TrackPoint(VTDNav xml) throws NavException {
		double lat = xml.parseDouble(xml.getAttrVal("lat"));
		double lng = xml.parseDouble(xml.getAttrVal("lon"));
		this.latLng = new LatLng(lat, lng);
	}
}
