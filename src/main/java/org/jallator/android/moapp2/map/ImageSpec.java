/*
 * Describes a named image from JSON with optional low- and high-density URLs. It picks one URL by
 * screen density and derives a cache file in the map images directory, named by a hash of that
 * URL.
 */
package org.jallator.android.moapp2.map;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.URL;

import org.jallator.android.moapp2.util.CacheFiles;
import org.jallator.android.moapp2.util.DisplayUtils;
import org.jallator.android.moapp2.util.JsonUtils;
import org.jallator.android.moapp2.util.UrlHashing;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSpec {

	public final String name;
	
	private final URL smallUrl;
	
	private final URL bigUrl;

    public ImageSpec(JSONObject json) throws JSONException {
        // getString throws JSONException when "name" is missing. Either URL may be null.
        this.name = json.getString("name");
        this.smallUrl = JsonUtils.getUrlOrNull(json, "url_small");
        this.bigUrl = JsonUtils.getUrlOrNull(json, "url_big");
    }

    public File getFile(Context context) {
        URL url = getUrl(context);
        // Null when the URL for this density is absent. For example, a 160 dpi device with only
        // url_big gets null; there is no fallback to the other URL.
        return url == null ? null : new File(CacheFiles.mapImagesDir(context), UrlHashing.hash(url.toString()));
    }

    public URL getUrl(Context context) {
        // DENSITY_DEFAULT is 160 dpi. At or below it the small URL is used; for example, a 240 dpi
        // screen gets bigUrl.
        return DisplayUtils.getDisplayMetrics(context).densityDpi <= DisplayMetrics.DENSITY_DEFAULT
                ? smallUrl
                : bigUrl;
    }
}
