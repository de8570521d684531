/*
 * Runs MainActivity under Robolectric against a config served from a temporary folder and takes
 * one web page through its whole life in a single ordered test, so each step relies on the state
 * the previous one left. The page's meta tag answers are fed in through the JavaScript interface
 * the web view exposes, as the page's own script would send them. The main looper is then idled so
 * that what those answers post takes effect before each assertion. The helpers fake a
 * page-finished event, those answers and a downward pull gesture.
 */
package org.jallator.android.moapp2.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import ch.moapp.bruggregio.R;

import contentserver.ContentServer;

import java.nio.file.Files;
import java.util.Map;

import org.jallator.android.moapp2.AppDriver;
import org.jallator.android.moapp2.mainactivity.MainActivity;
import org.jallator.android.moapp2.push.FcmMessagingService;
import org.jallator.android.moapp2.util.TokenStore;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    /**
     * The config below points its only entry at this page, so this is the first URL the web view
     * is expected to load.
     */
    private static final String PAGE = AppDriver.BASE + "/a.html";
    /**
     * The order matters: finishPage and answer pair their values with these tags by position.
     */
    private static final String[] TAGS = {"moapp-config-last-change", "moapp-local-data",
            "moapp-reset-former-device-tokens", "moapp-pulltorefresh"};

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * setToken is called statically, so clearing it keeps one test's token from reaching the next
     * test.
     */
    @After
    public void resetToken() {
        FcmMessagingService.setToken(null);
    }

    @Test
    public void pageLoadsWithHeadersReadsMetaTagsRefreshesAndRoutesLinks() throws Exception {
        // The whitelist pattern '.*' matches every URL, so the device headers checked below are
        // expected on PAGE; the page later reports last change 5, which leaves the activity
        // running, and then 6, which restarts it.
        Files.writeString(dir.newFile("config.json").toPath(), "{config_reloadtime:15,lastchange:5,images_lastchange:1,"
                + "http_header_transmission_whitelist:['.*'],'1':{name:'A',refresh:0,url:'" + PAGE + "'}}");
        try (ContentServer server = AppDriver.serve(dir.getRoot())) {
            // Stored before the activity starts, so the first load is expected to send it as the
            // JSON array ["old"] asserted below.
            TokenStore.addFormerToken(RuntimeEnvironment.getApplication(), "old");
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            WebView webView = activity.findViewById(R.id.web_view);
            // The load happens asynchronously, so the test drains pending work until PAGE is the
            // last loaded URL, and fails if that never happens.
            assertTrue(AppDriver.drainUntil(() -> PAGE.equals(shadowOf(webView).getLastLoadedUrl())));
            Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
            assertTrue(headers.get("Moapp-Device-Token").startsWith("stand-in-"));
            assertEquals("[\"old\"]", headers.get("Moapp-Former-Device-Tokens"));

            // The window's progress bar shows the page's progress and hides when it has loaded.
            ProgressBar progress = activity.getWindow().getDecorView().findViewById(
                    Resources.getSystem().getIdentifier("progress_horizontal", "id", "android"));
            shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
            assertEquals(View.VISIBLE, progress.getVisibility());
            // The window progress bar runs from 0 to 10000, so 40 percent shows as 40 × 100 =
            // 4000.
            assertEquals(4000, progress.getProgress());
            shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
            assertFalse(progress.isShown());

            View layout = activity.findViewById(R.id.pull_to_refresh_layout);
            // Values pair with TAGS: last change "5", local data "here", reset former tokens "1",
            // pull-to-refresh "1" (enabled).
            finishPage(webView, "5", "here", "1", "1");
            // The pull reloads the page; the new load must carry the local data and, after the
            // reset, no former device tokens.
            pull(layout);
            assertTrue(AppDriver.drainUntil(() -> PAGE.equals(shadowOf(webView).getLastLoadedUrl())));
            headers = shadowOf(webView).getLastAdditionalHttpHeaders();
            assertEquals("here", headers.get("Moapp-Local-Data"));
            assertNull(headers.get("Moapp-Former-Device-Tokens"));
            assertFalse(activity.isFinishing());

            // Pull-to-refresh "0" disables the layout, and the empty values clear local data and
            // the reset.
            finishPage(webView, "5", "", "", "0");
            assertFalse(layout.isEnabled());
            pull(layout);
            shadowOf(activity.getMainLooper()).idle();
            // The last load is still a javascript: URL rather than PAGE, so pulling the disabled
            // layout reloaded nothing.
            assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));

            // An answer goes to the request for its tag, whatever was left unanswered; one that no
            // request waits for is dropped.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
            // Traced: the "1" answers the pending pull-to-refresh request and enables the layout;
            // the "0" finds no request waiting and is dropped, so the layout stays enabled.
            page(webView).get("moapp-pulltorefresh", "1");
            page(webView).get("moapp-pulltorefresh", "0");
            shadowOf(activity.getMainLooper()).idle();
            assertTrue(layout.isEnabled());

            // A SRC_ANCHOR_TYPE hit makes the URL count as a tapped link; the client takes it over
            // (returns true), and the linked page is expected in the web view of the container's
            // current fragment.
            shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, null));
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, AppDriver.BASE + "/b.html"));
            assertTrue(AppDriver.drainUntil(() -> (AppDriver.BASE + "/b.html").equals(shadowOf(shownWebView(activity)).getLastLoadedUrl())));

            // Only the last-change tag is answered; with "6" the activity is expected to finish
            // and start itself again with the reload_config extra set to true.
            finishPage(shownWebView(activity), "6", "", "", "");
            assertTrue(AppDriver.drainUntil(activity::isFinishing));
            Intent restart = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            assertTrue(restart.getBooleanExtra(MainActivity.class.getName() + ".reload_config", false));

            // Answers that arrive after the fragment was detached are dropped.
            WebView last = shownWebView(activity);
            shadowOf(last).getWebViewClient().onPageFinished(last, shadowOf(last).getLastLoadedUrl());
            // No assertion follows: the late answers pass as long as they throw nothing once the
            // activity is destroyed.
            controller.pause().stop().destroy();
            answer(last, "6", "late", "1", "1");
        }
    }

    /**
     * Reads the web view of whichever fragment the container holds now, so steps after a followed
     * link do not keep using the first web view.
     */
    private static WebView shownWebView(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.web_view);
    }

    /** The page finished: its script answers the meta tag requests, values in the order of TAGS. */
    private static void finishPage(WebView webView, String... metaValues) {
        // Reports the last loaded URL as finished, the event after which the page's meta tag
        // answers are awaited.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        answer(webView, metaValues);
    }

    /**
     * Answers TAGS in order for as many values as are given, so fewer values leave the later tags
     * unanswered and more than four would overrun TAGS; the looper is then idled so whatever the
     * answers posted runs before the caller's next check.
     */
    private static void answer(WebView webView, String... metaValues) {
        for (int i = 0; i < metaValues.length; i++) {
            page(webView).get(TAGS[i], metaValues[i]);
        }
        shadowOf(webView.getContext().getMainLooper()).idle();
    }

    /**
     * The object the web view exposes to its page under HWS_INJECT; calling get(tag, value) on it
     * plays the part of the page script's answer.
     */
    private static MetaTagUtils.JavaScriptInterface page(WebView webView) {
        return (MetaTagUtils.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("HWS_INJECT");
    }

    /**
     * A swipe down in one instant: down at y = 1, then move and up at 60% of the height (600 for a
     * 1000-pixel layout), all at x = 10.
     */
    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        float y = layout.getHeight() * 0.6f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
    }
}
