/*
 * Covers how MainActivity starts, depending on whether a config is stored. On a first start it
 * downloads config.json behind the splash, or shows an error dialog when nothing answers. A later
 * start reuses the stored copy and, once the last download attempt is old enough, downloads again
 * and restarts itself if the config changed. A moapp:switchconfig link saves new settings and
 * restarts with the caches purged. Each test serves a temporary folder through ContentServer at
 * BASE and clears the static push token afterwards.
 */
package org.jallator.android.moapp2.mainactivity;

import static org.jallator.android.moapp2.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import ch.moapp.bruggregio.R;

import contentserver.ContentServer;

import java.io.File;

import org.jallator.android.moapp2.AppSettings;
import org.jallator.android.moapp2.config.ConfigLoader;
import org.jallator.android.moapp2.config.MenuItem;
import org.jallator.android.moapp2.push.FcmMessagingService;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void resetToken() {
        FcmMessagingService.setToken(null);
    }

    @Test
    public void firstStartDownloadsConfigUnderSplashThenShowsTitleDrawerAndFirstItem() throws Exception {
        final File dir = folder.getRoot();
        // Entry 10 comes before entry 2 in the JSON, yet two.html loads first and Ten is the
        // drawer's second row, so entries are ordered by their numeric key, not by file order.
        write(dir, "config.json", config(1, "'product_name':'Regio','color_head':'11223344',"
                + item(10, "Ten", "/ten.html", 0) + "," + item(2, "Two", "/two.html", 0)));
        // Bound but not answering yet: the download waits while the splash shows.
        try (ContentServer server = new ContentServer(PORT, dir)) {
            // setup runs create, start and resume, so the download starts at once and blocks on
            // the server that is not yet answering.
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final View splash = activity.findViewById(R.id.splash_image_layout);
            assertTrue(drainUntil(() -> splash.getVisibility() == View.VISIBLE));
            // The action bar stays hidden for as long as the splash covers the screen.
            assertFalse(activity.getActionBar().isShowing());

            // Only now does the server answer, letting the waiting download finish.
            server.start();
            assertTrue(drainUntil(() -> loadedUrl(activity) != null));
            assertEquals(BASE + "/two.html", loadedUrl(activity));
            assertEquals(View.GONE, splash.getVisibility());
            assertTrue(activity.getActionBar().isShowing());
            assertEquals("Regio", activity.getActionBar().getTitle());
            final View bar = activity.getWindow().getDecorView().findViewById(
                    Resources.getSystem().getIdentifier("action_bar_container", "id", "android"));
            // color_head 11223344 becomes 0x44112233, because its last two hex digits move to the
            // front as the alpha byte; the background is read by reflection from the action bar
            // container's field.
            assertEquals(0x44112233, ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
            final ListAdapter drawer = ((ListView) activity.findViewById(R.id.drawer)).getAdapter();
            assertEquals(2, drawer.getCount());
            assertEquals("Ten", ((MenuItem) drawer.getItem(1)).name);
            // The downloaded config is kept in the files dir, which is what a later start reuses.
            assertTrue(new File(activity.getFilesDir(), "config.json").isFile());
        }
    }

    @Test
    public void firstStartWithoutServerShowsFehlerWhoseOkEndsActivity() throws Exception {
        // No server is bound in this test, so the first download fails.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(drainUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fehler", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the posted click handling finish the activity before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterStartReusesStoredConfigAndAfterReloadtimeRestartsOnChangedLastchange() throws Exception {
        final File dir = folder.getRoot();
        write(dir, "config.json", config(1, item(1, "A", "/a.html", 0)));
        try (ContentServer server = serve(dir)) {
            // The first start downloads; the second, right after it, finds the stored config
            // recent enough and loads a.html without fetching, so only one request is counted.
            start(new Intent());
            assertEquals(BASE + "/a.html", loadedUrl(start(new Intent())));
            assertEquals(1, count(server, "/config.json"));

            final Context context = RuntimeEnvironment.getApplication();
            // Sets the last download attempt in ConfigLoader's preferences sixteen minutes back,
            // which the second request count shows is old enough for the next start to download
            // again.
            context.getSharedPreferences(ConfigLoader.class.getSimpleName(), 0).edit()
                    .putLong("lastDownloadAttempt", System.currentTimeMillis() - 16 * 60000).commit();
            // lastchange goes from 1 to 2, which is the change that makes the third start restart.
            write(dir, "config.json", config(2, item(1, "B", "/b.html", 0)));
            final MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The third activity does not show the new config itself; it finishes and starts a
            // fresh MainActivity with the reload_cached_files extra set.
            assertTrue(drainUntil(third::isFinishing));
            assertEquals(2, count(server, "/config.json"));
            final Intent next = shadowOf(third).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra(MainActivity.class.getName() + ".reload_cached_files", false));
        }
    }

    /** Switching the config; the restart it makes carries the reload extras that purge the caches. */
    @Test
    public void switchConfigStoresValuesAndRestartsWithWipeThenUsesNewValues() throws Exception {
        final File dir = folder.getRoot();
        write(dir, "config.json", config(1, item(1, "A", "/a.html", 0)));
        write(dir, "other/config.json", config(1, item(1, "B", "/b.html", 0)));
        try (ContentServer server = serve(dir)) {
            final MainActivity activity = start(new Intent());
            // A logo and a tab image placed in the files dir let the test see that the restart
            // removes them.
            write(activity.getFilesDir(), "logo.png", "x");
            write(activity.getFilesDir(), "tab_images/1", "x");
            // The link carries the new service id, config url, token url and project number, each
            // url encoded so it survives as a query value.
            final String link = "moapp:switchconfig?service_id=other&tabsettings_url="
                    + Uri.encode(BASE + "/other/config.json") + "&token_url=" + Uri.encode(BASE + "/other/token")
                    + "&project_number=9";
            final WebView webView = webView(activity);
            // The hit test result is set to a tapped anchor with the same link, as a real tap
            // would leave it, before the client's shouldOverrideUrlLoading is called directly.
            shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
            assertTrue(drainUntil(activity::isFinishing));
            // The project number is already stored when the old activity finishes, before any
            // restart.
            assertEquals("9", AppSettings.getSetting(activity, "com.jallator.android.moapp2.PROJECT_NUMBER"));

            // The restart intent, with its extras, is used as the intent to start the next
            // activity.
            final MainActivity restarted = start(shadowOf(activity).getNextStartedActivity());
            assertEquals(BASE + "/b.html", loadedUrl(restarted));
            final ContentServer.Request download = server.lastRequest("/other/config.json");
            assertEquals("other", download.header("Moapp-Service-Id"));
            // Purged: the download went out without a stored config.
            assertEquals("1", download.header("Moapp-First-Conf"));
            assertFalse(new File(activity.getFilesDir(), "logo.png").exists());
            assertFalse(new File(activity.getFilesDir(), "tab_images").exists());
            // The token post to the new token_url happens asynchronously, hence the wait, and it
            // also carries the new service id.
            assertTrue(drainUntil(() -> !server.posts("/other/token").isEmpty()));
            assertEquals("other", server.posts("/other/token").get(0).header("Moapp-Service-Id"));
        }
    }

    private static long count(final ContentServer server, final String path) {
        // Counts every request ever made to exactly this path.
        return server.requests().stream().filter(r -> r.path.equals(path)).count();
    }
}
