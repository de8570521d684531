/*
 * Tests location headers and Play services error handling through MainActivity and the local
 * content server. Each test starts the activity, waits for page loads through reloadedHeaders and
 * reads the extra HTTP headers the web view was given. Static state such as the mock coordinates,
 * mock mode and push token is shared across tests, so reset clears it.
 */
package org.jallator.android.moapp2.location;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.ListView;

import ch.moapp.bruggregio.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;

import contentserver.ContentServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.jallator.android.moapp2.AppDriver;
import org.jallator.android.moapp2.MockLocation;
import org.jallator.android.moapp2.mainactivity.MainActivity;
import org.jallator.android.moapp2.push.FcmMessagingService;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private ContentServer server;
    private ActivityController<MainActivity> controller;
    private Map<String, String> lastHeaders;

    @Before
    public void serve() throws Exception {
        // The whitelist '.*' lets headers go to every URL, and refresh 1 on the single item makes
        // a tap reload the page. Keys are unquoted, which org.json accepts.
        Files.writeString(dir.newFile("config.json").toPath(), "{config_reloadtime:15,lastchange:1,images_lastchange:1,"
                + "http_header_transmission_whitelist:['.*'],'1':{name:'A',refresh:1,url:'" + AppDriver.BASE + "/a.html'}}");
        server = AppDriver.serve(dir.getRoot());
    }

    @After
    public void reset() {
        if (controller != null) {
            // Runs the rest of the lifecycle; controller is null when a test failed before
            // starting.
            controller.pause().stop().destroy();
        }
        server.stop();
        MockLocation.coordinates = null;
        LocationServices.FusedLocationApi.setMockMode(null, false);
        FcmMessagingService.setToken(null);
    }

    @Test
    public void asksForPermissionAndSendsTheLastFixWithPageLoads() throws Exception {
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without a grant, the first start asks for fine location only.
        assertArrayEquals(new String[] {ACCESS_FINE_LOCATION}, request.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // The grant triggers another load, still without latitude because no fix exists yet.
        assertNull(reloadedHeaders(activity).get("Moapp-Latitude"));

        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix(47.25, 8.5));
        tapFirstItem(activity);
        Map<String, String> headers = reloadedHeaders(activity);
        // Coordinates are sent as their decimal text, 47.25 as "47.25".
        assertEquals("47.25", headers.get("Moapp-Latitude"));
        assertEquals("8.5", headers.get("Moapp-Longitude"));
    }

    @Test
    public void usesMockFixesAndResolvesConnectionErrors() throws Exception {
        // Set before start, with the permission already granted, so the provider starts with both
        // in place.
        MockLocation.coordinates = new double[] {46.75, 7.5};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        MainActivity activity = start();
        Location[] last = new Location[1];
        Handler answer = new Handler(activity.getMainLooper(), message -> (last[0] = (Location) message.obj) != null);
        // The request is repeated on each pass until an answer carries a location.
        assertTrue(AppDriver.drainUntil(() -> {
            activity.requestLastLocation(activity, answer);
            return last[0] != null;
        }));
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix(1, 1));
        tapFirstItem(activity);
        // The real fix at 1, 1 is ignored; the header keeps the mock latitude.
        assertEquals("46.75", reloadedHeaders(activity).get("Moapp-Latitude"));

        // Reflection reaches the private provider to feed it connection results directly.
        Field field = MainActivity.class.getDeclaredField("locationProvider");
        field.setAccessible(true);
        LocationProvider provider = (LocationProvider) field.get(activity);
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        // A result with a resolution starts it, asking for a result with request code 1.
        provider.resolveError(new ConnectionResult(4, resolution));
        assertEquals(1, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        provider.resolveError(new ConnectionResult(2));
        // While that resolution is pending, a further error shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Delivering the result for code 1 ends the pending state, so the next error opens a
        // dialog naming its code.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
        provider.resolveError(new ConnectionResult(2));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Google Play services error 2", shadowOf(dialog).getMessage().toString());
    }

    private MainActivity start() throws Exception {
        // setup runs create, start and resume; the first load is awaited before tests act.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        reloadedHeaders(activity);
        return activity;
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    private static void tapFirstItem(MainActivity activity) {
        ListView drawer = activity.findViewById(R.id.drawer);
        // Clicks position 0 with no view, as a tap on the first drawer item would.
        drawer.performItemClick(null, 0, 0);
    }

    /** Waits for the page to be loaded (again) and gives the headers it was loaded with. */
    private Map<String, String> reloadedHeaders(MainActivity activity) throws Exception {
        assertTrue(AppDriver.drainUntil(() -> {
            WebView webView = activity.findViewById(R.id.web_view);
            // Headers are compared by identity: a map object other than the last one seen counts
            // as a new load.
            return webView != null && shadowOf(webView).getLastAdditionalHttpHeaders() != lastHeaders;
        }));
        // Kept for the next call, which then waits for a later load.
        lastHeaders = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastAdditionalHttpHeaders();
        return lastHeaders;
    }
}
