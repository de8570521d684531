/*
 * Resolves named settings by looking first in a private preferences file and then in the manifest
 * meta-data, and reports the app's title, the OS release and version data. putString writes the
 * override that getSetting reads first, so storing null falls back to the manifest value again.
 * The version getters share getPackageInfo and return 0 or null instead of throwing when the
 * package cannot be found.
 */
package org.jallator.android.moapp2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import org.jallator.android.moapp2.config.AppConfig;

/**
 * The one setting store. A value stored with putString (switchconfig) wins over the manifest
 * meta-data of the same name, so the config download, the headers and the token registration all
 * read the switched values.
 */
public class AppSettings {

    /**
     * The file is named after the class's simple name, so renaming the class starts from an empty
     * store.
     */
    private static SharedPreferences getPrefs(final Context context) {
        return context.getSharedPreferences(AppSettings.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the stored one, so the manifest value applies again.
     */
    @SuppressLint("CommitPrefEdits")
    public static void putString(final Context context, final String name, final String value) {
        // commit writes synchronously, so a getSetting right after this call already sees the new
        // value.
        getPrefs(context).edit().putString(name, value).commit();
    }

    /**
     * Returns null when the setting is neither stored nor in the manifest.
     */
    public static String getSetting(final Context context, final String name) {
        final String value = getPrefs(context).getString(name, null);
        if (value != null) {
            return value;
        }
        try {
            final ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Meta-data can hold numbers or booleans; toString turns, for example, an integer 15
            // into "15".
            final Object metaData = info.metaData == null ? null : info.metaData.get(name);
            return metaData == null ? null : metaData.toString();
        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The config's product name when it has one, else the app's label. config may be null.
     */
    public static String getAppTitle(final Context context, final AppConfig config) {
        if (config != null && !TextUtils.isEmpty(config.productName)) {
            return config.productName;
        }
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getBuildVersion(final Context context) {
        // The context is not used; the result is the device's Android release string, not the
        // app's version.
        return Build.VERSION.RELEASE;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(final Context context) {
        final PackageInfo info = getPackageInfo(context);
        // 0 stands for an unknown version code.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersion(final Context context) {
        final PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    private static PackageInfo getPackageInfo(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
