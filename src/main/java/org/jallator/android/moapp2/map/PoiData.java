/*
 * Turns one POI's JSON object into display fields, a link and a position. Missing strings become
 * "" and missing URLs become null. The icon and a density-chosen POI image are wrapped in
 * BitmapLoaders whose cache files are named by a hash of the URL, in separate directories.
 */
package org.jallator.android.moapp2.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.jallator.android.moapp2.util.BitmapLoader;
import org.jallator.android.moapp2.util.CacheFiles;
import org.jallator.android.moapp2.util.DisplayUtils;
import org.jallator.android.moapp2.util.UrlHashing;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiData {

	public final String id;
	public final String name;
	public final String description;
	public final URL url;
	public final BitmapLoader icon;
	public final BitmapLoader poiImage;
	public final LatLng position;
	
	public PoiData(Context context, JSONObject json) throws MalformedURLException, JSONException {
		// optString yields "" for a missing key, so these fields are never null.
		id = json.optString("id");
		name = json.optString("name");
		description = json.optString("description");
		url = parseUrl(json, "url");
		URL iconUrl = parseUrl(json, "imgurl");
		// The same icon URL serves every density; it is cached in the info-window images
		// directory.
		icon = iconUrl == null ? null : new BitmapLoader(iconUrl, new File(CacheFiles.mapInfoWindowImagesDir(context), UrlHashing.hash(iconUrl.toString())));
		URL poiImageUrl =
			parseUrl(json, DisplayUtils.getDisplayMetrics(context).densityDpi <= DisplayMetrics.DENSITY_DEFAULT ? "imgurlpoi_small" : "imgurlpoi_big");
		poiImage = poiImageUrl == null ? null : new BitmapLoader(poiImageUrl, new File(CacheFiles.poiImagesDir(context), UrlHashing.hash(poiImageUrl.toString())));
		// Both keys are needed. A key that is present but not numeric throws JSONException.
		position = json.has("latitude") && json.has("longitude")
				? new LatLng(json.getDouble("latitude"), json.getDouble("longitude"))
				: null;
	}

    public boolean hasPosition() {
        return position != null;
    }

    /**
     * Missing or empty values give null. A non-empty but invalid URL throws MalformedURLException,
     * which aborts the POI and the whole MapConfig.
     */
    private URL parseUrl(JSONObject json, String key) throws MalformedURLException {
        String urlString = json.optString(key);
        return !TextUtils.isEmpty(urlString) 
        		? new URL(urlString)
        		: null;
    }
}
