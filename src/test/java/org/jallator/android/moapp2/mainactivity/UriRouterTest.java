/*
 * Drives a running MainActivity through its URI router in three ways. An incoming view intent
 * whose host is replaced by the host override stored in AppSettings. An openwebview link whose
 * encoded url parameter ends up in the WebViewFragment. Links the app does not handle itself,
 * which end in the system chooser. A temporary folder holds a one-page config served by AppDriver.
 * The router is called directly with the startup loader's cached config, and results are read from
 * the fragment in the container or from the shadow's queue of started activities.
 */
package org.jallator.android.moapp2.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import ch.moapp.bruggregio.R;

import contentserver.ContentServer;

import java.nio.file.Files;

import org.jallator.android.moapp2.AppDriver;
import org.jallator.android.moapp2.AppSettings;
import org.jallator.android.moapp2.push.FcmMessagingService;
import org.jallator.android.moapp2.webview.WebViewFragment;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UriRouterTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void resetToken() {
        // The token is static state shared by every test in the run, so clearing it keeps one
        // test's token out of the headers of the next.
        FcmMessagingService.setToken(null);
    }

    @Test
    public void routesWebLinksInsideAndOtherLinksToAChooser() throws Exception {
        Files.writeString(dir.newFile("config.json").toPath(), "{config_reloadtime:15,lastchange:1,images_lastchange:1,"
                + "'1':{name:'A',refresh:0,url:'" + AppDriver.BASE + "/a.html'}}");
        // Try-with-resources closes the server when the block ends, also after a failing
        // assertion.
        try (ContentServer server = AppDriver.serve(dir.getRoot())) {
            // The override is written before the activity is built, so the launching intent is
            // routed with it already in place.
            AppSettings.putString(RuntimeEnvironment.getApplication(), "com.jallator.android.moapp2.APP_LINKS_HOST_OVERRIDE", "127.0.0.1:8765");
            // The override keeps path, query (with its encoded "&") and fragment as they were sent.
            String sent = "/b%20c.html?q=A%20%26%20B&x=1#t%20p";
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://moapp.example" + sent));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, view).setup().get();
            // Only scheme and host change: the expected URI is the override host over https
            // followed by the unchanged, still-encoded path, query and fragment.
            assertTrue(AppDriver.drainUntil(() -> ("https://127.0.0.1:8765" + sent).equals(shownUri(activity))));

            // Uri.encode escapes the inner "?" and "=", so y=2 stays inside the url parameter
            // instead of becoming a parameter of the openwebview link.
            route(activity, "moapp:openwebview?url=" + Uri.encode(AppDriver.BASE + "/c.html?y=2"));
            assertTrue(AppDriver.drainUntil(() -> (AppDriver.BASE + "/c.html?y=2").equals(shownUri(activity))));

            // Earlier starts are dropped so that getNextStartedActivity below returns the chooser
            // started by each route call.
            shadowOf(activity).clearNextStartedActivities();
            // the system's chooser, as every device has one
            ComponentName chooserApp = new ComponentName("android", "com.android.internal.app.ChooserActivity");
            IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Registering a chooser activity with an ACTION_CHOOSER filter in the shadow package
            // manager gives the chooser intent something to resolve to.
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooserApp);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooserApp, filter);
            // A foreign scheme and an unknown action of the app's own scheme take the same path: a
            // chooser titled "Öffnen in" wrapping a VIEW intent on the unchanged link.
            for (String link : new String[] {"mailto:info@moapp.example", "moapp:unknown?x=1"}) {
                route(activity, link);
                Intent chooser = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                assertEquals("\u00d6ffnen in", chooser.getStringExtra(Intent.EXTRA_TITLE));
                Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_VIEW, target.getAction());
                assertEquals(link, target.getDataString());
            }
        }
    }

    private static void route(MainActivity activity, String link) throws Exception {
        // Calls the router the way the activity does, handing it the config the startup loader has
        // cached.
        activity.uriRouter.handleUri(activity, activity.startupLoader.getCached(), Uri.parse(link));
    }

    private static String shownUri(MainActivity activity) {
        // Returns null while the container holds no fragment, so the polls above keep waiting
        // instead of failing.
        Object fragment = activity.getFragmentManager().findFragmentById(R.id.container);
        return fragment == null ? null : ((WebViewFragment) fragment).getUri().toString();
    }
}
