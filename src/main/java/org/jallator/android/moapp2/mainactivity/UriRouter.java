/*
 * Routes URIs from menus, pages and scans. Links with an http or https scheme open in an in-app
 * web view. moapp links run a named action, such as opening a map, uploading an image, downloading
 * a file, or adding a contact or calendar entry. Anything else goes to another app. All work goes
 * through the ActivityHost set by initialize or subscribe. initialize must run first, because it
 * creates the ImageUploadController that saveState, release and result dispatch use. Activity
 * results are parked by storeActivityResult and delivered by dispatchPendingResult once the config
 * has loaded and the helper is attached.
 */
package org.jallator.android.moapp2.mainactivity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.jallator.android.moapp2.AppSettings;
import org.jallator.android.moapp2.map.MapFragment;
import org.jallator.android.moapp2.map.UrlMode;
import org.jallator.android.moapp2.map.UrlsMode;
import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.config.HandlerAttachable;
import org.jallator.android.moapp2.util.DeepLink;
import org.jallator.android.moapp2.util.JsonDownloader;
import org.jallator.android.moapp2.webview.WebViewFragment;
import org.json.JSONException;
import org.json.JSONObject;
import android.support.v4.content.ContextCompat;

/**
 * Handles URIs, supporting external program intents or internal ones that show a web view.
 */

public class UriRouter {

    private static final String TAG = UriRouter.class.getName();
    /**
     * Created in initialize and attached to a context and config by ContextCallback; it handles
     * image choosing and every activity result except the scan result.
     */
    ImageUploadController helper;
    /**
     * The JSON handlers read this field directly and skip their work when it is null, so responses
     * that arrive after release are dropped.
     */
    ActivityHost host;
    /**
     * At most one result is kept; a second storeActivityResult call before dispatch overwrites the
     * first.
     */
    private ActivityResult pendingResult;

    /**
     * Stores the four service values from a switchconfig link, passing missing query parameters on
     * as null. It then asks the host to reload with the config purged and cached files cleared, so
     * the new service takes effect.
     */
    private void saveServiceConfig(Context context, String serviceId, String tabUrl, String tokenUrl,
                                   String projectNumber) {
        AppSettings.putString(context, "com.jallator.android.moapp2.SERVICE_ID", serviceId);
        AppSettings.putString(context, "com.jallator.android.moapp2.TABSETTINGS_URL", tabUrl);
        AppSettings.putString(context, "com.jallator.android.moapp2.TOKEN_URL", tokenUrl);
        AppSettings.putString(context, "com.jallator.android.moapp2.PROJECT_NUMBER", projectNumber);
        host.reloadConfig(true, true);
    }

    /**
     * Enqueues the file with the system DownloadManager into the public Downloads folder under the
     * given name, with a notification that stays visible after completion.
     */
    private void downloadFile(Context context, URL url, String fileName) {
        int result = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Without write permission only the permission request is made; the download is neither
        // queued nor retried here, so the link must be followed again after the permission is
        // granted.
        if (result != PackageManager.PERMISSION_GRANTED) {
            this.host.requestWriteStoragePermission();
        } else {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url.toString()));

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            DownloadManager manager = (DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE);

