package org.jallator.android.moapp2.mainactivity;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public interface ActivityHost {

    void clearFragment();

    void closeApp();

    File getExternalCacheDir();

    PackageManager getPackageManager();

    Object getSystemService(String identifier);

    void hideProgress();

    void invalidateOptionsMenu();

    void openExternalUri(Uri uri) throws IOException;

    void openSettings();

    void openUri(Uri uri);

    void refresh();

    void reloadConfig(boolean fullWipe, boolean checkVersion);

    void requestPermissions();

    void showFragment(Fragment fragment);

    void showMainView();

    void showMessage(int resourceId);

    void showOfflineMessage();

    void showPermissionDenied();

    void showProgress();

    void startActivity(Intent intent);

    void startActivityForResult(Intent data, int code);

    void updateTabs();
}
