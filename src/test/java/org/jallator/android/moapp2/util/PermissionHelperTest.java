/*
 * Builds MainActivity against a one-page config and waits until it has asked for a permission. The
 * tests then feed onRequestPermissionsResult with request codes and check which dialog or action
 * follows. Code 4 with contacts shows a granted dialog, a rationale dialog that asks again, or a
 * dialog that opens the app's settings. Code 1 with location starts GPS updates without a dialog,
 * and codes 2, 3 and 5 each show a granted title of their own. answer and click idle the main
 * looper, so posted dialogs exist before the latest one is read.
 */
package org.jallator.android.moapp2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import contentserver.ContentServer;

import java.nio.file.Files;

import org.jallator.android.moapp2.AppDriver;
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private static final String CONTACTS = Manifest.permission.WRITE_CONTACTS;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ContentServer server;
    private MainActivity activity;

    @Before
    public void startApp() throws Exception {
        Files.writeString(folder.newFile("config.json").toPath(), "{\"config_reloadtime\":15,\"lastchange\":1,"
                + "\"images_lastchange\":1,\"1\":{\"name\":\"S\",\"refresh\":0,\"url\":\"" + AppDriver.BASE + "/s.html\"}}");
        server = AppDriver.serve(folder.getRoot());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup blocks until the activity's first permission request, which the location test
        // expects to be fine location under code 1.
        assertTrue(AppDriver.drainUntil(() -> shadowOf(activity).getLastRequestedPermission() != null));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void answersShowGrantedRationaleOrSettingsDialog() {
        answer(4, CONTACTS, PackageManager.PERMISSION_GRANTED);
        assertEquals("Berechtigung (Kontakte schreiben) erteilt", title());

        // With rationale on, a denial shows the "erforderlich" dialog, whose button asks again for
        // the same permission under the same code 4.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CONTACTS, true);
        answer(4, CONTACTS, PackageManager.PERMISSION_DENIED);
        assertEquals("Berechtigung (Kontakte schreiben) erforderlich", title());
        click("Berechtigung anfragen");
        assertEquals(CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);

        // With rationale off, the title stays the same, but the button now opens the application
        // details screen for the app's package.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CONTACTS, false);
        answer(4, CONTACTS, PackageManager.PERMISSION_DENIED);
        assertEquals("Berechtigung (Kontakte schreiben) erforderlich", title());
        shadowOf(activity).clearNextStartedActivities();
        click("Einstellungen \u00f6ffnen");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:ch.moapp.bruggregio"), settings.getData());
    }

    @Test
    public void locationGrantStartsUpdates() {
        String fine = Manifest.permission.ACCESS_FINE_LOCATION;
        assertEquals(fine, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        LocationManager locations = activity.getSystemService(LocationManager.class);
        // No GPS updates are requested before the grant.
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // The grant is set on the application first, so the permission is really held when the
        // activity reacts to the result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(fine);
        answer(1, fine, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        // A location grant starts updates silently, with no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void resultsAreRoutedByRequestCode() {
        // Neither a location denial on code 1 nor a contacts grant on code 6 shows a dialog, as
        // the null check after both calls proves.
        answer(1, Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_DENIED);
        answer(6, CONTACTS, PackageManager.PERMISSION_GRANTED);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Each request code maps to its own permission label in the dialog title.
        answer(2, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        assertEquals("Berechtigung (SD-Karte schreiben) erteilt", title());
        answer(3, Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        assertEquals("Berechtigung (SD-Karte lesen) erteilt", title());
        answer(5, Manifest.permission.WRITE_CALENDAR, PackageManager.PERMISSION_GRANTED);
        assertEquals("Berechtigung (Kalender schreiben) erteilt", title());
    }

    private void answer(int code, String permission, int result) {
        // A single permission with a single result is passed, matching one request.
        activity.onRequestPermissionsResult(code, new String[] {permission}, new int[] {result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static void click(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the label before clicking makes a wrong dialog fail here instead of triggering
        // its action.
        assertEquals(label, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