            manager.enqueue(request);
        }
    }

    /**
     * Downloads the JSON behind url and turns it into a contact intent through AddressJsonHandler.
     */
    private void addAddress(Context context, AppConfig config, URL url) {
        fetchAndHandle(context, config, url, new AddressJsonHandler(this, context));
    }

    /**
     * Shows progress before the asynchronous fetch. JsonResponseHandler hides it again when the
     * result arrives, even a null one, and only then passes a non-null object to the handler.
     */
    private void fetchAndHandle(Context context, AppConfig config, URL url, JsonHandler handler) {
        this.host.showProgress();
        JsonDownloader.fetchJsonAsync(context, config, null, url, new Handler(new JsonResponseHandler(this, handler)));
    }

    private void handleAction(Context context, AppConfig config, DeepLink deepLink) throws IOException {
        // With no path there is no action name to match, so the whole link goes to another app,
        // just as an unknown path does in the final branch.
        if (deepLink.path == null) {
            this.host.openInOtherApp(deepLink.uri);
        } else if (deepLink.path.contentEquals("openwebview")) {
            String strUri = deepLink.queryParams.get("url");

            if (!TextUtils.isEmpty(strUri)) {
                openWebView(Uri.parse(strUri));
            }
        } else if (deepLink.path.contentEquals("openmap")) {
            String mapUrl = deepLink.queryParams.get("url");

            if (!TextUtils.isEmpty(mapUrl)) {
                // The map mode and the link itself are handed to a new MapFragment.
                openFragment(new UrlMode(new URL(mapUrl)), deepLink);
            }
        } else if (deepLink.path.contentEquals("markwaypoint")) {
            String redirectUrl = deepLink.queryParams.get("redirectURL");

            // redirectURL is required; the map config and waypoint URLs are optional and stay null
            // when absent.
            if (!TextUtils.isEmpty(redirectUrl)) {
                String strMapconfigUrl = deepLink.queryParams.get("mapconfigURL");
                URL mapconfigUrl = null;

                if (!TextUtils.isEmpty(strMapconfigUrl)) {
                    mapconfigUrl = new URL(strMapconfigUrl);
                }

                String strMarkwaypointUrl = deepLink.queryParams.get("markwaypointURL");
                URL markwaypointUrl = null;

                if (!TextUtils.isEmpty(strMarkwaypointUrl)) {
                    markwaypointUrl = new URL(strMarkwaypointUrl);
                }

                UrlsMode mode = new UrlsMode(mapconfigUrl, markwaypointUrl, new URL(redirectUrl));

                openFragment(mode, deepLink);
            }
        } else if (deepLink.path.contentEquals("uploadimage")) {
            String uploadUrl = deepLink.queryParams.get("uploadURL");
            String redirectUrl = deepLink.queryParams.get("redirectURL");

            // Both URLs are needed. The helper opens the chooser and later receives the picked
            // image through dispatchPendingResult.
            if (!TextUtils.isEmpty(uploadUrl) && !TextUtils.isEmpty(redirectUrl)) {
                Uri uploadUri = Uri.parse(uploadUrl);
                Uri redirectUri = Uri.parse(redirectUrl);

                this.helper.openImageChooser(context, uploadUri, redirectUri);
            }
        } else if (deepLink.path.contentEquals("playmedia")) {
            String strUri = deepLink.queryParams.get("url");
            String mimeType = deepLink.queryParams.get("mime_type");

            // Both the media URL and its MIME type are needed to find matching viewers.
            if (!TextUtils.isEmpty(strUri) && !TextUtils.isEmpty(mimeType)) {
                playMedia(new URL(strUri), mimeType);
            }
        } else if (deepLink.path.contentEquals("downloadfile")) {
            String strUri = deepLink.queryParams.get("url");
            String fileName = deepLink.queryParams.get("filename");

            if (!TextUtils.isEmpty(strUri) && !TextUtils.isEmpty(fileName)) {
                downloadFile(context, new URL(strUri), fileName);
            }
        } else if (deepLink.path.contentEquals("addaddress")) {
            String strUri = deepLink.queryParams.get("url");

            if (!TextUtils.isEmpty(strUri)) {
                addAddress(context, config, new URL(strUri));
            }
        } else if (deepLink.path.contentEquals("addevent")) {
            String strUri = deepLink.queryParams.get("url");

            if (!TextUtils.isEmpty(strUri)) {
                addEvent(context, config, new URL(strUri));
            }
        } else if (deepLink.path.contentEquals("switchconfig")) {
            // Unlike the other actions, no parameter is checked here before the values are saved
            // and the config is reloaded.
            saveServiceConfig(
                context,
                deepLink.queryParams.get("service_id"),
                deepLink.queryParams.get("tabsettings_url"),
                deepLink.queryParams.get("token_url"),
                deepLink.queryParams.get("project_number")
            );
        } else if (deepLink.path.contentEquals("openreader")) {
            this.openQrScanner();
        } else {
            this.host.openInOtherApp(deepLink.uri);
        }
    }

    /**
     * Builds one explicit intent per activity that can view the URL with the given MIME type, so
     * the chooser lists exactly those apps. Example: with three matches A, B and C, the chooser
     * wraps C and offers A and B as initial intents. When nothing matches, nothing is started.
     */
    private void playMedia(URL url, String type) {
        List<Intent> targetedShareIntents = new ArrayList<>();
        Intent shareIntent = new Intent(Intent.ACTION_VIEW);
        shareIntent.setDataAndType(Uri.parse(url.toString()), type);
        List<ResolveInfo> resInfo = this.host.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfo) {
            Intent targetedShare = new Intent(shareIntent);
            targetedShare.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            targetedShare.setPackage(resolveInfo.activityInfo.packageName);
            targetedShareIntents.add(targetedShare);
        }

        if (resInfo.size() > 0) {
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.get(targetedShareIntents.size() - 1),
                "\u00d6ffnen in");

            // The wrapped intent is removed so the chooser does not list it twice.
            targetedShareIntents.remove(targetedShareIntents.size() - 1);

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));

            this.host.startActivity(chooserIntent);
        }
    }

    /**
     * Starts an external QR scan with request code 2000, the code that dispatchPendingResult
     * checks for. If launching throws, for instance because no app handles the scan action, the
     * user is sent to the scanner's market listing instead.
     */
    private void openQrScanner() {
        try {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");

            intent.putExtra("SCAN_MODE", "QR_CODE_MODE"); // "PRODUCT_MODE" for bar codes

            this.host.startActivityForResult(intent, 2000);
        } catch (Exception e) {
            Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

            this.host.startActivity(marketIntent);
        }
    }

    private void addEvent(Context context, AppConfig config,
                          URL url) {
        fetchAndHandle(context, config, url, new EventJsonHandler(this, context));
    }

    /**
     * Called after the config has loaded and the helper is attached. The field is cleared before
     * handling, so each stored result is processed once, even if handling throws.
     */
    final void dispatchPendingResult() {
        if (this.pendingResult != null) {
            ActivityResult result = this.pendingResult;

            this.pendingResult = null;

            if (result.requestCode == 2000) {
                if (result.resultCode == Activity.RESULT_OK) {
                    // The scanned text opens in the web view only if it parses as a URL; anything
                    // else is printed and dropped.
                    String contents = result.data.getStringExtra("SCAN_RESULT");

                    if (!TextUtils.isEmpty(contents)) {
                        try {
                            URL url = new URL(contents);

                            openWebView(Uri.parse(url.toString()));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Every other request code is taken as an image-picker result, together with the
                // context stored alongside it.
                helper.onImagePicked(result.context, result.requestCode, result.resultCode, result.data);
            }
        }
    }

    /**
     * Requires initialize to have run first, since helper is dereferenced here.
     */
    public void release() {
        host = null;
        helper.shutdown();
    }

    /**
     * Only stores the result; nothing is handled until dispatchPendingResult runs.
     */
    public void storeActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        this.pendingResult = new ActivityResult(context, requestCode, resultCode, data);
    }

    /**
     * Chooses by scheme. Any scheme that starts with http, so both http and https, opens the
     * in-app web view, moapp runs an action, and other or missing schemes go to another app.
     */
    public void handleUri(Context context, AppConfig config, Uri uri) throws IOException {
        Log.d(TAG, "Calling URI: " + uri.toString());

        DeepLink deepLink = new DeepLink(uri);

        if (deepLink.scheme != null) {
            if (deepLink.scheme.startsWith("http")) {
                openWebView(uri);
            } else if (deepLink.scheme.contentEquals("moapp")) {
                handleAction(context, config, deepLink);
            } else {
                this.host.openInOtherApp(uri);
            }
        } else {
            this.host.openInOtherApp(uri);
        }
    }

    /**
     * Sets the host and asks for the config; when it arrives, ContextCallback attaches the helper
     * and delivers any parked activity result.
     */
    public void subscribe(Context context, HandlerAttachable observable, ActivityHost activityHost) {
        this.host = activityHost;
        observable.loadConfig(new Handler(new ContextCallback(this, context, activityHost)));
    }

    public void openWebView(Uri uri) {
        this.host.showFragment(WebViewFragment.newInstance(uri));
    }

    public void saveState(Bundle outState) {
        helper.saveState(outState);
    }

    /**
     * Creates a fresh helper and restores its saved state; this must come before every other
     * method that uses helper.
     */
    public void initialize(Bundle savedInstanceState, ActivityHost activityHost) {
        this.host = activityHost;
        helper = new ImageUploadController();
        helper.restoreState(savedInstanceState, activityHost);
    }

    public void openFragment(Serializable mode, DeepLink deepLink) {
        this.host.showFragment(MapFragment.newInstance(mode, deepLink));
    }

    /**
     * Implemented by AddressJsonHandler and EventJsonHandler, which turn downloaded JSON into an
     * intent.
     */
    interface JsonHandler {
        void handle(JSONObject jsonObject) throws ParseException, JSONException;
    }

    /**
     * Snapshot of one activity result, kept until the config is ready to dispatch it.
     */
    private class ActivityResult {

        private final Context context;
        private final Intent data;
        private final int requestCode;
        private final int resultCode;

        public ActivityResult(Context context, int requestCode, int resultCode, Intent data) {
            this.context = context;
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
