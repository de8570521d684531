package org.jallator.android.moapp2.route;

import b.b.B;
import b.b.s;

import com.google.android.gms.maps.model.LatLng;

/**
 * representation of a waypoint
 */
public class Waypoint {

	public final LatLng latLng;
	public final String name;
	public final String symbol;

	public Waypoint(B xml) throws s {

		// Coordinates come from the lat and lon attributes; name is read before sym, and the two
		// are looked for in this fixed order.
		double lat = xml.k(xml.a("lat"));
		double lng = xml.k(xml.a("lon"));
		this.latLng = new LatLng(lat, lng);

		xml.l(); // enter the tag <name>

		xml.b(2, "http://www.topografix.com/GPX/1/1", "name");
		String text = xml.d();
		this.name = xml.v(text);
		xml.j();

		xml.l(); // enter the tag <sym>

		xml.b(2, "http://www.topografix.com/GPX/1/1", "sym");
		text = xml.d();
		this.symbol = xml.v(text);
		xml.j();

	}

}
