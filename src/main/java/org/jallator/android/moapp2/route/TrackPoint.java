package org.jallator.android.moapp2.route;

import b.b.B;
import b.b.s;

import com.google.android.gms.maps.model.LatLng;

/**
 * Single point of a route.
 */
public class TrackPoint {

	public final LatLng latLng;

	public TrackPoint(B xml) throws s {
		double lat = xml.k(xml.a("lat"));
		double lng = xml.k(xml.a("lon"));
		// LatLng clamps latitude to [-90, 90] and wraps longitude, so lon 190 becomes -170.
		this.latLng = new LatLng(lat, lng);
	}
}
