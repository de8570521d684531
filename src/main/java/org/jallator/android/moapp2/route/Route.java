/*
 * Turns GPX bytes into an immutable route and manages its on-disk cache. parseGpx builds a
 * namespace-aware VTD navigator, and the constructor reads wpt and trk elements of the GPX 1.1
 * namespace through one shared AutoPilot. It then copies the first and last track points into the
 * config's start and end points, which changes those shared objects. The cache holds the GPX under
 * a hash of the URL, next to a ".lastchanged" marker with the config's lastChange as decimal text.
 * load rebuilds a route from these files and takes its lastChanged from the marker, which the
 * loader then compares.
 */
package org.jallator.android.moapp2.route;

import android.content.Context;
import android.util.Log;

import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;
import com.ximpleware.XPathParseException;
import com.ximpleware.XPathEvalException;
import com.ximpleware.AutoPilot;
import com.ximpleware.NavException;
import com.ximpleware.ParseException;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jallator.android.moapp2.util.CacheFiles;
import org.jallator.android.moapp2.util.ObjectCache.ObjectValidator;
import org.jallator.android.moapp2.util.UrlHashing;

/**
 * full data of a route.
 */
public class Route implements ObjectValidator<Route> {

	private static final String tag = Route.class.getName();

	public final RouteConfig config;
	public final List<Waypoint> waypoints;
	public final List<Track> tracks;
	/**
	 * The lastchange this route was made from: the config's for a download, the marker's for a
	 * route read from the cache.
	 */
	long lastChanged;

	public Route(RouteConfig config, VTDNav xml) throws XPathParseException,
			XPathEvalException, NavException {
		this.config = config;
		this.lastChanged = config.lastChange;
		AutoPilot xpath = new AutoPilot(xml);
		// Binds the prefix used in the XPath expressions below, so only elements in this namespace
		// match; a GPX file in another namespace yields empty lists.
		xpath.declareXPathNameSpace("gpx", "http://www.topografix.com/GPX/1/1");

		// Waypoints and tracks share the AutoPilot; each reader resets it before selecting, so the
		// order of these calls doesn't matter.
		this.waypoints = this.readWaypoints(xml, xpath);
		this.tracks = this.readTracks(xml, xpath);

        // Start takes the first point of the first segment of the first track; an empty list at
        // any level leaves trackPosition unset.
        if (config.start != null) {
            if (this.tracks.size() > 0) {
                Track track = this.tracks.get(0);
                if (track.segments.size() > 0) {
                    TrackSegment trackSegment = track.segments.get(0);
                    if (trackSegment.points.size() > 0) {
                        TrackPoint trackPoint = trackSegment.points.get(0);
                        config.start.trackPosition = trackPoint.latLng;
                    }
                }
            }
        }

        // The end takes the last point of the last segment of the last track: with tracks [A, B],
        // B's segments [s1, s2] and s2's points p1..p5, it gets p5.
        if (config.end != null) {
            if (this.tracks.size() > 0) {
                Track track = this.tracks.get(this.tracks.size() - 1);
                if (track.segments.size() > 0) {
                    TrackSegment trackSegment = track.segments.get(track.segments.size() - 1);
                    if (trackSegment.points.size() > 0) {
                        TrackPoint trackPoint = trackSegment.points.get(trackSegment.points.size() - 1);
                        config.end.trackPosition = trackPoint.latLng;
                        Log.d(tag, config.end.trackPosition.toString());
                    }
                }
            }
        }
	}

	static VTDNav parseGpx(byte[] data) throws ParseException {
		VTDGen parser = new VTDGen();
		parser.setDoc(data);
		// true turns on namespace awareness, which the prefixed XPath and the toElementNS lookups
		// in Track, TrackSegment and Waypoint need.
		parser.parse(true);
		return parser.getNav();
	}

	public static File getCacheFile(Context mContext, RouteConfig config) {
		// The file name comes only from the URL, so configs with the same URL share one cache file
		// and one marker.
		return new File(CacheFiles.gpxDir(mContext), UrlHashing.hash(config
				.url.toString()));
	}

	private List<Track> readTracks(VTDNav xml, AutoPilot xpath) throws XPathParseException, XPathEvalException, NavException {
		ArrayList<Track> tracks = new ArrayList<Track>();

		xpath.resetXPath();
		xpath.selectXPath("/gpx:gpx/gpx:trk");
		// -1 once no further node matches
		while (xpath.evalXPath() != -1) {
			// Track moves the cursor; push/pop put it back on the matched trk so the next
			// evalXPath continues from there.
			xml.push();
			tracks.add(new Track(xml));
			xml.pop();
		}
		return Collections.unmodifiableList(tracks);
	}

	/**
	 * Returns 0 when the marker is missing or its text isn't a plain decimal number; read errors
	 * propagate.
	 */
	static long readLastChanged(Context mContext, RouteConfig routeConfig) throws IOException {
		File meta = getLastChangedFile(mContext, routeConfig);
		if (!meta.exists())
			return 0;
		{
			Reader reader = new InputStreamReader(new FileInputStream(
					meta), "utf-8");
			try {
				return Long.parseLong(IOUtils.toString(reader), 10);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return 0;
			} finally {
				IOUtils.closeQuietly(reader);
			}
		}
	}

	private List<Waypoint> readWaypoints(VTDNav xml, AutoPilot xpath) throws XPathParseException, XPathEvalException, NavException {
		ArrayList<Waypoint> waypoints = new ArrayList<Waypoint>();

		xpath.resetXPath();
		xpath.selectXPath("/gpx:gpx/gpx:wpt");
		while (xpath.evalXPath() != -1) {
			xml.push();
			waypoints.add(new Waypoint(xml));
			xml.pop();
		}
		return Collections.unmodifiableList(waypoints);
	}

	public static File getLastChangedFile(Context mContext, RouteConfig config) {
		// The marker path is the cache file path with ".lastchanged" appended, e.g. "<hash>"
		// becomes "<hash>.lastchanged".
		return new File(getCacheFile(mContext, config) + ".lastchanged");
	}

	/**
	 * Reads the cached GPX and the lastchange of its marker; the reader is closed even when
	 * parsing or building the route throws.
	 */
	public static Route load(Context mContext, RouteConfig config) throws XPathParseException,
            XPathEvalException, NavException, ParseException, IOException {
		{
			Reader reader = new InputStreamReader(new FileInputStream(
					getCacheFile(mContext, config)), "utf-8");
			try {
				Route route = new Route(config, parseGpx(IOUtils.toByteArray(reader, "utf-8")));
				// Replaces the config's lastChange that the constructor stored, so the loader
				// compares against the value saved with this GPX.
				route.lastChanged = readLastChanged(mContext, config);
				return route;
			} finally {
				IOUtils.closeQuietly(reader);
			}
		}
	}

	static void saveLastChanged(Context mContext, RouteConfig config) throws IOException {
		File meta = getLastChangedFile(mContext, config);
		// FileOutputStream truncates any old content, so the marker holds only the current value;
		// its directory must exist already, which saveToCache ensures.
		meta.createNewFile();
		{
			Writer writer = new OutputStreamWriter(new FileOutputStream(
					meta), "utf-8");
			try {
				IOUtils.write(config.lastChange + "", writer);
			} finally {
				IOUtils.closeQuietly(writer);
			}
		}
	}

	/**
	 * Any difference counts, not only a later value. A cached route whose marker can't be read is
	 * never loaded, so a download takes its place.
	 */
	@Override
	public boolean isNewer(Context mContext, Route cached) {
		return this.lastChanged != cached.lastChanged;
	}

}
