/*
 * Collects the trkpt children of the current trkseg element, in order, into an unmodifiable list.
 */
package org.jallator.android.moapp2.route;

import com.ximpleware.VTDNav;
import com.ximpleware.NavException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * list of points to one track.
 */
public class TrackSegment {

	public final List<TrackPoint> points;

	public TrackSegment(VTDNav xml) throws NavException {
		ArrayList<TrackPoint> points = new ArrayList<TrackPoint>();
		xml.push();
		xml.toElementNS(VTDNav.FIRST_CHILD, "http://www.topografix.com/GPX/1/1",
				"trkpt");

		do {
			xml.push();
			points.add(new TrackPoint(xml));
			xml.pop();

		} while (xml.toElementNS(VTDNav.NEXT_SIBLING, "http://www.topografix.com/GPX/1/1", "trkpt"));
		// Returns the cursor to the trkseg so that Track's next-sibling search starts from it.
		xml.pop();
		this.points = Collections.unmodifiableList(points);
	}
}
