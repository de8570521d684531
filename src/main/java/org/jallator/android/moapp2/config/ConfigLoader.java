/*
 * Caches AppConfig through ObjectCache. It downloads JSON from the URL in an app setting, saves it
 * to config.json and can load it back from disk. Each download attempt's time goes into
 * SharedPreferences, and needsReload compares it with the config's reload interval. The restored
 * and refreshPending flags need restoreState to be called before start: a recreated activity with
 * saved state skips the periodic refresh, and a fresh start allows it.
 */
package org.jallator.android.moapp2.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jallator.android.moapp2.AppSettings;
import org.jallator.android.moapp2.util.HttpHelper;
import org.jallator.android.moapp2.util.JsonUtils;
import org.jallator.android.moapp2.util.ObjectCache;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader extends ObjectCache<AppConfig> {
    private static final String TAG = ConfigLoader.class.getName();
    /**
     * Set by restoreState; start reads it and clears it.
     */
    private boolean restored;
    /**
     * Only start sets this; needsReload returns false while it is false, whatever the elapsed
     * time.
     */
    private boolean refreshPending;

    public ConfigLoader(final Handler handler) {
        super(TAG, handler);
    }

    @SuppressLint("CommitPrefEdits")
    private static void saveLastDownloadAttempt(final Context context, final long milliseconds) {
        final SharedPreferences.Editor pref = context.getSharedPreferences(ConfigLoader.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        pref.putLong("lastDownloadAttempt", milliseconds);
        // commit writes synchronously, so the timestamp is stored before the network request
        // begins.
        pref.commit();
    }

    private static long getLastDownloadAttempt(final Context context) {
        final SharedPreferences pref = context.getSharedPreferences(ConfigLoader.class.getSimpleName(), Context.MODE_PRIVATE);
        // -1 when no attempt was ever recorded, which makes the elapsed time in needsReload larger
        // than any interval.
        return pref.getLong("lastDownloadAttempt", -1);
    }

    @Override
    protected Message createMessage(final AppConfig config) {
        return ObjectCache.NonNullResultCallback.createMessage(config);
    }

    @Override
    protected AppConfig download(final Context context, final AppConfig oldConfig, final AppConfig defaultValue) throws IOException, JSONException {
        final String url = AppSettings.getSetting(context, "com.jallator.android.moapp2.TABSETTINGS_URL");
        // Recorded before connecting, so a failed download still delays the next reload by a full
        // interval.
        saveLastDownloadAttempt(context, System.currentTimeMillis());

        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            conn = HttpHelper.openConnection(context, defaultValue, null, new URL(url), null);
            in = conn.getInputStream();
            // JSONObject throws on a malformed body before anything is written, so the previous
            // config file survives.
            final JSONObject json = new JSONObject(IOUtils.toString(in));
            final AppConfig config = new AppConfig(json);
            // Written only after AppConfig parsed the JSON; a body missing a required key never
            // replaces the stored file.
            JsonUtils.writeJsonFile(json, AppConfig.configFile(context));
            return config;
        } finally {
            IOUtils.closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void start() {
        super.start();
        // Must follow restoreState: with saved state the refresh is skipped once, otherwise it is
        // enabled.
        refreshPending = !restored;
        restored = false;
    }

    public void load(final Context context, final Handler appHandler) {
        loadAsync(context, null, appHandler);
    }

    public void restoreState(final Bundle savedInstanceState) {
        restored = savedInstanceState != null;
    }

    @Override
    protected boolean deleteFile(final Context context) {
        // True when the file is already absent or was deleted.
        return !AppConfig.configFile(context).exists() || AppConfig.configFile(context).delete();
    }

    @Override
    protected boolean needsReload(final Context context, final AppConfig config) {
        // With reloadInterval 900 a reload is due only once more than 900000 ms have passed since
        // the last recorded attempt, and only while refreshPending is set.
        return refreshPending && System.currentTimeMillis() - getLastDownloadAttempt(context) > config.reloadInterval * 1000;
    }

    @Override
    protected AppConfig loadFromDisk(final Context context) {
        // Returns null when the file is missing or fails to read or parse; the stack trace is
        // printed and nothing is thrown.
        if (AppConfig.configFile(context).exists()) {
            try {
                return AppConfig.load(context);
            } catch (final IOException e) {
                e.printStackTrace();
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
