/*
 * Background job started by JsonDownloader.fetchJsonAsync: it downloads and parses the JSON on its
 * own thread and posts the result to the handler, sending null when the download or parse fails.
 */
package org.jallator.android.moapp2.util;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import java.io.IOException;
import java.net.URL;

import org.jallator.android.moapp2.config.AppConfig;
import org.json.JSONException;
import org.json.JSONObject;

final class JsonFetchTask implements Runnable {
    final Context context;
    final AppConfig serverConfig;
    final Location location;
    final URL url;
    final Handler handler;


    JsonFetchTask(Context context, AppConfig serverConfig, Location location, URL url, Handler handler) {
        this.context = context;
        this.serverConfig = serverConfig;
        this.location = location;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            final JSONObject data = JsonDownloader.downloadJson(context, serverConfig, location, url);
            handler.sendMessage(JsonDownloader.JsonResultCallback.createResultMessage(data));

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Failures still send a message, so the waiting callback runs and receives null.
            handler.sendMessage(JsonDownloader.JsonResultCallback.createResultMessage(null));
        }
    }

}
