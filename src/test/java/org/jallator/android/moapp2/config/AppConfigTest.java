/*
 * Tests AppConfig parsing and ConfigLoader's reload timing against files on disk and a local
 * content server. The loader test shares one loader across three loads, moving the stored last
 * download attempt back before each so the reload time decides whether the server is asked.
 */
package org.jallator.android.moapp2.config;

import static org.jallator.android.moapp2.AppDriver.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.List;

import org.jallator.android.moapp2.AppSettings;
import org.jallator.android.moapp2.util.ObjectCache.CacheListener.CacheEvent;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void parsesMinutesNumericItemOrderArgbColoursAndWhitelist() throws Exception {
        // The input mixes in an invalid pattern '(' and a non-numeric key 'x1', and lists item 10
        // before item 2.
        final AppConfig config = new AppConfig(new JSONObject(("{'config_reloadtime':15,'lastchange':3,"
                + "'images_lastchange':1,'color_head':'FF000080','color_menu_bg':'00FF00','color_menu_text':'12345',"
                + "'http_header_transmission_whitelist':['http://a\\\\.ch/.*','('],'x1':{},"
                + item(10, "Ten", "/10", 0) + "," + item(2, "Two", "/2", 1) + "}").replace('\'', '"')));
        // 15 minutes become 900 seconds.
        assertEquals(900, config.reloadInterval);
        assertEquals(2, config.menuItems.size());
        // Items sort by number, so 2 comes before 10, unlike string order.
        assertEquals("Two", config.menuItems.get(0).name);
        assertEquals("Ten", config.menuItems.get(1).name);
        // As asserted, eight digits read as colour then alpha, six digits get full alpha, and the
        // five-digit value ends as opaque black.
        assertEquals(0x80FF0000, config.headColor);
        assertEquals(0xFF00FF00, config.menuBackgroundColor);
        assertEquals(0xFF000000, config.menuTextColor);
        // The invalid pattern is dropped rather than failing the whole config.
        assertEquals(1, config.httpHeaderWhitelist.size());
        assertTrue(config.httpHeaderWhitelist.get(0).matcher("http://a.ch/x").matches());
        // matches needs the whole URL to fit, so a.ch appearing later in the string does not
        // count.
        assertFalse(config.httpHeaderWhitelist.get(0).matcher("http://b.ch/http://a.ch/").matches());
        // Without product_name the title is the app's label.
        assertEquals("MoApp", AppSettings.getAppTitle(context, config));
    }

    @Test
    public void loaderReloadsOnlyAfterReloadtimeAndSignalsNewerObject() throws Exception {
        // Both copies are identical, so the download at 16 minutes finds nothing newer.
        write(context.getFilesDir(), "config.json", config(1, item(1, "A", "/a.html", 0)));
        write(folder.getRoot(), "config.json", config(1, item(1, "A", "/a.html", 0)));
        final List<Integer> events = new ArrayList<>();
        final List<AppConfig> results = new ArrayList<>();
        // Records loader events by message code, later compared with CacheEvent ordinals.
        final ConfigLoader loader = new ConfigLoader(new Handler(Looper.getMainLooper(), m -> events.add(m.what)));
        final Handler resultHandler = new Handler(Looper.getMainLooper(), m -> results.add((AppConfig) m.obj));
        loader.restoreState(null);
        loader.start();
        try (ContentServer server = serve(folder.getRoot())) {
            // 14 minutes is under the 15 minute reload time, so the server sees no request.
            loadAfter(loader, 14, resultHandler, results, 1);
            assertTrue(server.requests().isEmpty());

            loadAfter(loader, 16, resultHandler, results, 2);
            assertEquals(1, server.requests().size());
            // An unchanged lastchange yields the very same object.
            assertSame(results.get(0), results.get(1));

            write(folder.getRoot(), "config.json", config(2, item(1, "B", "/b.html", 0)));
            // lastchange 2 is newer, so a new object arrives and exactly one newer-object event is
            // posted.
            loadAfter(loader, 16, resultHandler, results, 3);
            assertEquals(2, results.get(2).lastChange);
            final int newer = CacheEvent.DOWNLOADED_NEWER_OBJECT.ordinal();
            assertTrue(drainUntil(() -> events.contains(newer)));
            assertEquals(1, events.stream().filter(e -> e == newer).count());
        } finally {
            // Shut down even when an assertion fails.
            loader.shutdown();
        }
    }

    /** Loads once the last download attempt lies minutes back, and runs until count results came. */
    private void loadAfter(final ConfigLoader loader, final int minutes, final Handler handler,
            final List<AppConfig> results, final int count) throws InterruptedException {
        // For 16 minutes the stored time lies 960000 ms back; the key lives in ConfigLoader's own
        // preferences file.
        context.getSharedPreferences(ConfigLoader.class.getSimpleName(), 0).edit()
                .putLong("lastDownloadAttempt", System.currentTimeMillis() - minutes * 60000L).commit();
        loader.load(context, handler);
        // count is cumulative over the test, since results is never cleared.
        assertTrue(drainUntil(() -> results.size() == count));
    }
}
