/*
 * A route's start point, built from the config's start JSON, whose position is the first track
 * point that Route copies into trackPosition.
 */
package org.jallator.android.moapp2.route;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.net.MalformedURLException;

import org.jallator.android.moapp2.map.PoiData;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start point of a route.
 */
public class StartPoint extends PoiData {
    public LatLng trackPosition;

    public StartPoint(Context mContext, JSONObject jsonObj) throws MalformedURLException, JSONException {
        super(mContext, jsonObj);
    }

    @Override
    public boolean hasPosition() {
        return trackPosition != null;
    }
}
