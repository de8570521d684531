/*
 * Builds a waypoint from the current wpt element: its lat and lon attributes give the position,
 * and the whitespace-normalized text of its name and sym children gives the name and symbol.
 */
package org.jallator.android.moapp2.route;

import com.ximpleware.VTDNav;
import com.ximpleware.NavException;

import com.google.android.gms.maps.model.LatLng;

/**
 * representation of a waypoint
 */
public class Waypoint {

	public final LatLng latLng;
	public final String name;
	public final String symbol;

	public Waypoint(VTDNav xml) throws NavException {

		double lat = xml.parseDouble(xml.getAttrVal("lat"));
		double lng = xml.parseDouble(xml.getAttrVal("lon"));
		this.latLng = new LatLng(lat, lng);

		xml.push(); // enter the tag <name>

		xml.toElementNS(VTDNav.FIRST_CHILD, "http://www.topografix.com/GPX/1/1", "name");
		int text = xml.getText();
		this.name = xml.toNormalizedString(text);
		xml.pop();

		// The pop above put the cursor back on wpt, so sym is searched among wpt's children rather
		// than name's.
		xml.push(); // enter the tag <sym>

		xml.toElementNS(VTDNav.FIRST_CHILD, "http://www.topografix.com/GPX/1/1", "sym");
		text = xml.getText();
		this.symbol = xml.toNormalizedString(text);
		xml.pop();

	}

}
