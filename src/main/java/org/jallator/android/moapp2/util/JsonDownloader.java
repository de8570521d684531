/*
 * Downloads a URL through HttpHelper and parses the body as a JSON object. fetchJsonAsync runs the
 * download on a new thread via JsonFetchTask, which posts the result to the given Handler;
 * JsonResultCallback turns that message back into an onJsonResult call on the handler's thread.
 */
package org.jallator.android.moapp2.util;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jallator.android.moapp2.config.AppConfig;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.io.IOUtils;

public class JsonDownloader {

    private static final String logTag = JsonDownloader.class.getName();

    /**
     * Returns at once; the result arrives later as a handler message, with null after an I/O or
     * parse failure.
     */
    public static void fetchJsonAsync(final Context context, final AppConfig serverConfig, final Location location,
                                      final URL url, final Handler handler) {
        final Thread thread = new Thread(new JsonFetchTask(context, serverConfig, location, url,
                handler));
        thread.start();
    }

    /**
     * Blocks while downloading; the whole body is read before parsing, and the finally block
     * closes the stream and disconnects even when reading or parsing throws. A body that is not a
     * JSON object throws JSONException.
     */
    static JSONObject downloadJson(final Context context, final AppConfig serverConfig, final Location location,
                                   final URL url) throws IOException, JSONException {
        Log.d(logTag, "Downloading JSON file from " + url);
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        try {
            connection = HttpHelper.openConnection(context, serverConfig, location, url, null);
            inputStream = connection.getInputStream();
            return new JSONObject(IOUtils.toString(inputStream));
        } finally {
            IOUtils.closeQuietly(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static abstract class JsonResultCallback implements Handler.Callback {
        public abstract void onJsonResult(JSONObject jsonObject);

        /**
         * The object, possibly null, travels in obj, which is where handleMessage reads it back.
         */
        final public static Message createResultMessage(JSONObject jsonObject) {
            final Message ret = new Message();
            ret.obj = jsonObject;
            return ret;
        }

        /**
         * The handler must only receive messages built by createResultMessage, since obj is cast
         * to JSONObject; every message is reported as consumed.
         */
        public final boolean handleMessage(Message msg) {
            onJsonResult((JSONObject) msg.obj);
            return true;
        }
    }
}
