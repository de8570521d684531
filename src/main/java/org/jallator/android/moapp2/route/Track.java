/*
 * Reads the trkseg children of one GPX trk element, in document order, into an unmodifiable list
 * of segments.
 */
package org.jallator.android.moapp2.route;

import com.ximpleware.VTDNav;
import com.ximpleware.NavException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * tracks group segments of a route.
 */
public class Track {

	public final List<TrackSegment> segments;

	public Track(VTDNav xml) throws NavException {
		this.segments = this.readSegments(xml);
	}

	/**
	 * The outer push/pop return the cursor to the trk for Route's XPath loop; the inner push/pop
	 * put it back on each trkseg before the move to the next sibling.
	 */
	private List<TrackSegment> readSegments(VTDNav xml) throws NavException {
		ArrayList<TrackSegment> trackSegments = new ArrayList<TrackSegment>();
		xml.push();
		xml.toElementNS(VTDNav.FIRST_CHILD, "http://www.topografix.com/GPX/1/1",
				"trkseg");
		do {
			xml.push();
			trackSegments.add(new TrackSegment(xml));
			xml.pop();
		} while (xml.toElementNS(VTDNav.NEXT_SIBLING, "http://www.topografix.com/GPX/1/1", "trkseg"));
		xml.pop();
		return Collections.unmodifiableList(trackSegments);
	}
}
