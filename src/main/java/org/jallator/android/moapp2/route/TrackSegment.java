package org.jallator.android.moapp2.route;

import b.b.B;
import b.b.s;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * list of points to one track.
 */
public class TrackSegment {

	public final List<TrackPoint> points;

	public TrackSegment(B xml) throws s {
		ArrayList<TrackPoint> points = new ArrayList<TrackPoint>();
		xml.l();
		xml.b(2, "http://www.topografix.com/GPX/1/1",
				"trkpt");

		// The first point is read before the loop test, so the loop expects at least one trkpt in
		// each segment.
		do {
			xml.l();
			points.add(new TrackPoint(xml));
			xml.j();

		} while (xml.b(4, "http://www.topografix.com/GPX/1/1", "trkpt"));
		xml.j();
		this.points = Collections.unmodifiableList(points);
	}
}
