/*
 * Builds a route's settings from a JSON object. "lastchange" and "url" are required, and
 * "lastchange" is read as an int. "waypoints" counts as on only for the exact text "on", and the
 * color falls back to blue. An optional "start" or "end" object becomes a point whose position can
 * come only from the GPX track.
 */
package org.jallator.android.moapp2.route;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.jallator.android.moapp2.util.JsonUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration of a route. contains only meta information and not the
 * waypoints
 */
public class RouteConfig {
	public final boolean showWaypoints;
    public final StartPoint start;
    public final EndPoint end;

	/**
	 * last time the config was changed.
	 */
	public final long lastChange;

	/**
	 * URL to the gpx route format.
	 */
	public final URL url;
    public int routeColor;

	public RouteConfig(Context mContext, JSONObject json)
			throws MalformedURLException, JSONException {
		this.showWaypoints = TextUtils.equals(
				json.optString("waypoints"), "on");
		this.lastChange = json.getInt("lastchange");
		this.url = JsonUtils.getUrl(json, "url");
        this.routeColor = JsonUtils.getColorOrDefault(json, "routecolor", Color.BLUE);

        JSONObject startJsonObject = json.optJSONObject("start");
        if (startJsonObject == null) {
            this.start = null;
        }
        else {
            // Removes the coordinates from the given JSON object itself, so the point's
            // hasPosition depends only on the trackPosition that Route sets.
            startJsonObject.remove("latitude");
            startJsonObject.remove("longitude");
            this.start = new StartPoint(mContext, startJsonObject);
        }

        JSONObject endJsonObject = json.optJSONObject("end");
        if (endJsonObject == null) {
            this.end = null;
        }
        else {
            endJsonObject.remove("latitude");
            endJsonObject.remove("longitude");
            this.end = new EndPoint(mContext, endJsonObject);
        }
	}

}
