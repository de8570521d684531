/*
 * Helpers for Robolectric tests: they start the local content server on a folder, write config
 * files in the app's JSON format, build MainActivity and inspect its web view. drainUntil is the
 * shared wait loop; start and the tests call it after each action whose result arrives from a
 * worker thread through the main looper.
 */
package org.jallator.android.moapp2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import ch.moapp.bruggregio.R;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.jallator.android.moapp2.mainactivity.MainActivity;
import org.robolectric.Robolectric;

/**
 * Runs Robolectric's paused main looper while the app's worker threads answer, until a condition
 * holds or ten seconds pass.
 */
public final class AppDriver {
    /** The port of the content server stand-in, as the manifest's URLs name it. */
    public static final int PORT = 8765;
    /**
     * Loopback address plus PORT, so URLs built from it reach the server started by serve.
     */
    public static final String BASE = "http://127.0.0.1:" + PORT;

    private AppDriver() {
    }

    public static boolean drainUntil(final BooleanSupplier done) throws InterruptedException {
        final long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The main looper is paused in these tests, so posted messages run only when idle is
            // called here.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            // A short sleep gives worker threads time to post their answers before the next idle.
            Thread.sleep(20);
        }
        // Timeout; callers decide whether to assert on it.
        return false;
    }

    /** Starts the content server on a folder. */
    public static ContentServer serve(final File folder) throws IOException {
        final ContentServer server = new ContentServer(PORT, folder);
        server.start();
        return server;
    }

    /** Writes text to path under folder, single quotes turned into double ones (for JSON). */
    public static void write(final File folder, final String path, final String text) throws IOException {
        final File file = new File(folder, path);
        // Creates missing parent folders so nested paths such as "a/b/config.json" work.
        file.getParentFile().mkdirs();
        // The replace also changes apostrophes inside values, so text cannot contain a literal
        // single quote.
        Files.write(file.toPath(), text.replace('\'', '"').getBytes("UTF-8"));
    }

    /** A config (reload time 15 minutes, headers for BASE) with the given lastchange and items. */
    public static String config(final int lastchange, final String items) {
        return "{'config_reloadtime':15,'lastchange':" + lastchange + ",'images_lastchange':1,"
                + "'http_header_transmission_whitelist':['" + BASE + "/.*']," + items + "}";
    }

    /** A numbered drawer item opening BASE + path. */
    public static String item(final int number, final String name, final String path, final int refresh) {
        return "'" + number + "':{'name':'" + name + "','refresh':" + refresh + ",'url':'" + BASE + path + "'}";
    }

    /** Builds MainActivity with the intent and runs until its web view loaded a page. */
    public static MainActivity start(final Intent intent) throws InterruptedException {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The drainUntil result is not checked, so start can return after ten seconds with no page
        // loaded.
        drainUntil(() -> loadedUrl(activity) != null);
        return activity;
    }

    /** The web view shown in the activity, or null. */
    public static WebView webView(final Activity activity) {
        return (WebView) activity.findViewById(R.id.web_view);
    }

    public static String loadedUrl(final Activity activity) {
        final WebView webView = webView(activity);
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }
}
