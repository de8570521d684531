/*
 * Parses a GPX file from test resources, builds a Route with a RouteConfig, and checks that the
 * start and end track positions and the waypoints come from the file, not from the JSON.
 */
package org.jallator.android.moapp2.route;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    @Test
    public void startEndAndWaypointsComeFromTheGpx() throws Exception {
        final RouteConfig config = new RouteConfig(RuntimeEnvironment.getApplication(), new JSONObject(
                "{lastchange: 1, url: 'http://127.0.0.1/r.gpx', start: {name: 'S'}, end: {name: 'E'}}"));
        // parseGpx takes the file's raw bytes; after the Route is built, the config's start and
        // end carry the track ends as trackPosition.
        final Route route = new Route(config,
                Route.parseGpx(Files.readAllBytes(Paths.get("src/test/resources/maptest/route.gpx"))));

        // First point of the first track, last point of the last segment of the last track.
        assertEquals(new LatLng(10, 11), config.start.trackPosition);
        assertEquals(new LatLng(24, 25), config.end.trackPosition);
        // Waypoints keep file order: index 0 has symbol "hut", and index 1 is "See" with "lake" at
        // (3, 4).
        assertEquals(2, route.waypoints.size());
        assertEquals(new LatLng(3, 4), route.waypoints.get(1).latLng);
        assertEquals("See", route.waypoints.get(1).name);
        assertEquals("lake", route.waypoints.get(1).symbol);
        assertEquals("hut", route.waypoints.get(0).symbol);
    }
}
