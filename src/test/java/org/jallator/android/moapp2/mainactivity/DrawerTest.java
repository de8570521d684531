/*
 * Drives MainActivity's navigation drawer under Robolectric against a local content server that
 * serves a three-entry config from a temporary folder. The single test toggles the drawer with the
 * home button and then taps each entry. Tapping the page already shown reloads it in the same
 * WebView, tapping another page swaps in a new WebView, and tapping an entry with an action opens
 * the map fragment. Every drawer open or close in the test goes through home or is followed by
 * settle, so each isDrawerOpen check reads the finished slide.
 */
package org.jallator.android.moapp2.mainactivity;

import static org.jallator.android.moapp2.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import ch.moapp.bruggregio.R;

import contentserver.ContentServer;

import java.time.Duration;
import java.util.Map;

import org.jallator.android.moapp2.map.MapFragment;
import org.jallator.android.moapp2.push.FcmMessagingService;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Root of the served content; the config.json written here is what the activity downloads at
     * start.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void resetToken() {
        // The push token is static state in FcmMessagingService, so it is cleared after each test
        // to keep one test's token out of the next.
        FcmMessagingService.setToken(null);
    }

    @Test
    public void homeButtonTogglesDrawerAndTapsReloadOrOpenItemThenCloseIt() throws Exception {
        // Entry 1 has refresh 1 and entry 2 refresh 0; entry 3 has no url, only a moapp:openmap
        // action whose map url is encoded so its own colon and slashes stay inside the query
        // parameter.
        write(folder.getRoot(), "config.json", config(1, item(1, "A", "/a.html", 1) + "," + item(2, "B", "/b.html", 0)
                + ",'3':{'name':'Map','refresh':0,'action':'moapp:openmap?url=" + Uri.encode(BASE + "/m.json") + "'}"));
        try (ContentServer server = serve(folder.getRoot())) {
            final MainActivity activity = start(new Intent());
            home(activity);
            assertTrue(activity.drawerLayout.isDrawerOpen(activity.drawerList));
            home(activity);
            assertFalse(activity.drawerLayout.isDrawerOpen(activity.drawerList));

            // Item 1 is the page shown and has refresh 1: the same web view loads it again.
            final WebView first = shown(activity);
            // The headers map of the last load is kept by identity: any new load replaces it, so a
            // changed reference shows a reload even when the headers are equal.
            final Map<String, String> headers = shadowOf(first).getLastAdditionalHttpHeaders();
            home(activity);
            // Position 0 is entry 1, the page already shown; the id argument simply follows the
            // position.
            activity.drawerList.performItemClick(null, 0, 0);
            assertTrue(drainUntil(() -> shadowOf(first).getLastAdditionalHttpHeaders() != headers));
            assertSame(first, shown(activity));
            settle(activity);
            assertFalse(activity.drawerLayout.isDrawerOpen(activity.drawerList));

            home(activity);
            activity.drawerList.performItemClick(null, 1, 1);
            // Waits for both a different WebView and a loaded url in it, so the check below never
            // reads a fresh view before its first load.
            assertTrue(drainUntil(() -> shown(activity) != first && shadowOf(shown(activity)).getLastLoadedUrl() != null));
            assertEquals(BASE + "/b.html", shadowOf(shown(activity)).getLastLoadedUrl());
            settle(activity);
            assertFalse(activity.drawerLayout.isDrawerOpen(activity.drawerList));

            // An item with an action runs it.
            activity.drawerList.performItemClick(null, 2, 2);
            // The drawer is closed here; the click goes straight to the list, which is enough to
            // run the entry's action.
            assertTrue(drainUntil(() -> activity.getCurrentFragment() instanceof MapFragment));
        }
    }

    private static WebView shown(final MainActivity activity) {
        // Looked up afresh on each call because choosing another entry replaces the current
        // fragment and with it the view.
        return (WebView) activity.getCurrentFragment().getView().findViewById(R.id.web_view);
    }

    private static void home(final MainActivity activity) {
        // Feeds the home item straight to onOptionsItemSelected, as a tap on the drawer toggle
        // would, and then waits out the slide.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(activity);
    }

    private static void settle(final MainActivity activity) {
        // The drawer's slide ends on the second scroll step after its time.
        for (int i = 0; i < 2; i++) {
            // Each round moves the paused main looper's clock a whole second, far past the slide,
            // before the drawer's scroller takes its next step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            activity.drawerLayout.computeScroll();
        }
    }
}
