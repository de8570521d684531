package org.jallator.android.moapp2.route;

import b.b.B;
import b.b.s;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * tracks group segments of a route.
 */
public class Track {

	public final List<TrackSegment> segments;

	public Track(B xml) throws s {
		this.segments = this.readSegments(xml);
	}

	/**
	 * At least one segment is read: the do-while body runs before its test, and later segments are
	 * read only while the test call returns true.
	 */
	private List<TrackSegment> readSegments(B xml) throws s {
		ArrayList<TrackSegment> trackSegments = new ArrayList<TrackSegment>();
		xml.l();
		xml.b(2, "http://www.topografix.com/GPX/1/1",
				"trkseg");
		do {
			xml.l();
			trackSegments.add(new TrackSegment(xml));
			xml.j();
		} while (xml.b(4, "http://www.topografix.com/GPX/1/1", "trkseg"));
		xml.j();
		return Collections.unmodifiableList(trackSegments);
	}
}
