/*
 * Exercises the map links end to end. Setup copies map.json and r.gpx from test resources into a
 * temporary folder, adds three blank PNGs, serves the folder, grants fine location and waits for
 * the first page. The first test opens a map and checks the camera, my-location, the route line
 * and its markers, the GPX cache, clustering, info windows, tap targets and cache invalidation by
 * lastchange. The second opens a waypoint map, selects its save item and checks the redirect and
 * the optional post. openMap and map() wait until a new MapFragment has replaced the old one and
 * its content is drawn.
 */
package org.jallator.android.moapp2.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ch.moapp.bruggregio.R;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MapView;
import com.google.android.gms.maps.model.LatLng;

import contentserver.ContentServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.jallator.android.moapp2.AppDriver;
import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.mainactivity.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The map links moapp:openmap and moapp:markwaypoint, opened from a running MainActivity against
 * the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    private static final String BASE = AppDriver.BASE;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ContentServer server;
    private MainActivity activity;

    @Before
    public void startApp() throws Exception {
        FileUtils.copyDirectory(new File("src/test/resources/maptest"), folder.getRoot());
        // Each image is a blank 2×2 ARGB PNG, so every image the map loads decodes to a real
        // bitmap.
        for (String name : new String[] {"icon.png", "poi.png", "wpt.png"}) {
            ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), "png", folder.newFile(name));
        }
        server = AppDriver.serve(folder.getRoot());
        // The permission is granted before the activity is built, which lets the map enable
        // my-location, as asserted in the first test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the first page means every test starts from a settled activity with a
        // fragment that openMap can see being replaced.
        assertTrue(AppDriver.drainUntil(() -> (BASE + "/a.html").equals(loadedUrl())));
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void openMapShowsPoisRouteAndInfoWindows() throws Exception {
        // The fix is simulated before the map opens, so its latitude can be checked in the header
        // of the map.json request below.
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.1);
        fix.setLongitude(8.1);
        fix.setTime(System.currentTimeMillis());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);

        final GoogleMap map = openMap();

        assertEquals("47.1", server.lastRequest("/map.json").header("Moapp-Latitude"));
        // The camera target is the map.json centre, not the simulated fix.
        assertEquals(new LatLng(47.5, 8.2), map.getCameraPosition().target);
        assertTrue(map.isMyLocationEnabled());

        // The route: a line in routecolor, start and end markers, the waypoint with its named image.
        assertEquals(Arrays.asList(new LatLng(47.4, 8.1), new LatLng(47.6, 8.3)),
                map.getPolylines().get(0).getPoints());
        assertEquals(Color.RED, map.getPolylines().get(0).getColor());
        assertEquals(new LatLng(47.4, 8.1), marker(map, "Start").getPosition());
        assertEquals(new LatLng(47.6, 8.3), marker(map, "Ziel").getPosition());
        assertEquals(new LatLng(47.51, 8.21), marker(map, "Bank").getPosition());
        assertNotNull(marker(map, "Bank").getIcon().getBitmap());
        // The download is stored under files/gpx next to a ".lastchanged" file holding the
        // lastchange it was fetched with, here "3"; the two filters tell the files apart.
        final File gpx = new File(activity.getFilesDir(), "gpx");
        assertEquals(Files.readString(new File(folder.getRoot(), "r.gpx").toPath()),
                Files.readString(gpx.listFiles(f -> !f.getName().endsWith(".lastchanged"))[0].toPath()));
        assertEquals("3", Files.readString(gpx.listFiles(f -> f.getName().endsWith(".lastchanged"))[0].toPath()));

        // The POI with an image shows it; both POIs share a place and form one cluster.
        final Marker turm = marker(map, "Turm");
        assertNotNull(turm.getIcon().getBitmap());
        // The loop keeps the last cluster among the displayed markers; it must exist, since two
        // POIs at one place are expected to merge.
        Marker cluster = null;
        for (Marker shown : map.getDisplayedMarkers()) {
            cluster = shown.isCluster() ? shown : cluster;
        }
        assertEquals(2, cluster.getMarkers().size());

        // The registered adapter loads the icon; the app's adapter shows name and description.
        turm.showInfoWindow();
        // currentData is read once and reused for the adapter below, so its first POI carries the
        // icon that the info window made the fragment load.
        final MapConfig data = ((MapFragment) fragment()).currentData;
        assertTrue(AppDriver.drainUntil(() -> data.pois.get(0).icon.getCached() != null));
        // A second adapter built with stock android.R ids lets the test find the icon and both
        // texts by known ids.
        final MarkerInfoAdapter adapter = new MarkerInfoAdapter(activity, AppConfig.load(activity), data,
                R.layout.moapp_map_view_info_window_contents,
                android.R.id.icon, android.R.id.text1, android.R.id.text2);
        final View window = adapter.getInfoContents(turm);
        assertEquals("Turm", ((TextView) window.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Alt", ((TextView) window.findViewById(android.R.id.text2)).getText().toString());
        assertNotNull(((ImageView) window.findViewById(android.R.id.icon)).getDrawable());
        final View clusterWindow = adapter.getInfoContents(cluster);
        // A cluster's title counts its member places instead of showing a POI name.
        assertEquals("2 Orte", ((TextView) clusterWindow.findViewById(android.R.id.text1)).getText().toString());

        // Info-window taps open the POI's url, for a cluster the list with the ids.
        final PoiLinkBuilder taps = new PoiLinkBuilder(data, activity);
        taps.onInfoWindowClick(turm);
        assertTrue(AppDriver.drainUntil(() -> (BASE + "/turm").equals(loadedUrl())));
        taps.onInfoWindowClick(cluster);
        // A cluster tap opens a list whose ids query holds the ids of the clustered POIs.
        assertTrue(AppDriver.drainUntil(() -> (BASE + "/list?ids=8,7").equals(loadedUrl())));

        // Opened again with the same lastchange, the cached GPX is drawn without a download.
        final long gpxLoads = gpxDownloads();
        openMap();
        assertEquals(gpxLoads, gpxDownloads());

        // After a bump of lastchange, the same open draws the new track, markers at its ends.
        final File mapJson = new File(folder.getRoot(), "map.json");
        // Bumping lastchange in map.json while moving the GPX end to 47.7 means only a fresh
        // download can yield the new polyline and "Ziel" position.
        Files.writeString(mapJson.toPath(),
                Files.readString(mapJson.toPath()).replace("\"lastchange\":3", "\"lastchange\":4"));
        final File routeGpx = new File(folder.getRoot(), "r.gpx");
        Files.writeString(routeGpx.toPath(),
                Files.readString(routeGpx.toPath()).replace("lat=\"47.6\"", "lat=\"47.7\""));
        final GoogleMap bumped = openMap();
        assertEquals(gpxLoads + 1, gpxDownloads());
        assertEquals(Arrays.asList(new LatLng(47.4, 8.1), new LatLng(47.7, 8.3)),
                bumped.getPolylines().get(0).getPoints());
        assertEquals(new LatLng(47.4, 8.1), marker(bumped, "Start").getPosition());
        assertEquals(new LatLng(47.7, 8.3), marker(bumped, "Ziel").getPosition());
    }

    /** Opens BASE/map.json as a new map fragment and waits until its POIs and route are drawn. */
    private GoogleMap openMap() throws Exception {
        // The current fragment is kept so the poll can see openUri replace it; without this,
        // openMap could return the previous map.
        final Fragment shown = fragment();
        activity.openUri(Uri.parse("moapp:openmap?url=" + Uri.encode(BASE + "/map.json")));
        assertTrue(AppDriver.drainUntil(() -> fragment() != shown));
        final GoogleMap map = map();
        // Waiting for five markers and a polyline makes sure both POIs and route are drawn before
        // any assertion reads them.
        assertTrue(AppDriver.drainUntil(() -> map.getMarkers().size() == 5 && !map.getPolylines().isEmpty()));
        return map;
    }

    private long gpxDownloads() {
        // Counts over every request the server has recorded, not only since the last open.
        return server.requests().stream().filter(request -> request.path.equals("/r.gpx")).count();
    }

    @Test
    public void markWaypointSavesMapCentreThenOpensRedirect() throws Exception {
        // The redirectURL placeholders :latitude: and :longitude: are filled with the saved map
        // centre at six decimals, so 47.5 and 8.2 from map.json become 47.500000 and 8.200000.
        final String link = "moapp:markwaypoint?redirectURL="
                + Uri.encode(BASE + "/done?lat=:latitude:&lng=:longitude:")
                + "&mapconfigURL=" + Uri.encode(BASE + "/map.json");
        final String done = BASE + "/done?lat=47.500000&lng=8.200000";

        saveOnMarkMap(link);
        assertTrue(AppDriver.drainUntil(() -> done.equals(loadedUrl())));

        // With markwaypointURL added, the same centre is also posted as a form body to /mark; the
        // poll waits for both the redirect and the post.
        saveOnMarkMap(link + "&markwaypointURL=" + Uri.encode(BASE + "/mark"));
        assertTrue(AppDriver.drainUntil(() -> done.equals(loadedUrl()) && !server.posts("/mark").isEmpty()));
        assertEquals("latitude=47.500000&longitude=8.200000", server.posts("/mark").get(0).bodyText());
    }

    /** Opens the link, waits for the crosshair and the "Speichern" item, and selects it. */
    private void saveOnMarkMap(String link) throws Exception {
        activity.openUri(Uri.parse(link));
        // The map is ready to save only once the crosshair ImageView is the MapView's first child
        // and the options menu holds item 1.
        assertTrue(AppDriver.drainUntil(() -> fragment() instanceof MapFragment
                && ((MapView) fragment().getView().findViewById(R.id.map_view)).getChildAt(0) instanceof ImageView
                && shadowOf(activity).getOptionsMenu() != null
                && shadowOf(activity).getOptionsMenu().findItem(1) != null));
        final Menu menu = shadowOf(activity).getOptionsMenu();
        final MenuItem save = menu.findItem(1);
        assertEquals("Speichern", save.getTitle().toString());
        // onMenuItemSelected returns true only when the activity handled the item.
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, save));
    }

    private Fragment fragment() {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private GoogleMap map() throws Exception {
        assertTrue(AppDriver.drainUntil(() -> fragment() instanceof MapFragment));
        // A one-element array lets the callback hand the map out of the lambda; idling the main
        // looper runs that callback before the value is returned.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) fragment().getView().findViewById(R.id.map_view)).getExtendedMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        // Failing with the title makes a missing marker show which one was expected.
        throw new AssertionError("no marker " + title);
    }

    private String loadedUrl() {
        return AppDriver.loadedUrl(activity);
    }
}
