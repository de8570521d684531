package org.jallator.android.moapp2.map;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jallator.android.moapp2.util.HttpHelper;

/**
 * Posts a coordinate to a URL off the main thread, then opens the coordinate URI unless the post
 * failed.
 */
class SubmitCoordinatesTask extends AsyncTask<Void, Void, Void> {
    final CrosshairController owner;
    final URL url;
    final LatLng position;
    boolean failed;

    SubmitCoordinatesTask(CrosshairController owner, URL url, LatLng position) {
        this.owner = owner;
        this.url = url;
        this.position = position;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = HttpHelper.openConnection(owner.context,
                    owner.dataSource, null, url, new CoordinatePostWriter(this));
            // finally still runs on this early return, with connection null.
            if (connection == null)
                return null;
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void s) {
        owner.mainActivity.hideProgressDialog();
        // A failed post opens nothing, so the user stays on the map and can save again.
        if (!failed)
            owner.openCoordinateUri(position);
    }
}
