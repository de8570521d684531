/*
 * Builds a map screen's configuration from JSON. Deep-link query parameters are first written into
 * that JSON, overriding keys of the same name. It then derives the visible bounds, the POIs, the
 * clustering flag and item name, a POI-list URL, GPX route loaders and named image loaders. Every
 * list and map is wrapped as unmodifiable. Any JSON or URL error aborts construction.
 */
package org.jallator.android.moapp2.map;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.jallator.android.moapp2.route.RouteConfig;
import org.jallator.android.moapp2.route.RouteLoader;
import org.jallator.android.moapp2.util.BitmapLoader;
import org.jallator.android.moapp2.util.DeepLink;
import org.jallator.android.moapp2.util.JsonUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapConfig {

	public final LatLngBounds bounds;
	public final List<PoiData> pois;
	public final boolean clusterPins;
	public final String clusterItemName;
	public final URL poiListUrl;
	public final List<RouteLoader> routes;
	public final Map<String, BitmapLoader> images;
	
	public MapConfig(Context context, JSONObject json, DeepLink deepLink) throws MalformedURLException, JSONException {
		// This mutates the caller's JSONObject. Values are strings, but org.json getDouble also
		// parses numeric strings, so a parameter such as centerlat can replace the configured
		// value.
		for (Map.Entry<String, String> entry : deepLink.queryParams.entrySet()) {
			json.put(entry.getKey(), entry.getValue());
		}
		
		bounds = parseBounds(json);
		pois = parsePois(context, json);
		// True only for the exact string "on"; optString returns "" for a missing key, which gives
		// false.
		clusterPins = TextUtils.equals(json.optString("cluster_pins"), "on");
		// Empty string when absent; MarkerInfoAdapter uses it in cluster titles.
		clusterItemName = json.optString("cluster_item_name");
		poiListUrl = JsonUtils.getUrlOrNull(json, "poi_list_url");
		routes = parseRoutes(context, json);
		images = parseImages(context, json);
    }

	/**
	 * All four keys are required, or JSONException is thrown. For example, centerlat 47.0 with
	 * deltalat 0.2 gives latitudes 46.9 to 47.1. A negative deltalat puts south above north, which
	 * LatLngBounds rejects.
	 */
	private LatLngBounds parseBounds(JSONObject json) throws JSONException {
        double centerLatitude = json.getDouble("centerlat");
        double centerLongitude = json.getDouble("centerlong");
        double deltaLatitude = json.getDouble("deltalat");
        double deltaLongitude = json.getDouble("deltalong");

		double halfDeltaLatitude = deltaLatitude / 2;
		double halfDeltaLongitude = deltaLongitude / 2;
		LatLng southwest = new LatLng(centerLatitude - halfDeltaLatitude, centerLongitude - halfDeltaLongitude);
		LatLng northeast = new LatLng(centerLatitude + halfDeltaLatitude, centerLongitude + halfDeltaLongitude);
		return new LatLngBounds(southwest, northeast);
    }

    /**
     * An empty list results when draw_gpx_route or its routes array is missing. Each array element
     * must be an object, or JSONException is thrown.
     */
    private List<RouteLoader> parseRoutes(Context context, JSONObject json) throws MalformedURLException, JSONException {
    	List<RouteLoader> result = new ArrayList<>();
    	JSONObject routeDrawing = json.optJSONObject("draw_gpx_route");
    	if (routeDrawing != null) {
	    	JSONArray array = routeDrawing.optJSONArray("routes");
	    	if (array != null) {
		    	for (int i = 0; i < array.length(); ++i) {
		    		JSONObject routeJson = array.getJSONObject(i);
		    		RouteConfig routeConfig = new RouteConfig(context, routeJson);
		    		result.add(new RouteLoader(routeConfig));
		    	}
	    	}
    	}
    	return Collections.unmodifiableList(result);
    }

	/**
	 * Entries whose density-selected URL is absent are skipped. A repeated name replaces the
	 * earlier loader.
	 */
	private Map<String, BitmapLoader> parseImages(Context context, JSONObject json) throws JSONException {
        Map<String, BitmapLoader> result = new ArrayMap<>();
        JSONArray array = json.optJSONArray("images");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject specJson = array.getJSONObject(i);
                ImageSpec spec = new ImageSpec(specJson);
                URL url = spec.getUrl(context);
                File file = spec.getFile(context);
                if (url != null && file != null) {
                    result.put(spec.name, new BitmapLoader(url, file));
                }
            }
        }
        return Collections.unmodifiableMap(result);
    }
	
	/**
	 * Only top-level keys made entirely of digits are POIs, and the TreeMap orders them
	 * numerically. For example, "10", "2" and "1" give POIs in the order 1, 2, 10.
	 */
	private List<PoiData> parsePois(Context context, JSONObject json) throws MalformedURLException, JSONException {
		SortedMap<Integer, PoiData> poiMap = new TreeMap<>();
        Iterator<String> poiIterator = json.keys();
        while (poiIterator.hasNext()) {
            String key = poiIterator.next();
            if (key.matches("^\\d+$")) {
                // Keys such as "01" and "1" map to the same index, so one replaces the other. A
                // digit string longer than int allows throws NumberFormatException.
                Integer index = Integer.valueOf(key);
                // A numeric key whose value is not an object throws JSONException.
                JSONObject poiJson = json.getJSONObject(key);
                poiMap.put(index, new PoiData(context, poiJson));
            }
        }
        return Collections.unmodifiableList(new ArrayList<>(poiMap.values()));
	}
}
