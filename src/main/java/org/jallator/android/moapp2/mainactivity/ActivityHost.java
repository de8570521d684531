/*
 * Operations the activity exposes to UriRouter and its callbacks: permission requests, two pairs
 * of progress indicators, showing fragments, starting intents or handing a URI to another app, and
 * reloading the config. UriRouter pairs showProgress with hideProgress around JSON downloads, uses
 * request code 2000 for QR scans, and calls reloadConfig(true, true) after switching service.
 */
package org.jallator.android.moapp2.mainactivity;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public interface ActivityHost {

    void requestWriteCalendarPermission();

    void showProgressDialog();

    File getExternalCacheDir();

    PackageManager getPackageManager();

    Object getSystemService(String identifier);

    void hideProgress();

    void invalidateOptionsMenu();

    void openUri(Uri uri) throws IOException;

    void requestLocationUpdates();

    void openInOtherApp(Uri uri);

    void hideProgressDialog();

    void reloadConfig(boolean purgeConfig, boolean clearCachedFiles);

    void requestLocationPermission();

    void showFragment(Fragment fragment);

    void requestReadStoragePermission();

    void setPageProgress(int progress);

    void reloadWebView();

    void requestWriteStoragePermission();

    void showProgress();

    void startActivity(Intent intent);

    void startActivityForResult(Intent data, int code);

    void requestWriteContactsPermission();
}
