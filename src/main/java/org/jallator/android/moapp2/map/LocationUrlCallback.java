/*
 * Turns downloaded JSON into a MapConfig, caches it on the fragment and passes it to onDataLoaded,
 * together with the location kept from LocationCallback.
 */
package org.jallator.android.moapp2.map;

import android.location.Location;

import java.net.MalformedURLException;

import org.jallator.android.moapp2.util.JsonDownloader;
import org.json.JSONException;
import org.json.JSONObject;

class LocationUrlCallback extends JsonDownloader.JsonResultCallback {
    final LocationCallback outer;
    final Location location;

    LocationUrlCallback(LocationCallback outer, Location location) {
        this.outer = outer;
        this.location = location;
    }

    @Override
    public void onJsonResult(JSONObject jsonResult) {
        MapConfig config = null;
        // A detached fragment or an empty result skips parsing, and malformed URLs or JSON are
        // only logged. In each of these cases config stays null.
        if (outer.owner.fragment.getActivity() != null && jsonResult != null) {
            try {
                config = new MapConfig(outer.owner.fragment.getActivity(),
                        jsonResult, outer.owner.mapDataProvider);
            } catch (MalformedURLException | JSONException e) {
                e.printStackTrace();
            }
        }
        // Storing null leaves currentData empty, so the next location callback downloads again.
        outer.owner.fragment.currentData = config;
        outer.owner.fragment.onDataLoaded(
                outer.owner.fragment.getActivity(),
                outer.dataSource,
                outer.owner.fragment.mainActivity,
                config, location, outer.owner.fragment.mapView,
                outer.owner.reload,
                outer.owner.modeObject
        );
    }
}
