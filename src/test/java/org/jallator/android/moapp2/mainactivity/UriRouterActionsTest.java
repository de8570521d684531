/*
 * Exercises MainActivity.openUri with moapp: links that hand work to other apps: uploading an
 * image, adding a contact or a calendar event, playing media, downloading a file and scanning a
 * code. Before each test the activity starts on a one-entry config served from a temporary folder.
 * Other apps exist only as ResolveInfo entries registered with Robolectric's package manager, and
 * the tests check the intents and permission requests the activity makes. Answers come back
 * through comeBack, which takes the controller through pause, stop, restart and resume around
 * receiveResult, as if the other app had covered this one. A link that needs a missing permission
 * asks for it and starts nothing else; once the permission is granted, the same link starts the
 * hand-over.
 */
package org.jallator.android.moapp2.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;

import org.jallator.android.moapp2.AppDriver;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** The moapp: actions that hand over to other apps and take their answers. */
@RunWith(RobolectricTestRunner.class)
public class UriRouterActionsTest {
    /**
     * Absolute url of the only entry, so the page loaded at start can be told apart from later
     * redirects.
     */
    private static final String START = AppDriver.BASE + "/start.html";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set in startApp and stopped after each test; every test talks to it and to this activity.
     */
    private ContentServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // A single entry whose url is already absolute under BASE.
        write("config.json", "{\"config_reloadtime\":15,\"lastchange\":1,\"images_lastchange\":1,"
                + "\"1\":{\"name\":\"Start\",\"refresh\":0,\"url\":\"" + START + "\"}}");
        server = AppDriver.serve(folder.getRoot());
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Each test begins only after the start page has loaded, so later loadedUrl checks see a
        // change from START.
        assertTrue(AppDriver.drainUntil(() -> START.equals(loadedUrl())));
        // The upload's chooser offers these camera and gallery apps.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        register(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "cam.app");
        register(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "gallery.app");
    }

    @After
    public void stopServer() {
        // Stopping the server after each test frees the port for the next test's server.
        server.stop();
    }

    @Test
    public void uploadImagePostsPickedFileAndOpensRedirect() throws Exception {
        String link = "moapp:uploadimage?uploadURL=" + Uri.encode(AppDriver.BASE + "/upload")
                + "&redirectURL=" + Uri.encode(AppDriver.BASE + "/done.html");
        activity.openUri(Uri.parse(link));
        // Without the storage permission the link asks for READ_EXTERNAL_STORAGE and leaves
        // exactly one activity for result, with request code 3, and no chooser after it.
        assertTrue(AppDriver.drainUntil(() -> shadowOf(activity).getLastRequestedPermission() != null));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the permission granted, the same link opens the chooser as request 1000.
        Intent chooser = openChooser(link);
        assertEquals("Quelle w\u00e4hlen", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The gallery app is the chooser's main target, and the camera is offered as an extra
        // choice that already names an output file.
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("gallery.app", gallery.getComponent().getPackageName());
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("cam.app", camera.getComponent().getPackageName());
        assertTrue(camera.hasExtra(MediaStore.EXTRA_OUTPUT));

        // Answering with the gallery file makes the activity post it to uploadURL and then load
        // redirectURL.
        pick(chooser);
        assertTrue(AppDriver.drainUntil(() -> (AppDriver.BASE + "/done.html").equals(loadedUrl())));
        ContentServer.Request post = server.posts("/upload").get(0);
        assertTrue(post.header("Content-Type").startsWith("multipart/form-data; boundary="));
        // One part named "file" with the picked bytes, then the close delimiter.
        String boundary = post.header("Content-Type").substring("multipart/form-data; boundary=".length());
        // The whole body is pinned: headers of the single part, the picked bytes, then the closing
        // boundary with its two trailing dashes.
        assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"image.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\nContent-Transfer-Encoding: binary\r\n\r\nJPEG-BYTES\r\n"
                + "--" + boundary + "--\r\n", post.bodyText());
        // The wait dialog shown during the upload must be dismissed once the upload is done.
        assertFalse(waitDialog().isShowing());

        // A camera app that wrote to EXTRA_OUTPUT answers with an intent without data.
        chooser = openChooser(link);
        camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // PHOTO goes into the file the camera intent names, so the second upload can only contain
        // it if the activity reads that file.
        Files.writeString(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), "PHOTO");
        comeBack(chooser, new Intent());
        assertTrue(AppDriver.drainUntil(() -> server.posts("/upload").size() == 2));
        assertTrue(server.posts("/upload").get(1).bodyText().contains("\r\n\r\nPHOTO\r\n"));
    }

    @Test
    public void uploadOpensRedirectOnlyOn200Or201() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each status is served at its own path so the posts never mix; of these three, only 201
        // may change the page.
        for (int status : new int[] {201, 204, 500}) {
            server.answer("/upload" + status, status);
            String before = loadedUrl();
            String redirect = AppDriver.BASE + "/done" + status + ".html";
            pick(openChooser("moapp:uploadimage?uploadURL=" + Uri.encode(AppDriver.BASE + "/upload" + status)
                    + "&redirectURL=" + Uri.encode(redirect)));
            assertTrue(AppDriver.drainUntil(() -> !server.posts("/upload" + status).isEmpty()
                    && !waitDialog().isShowing()));
            // Waits one more second of real time so a late redirect after 204 or 500 would have
            // shown up before the check.
            long end = System.currentTimeMillis() + 1000;
            AppDriver.drainUntil(() -> System.currentTimeMillis() > end);
            assertEquals(status == 201 ? redirect : before, loadedUrl());
        }
    }

    @Test
    public void addAddressOpensContactEditor() throws Exception {
        // Work address, email and one labelled web link; the country is only given as the code ch.
        write("contact.json", "{\"firstname\":\"Anna\",\"lastname\":\"Muster\",\"address_work\":\"Hauptstr. 1\","
                + "\"zip_work\":\"5200\",\"city_work\":\"Brugg\",\"country_work\":\"ch\",\"email_work\":\"a@b.ch\","
                + "\"urls\":[{\"label\":\"Web\",\"url\":\"http://anna.ch\"}]}");
        String link = "moapp:addaddress?url=" + Uri.encode(AppDriver.BASE + "/contact.json");
        // Without WRITE_CONTACTS the link asks for it with request code 4 and starts no contact
        // editor.
        asksFor(link, Manifest.permission.WRITE_CONTACTS, 4);

        grant(Manifest.permission.WRITE_CONTACTS);
        Intent contact = started(link);
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_ITEM_TYPE, contact.getType());
        assertEquals("Anna Muster", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        // POSTAL joins street, then zip and city with a space, then the country name expanded from
        // the code, all separated by commas.
        assertEquals("Hauptstr. 1,5200 Brugg,Switzerland", contact.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
        ArrayList<ContentValues> rows = contact.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        // The data rows come in a fixed order: the email is at index 3 and the web link, with its
        // label, is last at index 10.
        assertEquals(11, rows.size());
        assertEquals("a@b.ch", rows.get(3).getAsString(ContactsContract.CommonDataKinds.Email.DATA));
        assertEquals("http://anna.ch", rows.get(10).getAsString(ContactsContract.CommonDataKinds.Website.URL));
        assertEquals("Web", rows.get(10).getAsString(ContactsContract.CommonDataKinds.Website.LABEL));
    }

    @Test
    public void addEventOpensCalendarInsert() throws Exception {
        // Start and end carry a +02:00 offset; the recurrence keys are read as spelled here,
        // including occurence.
        write("event.json", "{\"title\":\"Markt\",\"start\":\"2024-05-01T10:00:00+02:00\","
                + "\"end\":\"2024-05-01T12:30:00+02:00\","
                + "\"recurrence_rule\":{\"frequency\":\"weekly\",\"interval\":2,\"occurence\":5}}");
        String link = "moapp:addevent?url=" + Uri.encode(AppDriver.BASE + "/event.json");
        asksFor(link, Manifest.permission.WRITE_CALENDAR, 5);

        grant(Manifest.permission.WRITE_CALENDAR);
        Intent event = started(link);
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
        assertEquals("Markt", event.getStringExtra(CalendarContract.Events.TITLE));
        // 10:00 at +02:00 is 08:00 UTC and 12:30 is 10:30 UTC, so the extras hold UTC epoch
        // millis.
        assertEquals(Instant.parse("2024-05-01T08:00:00Z").toEpochMilli(),
                event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(Instant.parse("2024-05-01T10:30:00Z").toEpochMilli(),
                event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // weekly, interval 2 and occurence 5 turn into the FREQ, INTERVAL and COUNT parts of the
        // rrule.
        assertEquals("FREQ=WEEKLY;INTERVAL=2;COUNT=5", event.getStringExtra("rrule"));
    }

    @Test
    public void playMediaOffersThePlayers() throws Exception {
        String media = AppDriver.BASE + "/song.mp3";
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(media), "audio/mpeg");
        // Both players are registered for exactly the intent the link builds, url and mime type
        // included.
        register(view, "first.player");
        register(view, "second.player");
        Intent chooser = started("moapp:playmedia?url=" + Uri.encode(media) + "&mime_type=audio%2Fmpeg");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The player registered second becomes the chooser's target and the first is offered as an
        // extra choice, each with an explicit component.
        assertEquals("second.player", target.getComponent().getPackageName());
        assertEquals(Uri.parse(media), target.getData());
        assertEquals("audio/mpeg", target.getType());
        Intent other = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("first.player", other.getComponent().getPackageName());
    }

    @Test
    public void downloadFileEnqueuesRequest() throws Exception {
        String file = AppDriver.BASE + "/plan.pdf";
        String link = "moapp:downloadfile?url=" + Uri.encode(file) + "&filename=plan.pdf";
        // Without storage write access the link asks for WRITE_EXTERNAL_STORAGE with request code
        // 2 and enqueues nothing.
        asksFor(link, Manifest.permission.WRITE_EXTERNAL_STORAGE, 2);

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE));
        activity.openUri(Uri.parse(link));
        assertTrue(AppDriver.drainUntil(() -> downloads.getRequestCount() == 1));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(Uri.parse(file), request.getUri());
        // The filename parameter names the file in the public Download folder.
        assertTrue(request.getDestination().toString().endsWith("/Download/plan.pdf"));
    }

    @Test
    public void readerScanOpensScannedPage() throws Exception {
        // Robolectric accepts startActivity for intents that nothing resolves unless
        // checkActivities is on, so here the scan intent is started for a result.
        activity.openUri(Uri.parse("moapp:openreader"));
        assertTrue(AppDriver.drainUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        assertEquals(2000, scan.requestCode);

        String scanned = AppDriver.BASE + "/scanned.html";
        // The scanner's answer is a url in the SCAN_RESULT extra, which the activity then loads.
        comeBack(scan.intent, new Intent().putExtra("SCAN_RESULT", scanned));
        assertTrue(AppDriver.drainUntil(() -> scanned.equals(loadedUrl())));
    }

    @Test
    public void readerWithoutScannerOpensMarket() throws Exception {
        // With checkActivities on, starting an intent that no registered app resolves throws, so
        // the scan request fails and the activity opens the market link for the scanner instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri market = Uri.parse("market://details?id=com.google.zxing.client.android");
        register(new Intent(Intent.ACTION_VIEW, market), "market.app");
        Intent opened = started("moapp:openreader");
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(market, opened.getData());
    }

    private Intent openChooser(String link) throws Exception {
        activity.openUri(Uri.parse(link));
        assertTrue(AppDriver.drainUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Every upload chooser is started with request code 1000, whether or not it was asked for
        // earlier.
        assertEquals(1000, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        return started.intent;
    }

    /** The gallery answers with the picked file. */
    private void pick(Intent chooser) throws Exception {
        // Rewritten on each call, so every pick uploads the same bytes.
        write("picked.jpg", "JPEG-BYTES");
        comeBack(chooser, new Intent().setData(Uri.fromFile(new File(folder.getRoot(), "picked.jpg"))));
    }

    /** The other app covered this one; it answers the request, and this app comes back. */
    private void comeBack(Intent request, Intent result) {
        // Pausing, stopping and restarting first mirror the activity being covered, so the result
        // arrives in the order a real return would produce.
        controller.pause().stop();
        controller.restart();
        // receiveResult finds the request code from the intent that was started for a result, so
        // the chooser intent itself must be passed.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        controller.resume();
    }

    /** The latest "Bitte warten..." dialog shown. */
    private static ProgressDialog waitDialog() {
        ProgressDialog found = null;
        // Keeps the last matching dialog among all shown so far and returns null when none has
        // been shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog
                    && "Bitte warten...".equals(shadowOf((ProgressDialog) dialog).getMessage().toString())) {
                found = (ProgressDialog) dialog;
            }
        }
        return found;
    }

    private void asksFor(String link, String permission, int code) throws Exception {
        // started takes the first intent the link starts; after it nothing else may have been
        // started, so the link stopped at the permission request.
        started(link);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, asked.requestedPermissions[0]);
        assertEquals(code, asked.requestCode);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private Intent started(String link) throws Exception {
        // Clearing first keeps intents left over from earlier steps from being taken as this
        // link's.
        shadowOf(activity).clearNextStartedActivities();
        activity.openUri(Uri.parse(link));
        assertTrue(AppDriver.drainUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    private void write(String name, String text) throws Exception {
        // The name is resolved under the served root and no folders are created, so names must not
        // contain a directory.
        Files.writeString(folder.getRoot().toPath().resolve(name), text);
    }

    private static void grant(String permission) {
        // Granted on the application, which the activity's permission checks also see.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    private static void register(Intent intent, String app) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app;
        info.activityInfo.name = app + ".Main";
        // The package name is what the asserts read back from the chooser intents' components; the
        // class name is the package plus .Main.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private String loadedUrl() {
        return AppDriver.loadedUrl(activity);
    }

    /** The device's media provider, which startActivity asks to scan the camera's file: output. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // Answers any call with the given path as a file uri in EXTRA_STREAM; the other
            // overrides do nothing.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as created successfully.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
