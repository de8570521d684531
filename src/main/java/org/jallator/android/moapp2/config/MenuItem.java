/*
 * Turns one configuration item into a menu entry: a deep link action, the name, the refresh flag,
 * two image URLs and a tint colour. getImageUrl picks one of the two images by screen density, and
 * getCachedImageFile maps that same choice to a file name in the tab image cache.
 */
package org.jallator.android.moapp2.config;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.URL;

import org.jallator.android.moapp2.util.CacheFiles;
import org.jallator.android.moapp2.util.DeepLink;
import org.jallator.android.moapp2.util.DisplayUtils;
import org.jallator.android.moapp2.util.JsonUtils;
import org.jallator.android.moapp2.util.UrlHashing;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One menu entry built from a single numbered item of the configuration.
 */
public class MenuItem {
    /**
     * Built from the explicit action or else from the url; never null once the constructor
     * returns.
     */
    public final DeepLink action;
    public final String name;
    public final boolean refresh;
    private final URL smallImageUrl;
    private final URL bigImageUrl;
    public final int imageTintColor;

    public MenuItem(final JSONObject menuItemJson) throws JSONException {
        String action = menuItemJson.optString("action");
        // Without an action, the item opens its url in the web view. The url is encoded so its own
        // '?' and '&' stay inside the outer query parameter. Missing both action and url throws
        // JSONException.
        if (TextUtils.isEmpty(action)) {
            action = "moapp:openwebview?url=" + Uri.encode(menuItemJson.getString("url"));
        }
        this.action = new DeepLink(Uri.parse(action));
        name = menuItemJson.getString("name");
        // Only the value 1 enables refresh. A missing key throws JSONException.
        refresh = menuItemJson.getInt("refresh") == 1;
        smallImageUrl = JsonUtils.getUrlOrNull(menuItemJson, "url_img_small");
        bigImageUrl = JsonUtils.getUrlOrNull(menuItemJson, "url_img_big");
        // AppConfig.parseMenuItems always puts this key, so it is not expected from the server.
        imageTintColor = menuItemJson.getInt("image_tint_color");
    }

    public URL getImageUrl(final Context context) {
        // Medium density is 160 dpi: a 160 dpi screen gets the small image, a 240 dpi screen the
        // big one. Either URL may be null.
        if (DisplayUtils.getDisplayMetrics(context).densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return smallImageUrl;
        } else {
            return bigImageUrl;
        }
    }

    public File getCachedImageFile(final Context context) {
        final URL url = getImageUrl(context);
        if (url == null) {
            // No image URL for this density means no cache file to look up, so callers must handle
            // null.
            return null;
        }
        // The cache file name is a hash of the URL chosen for the screen density. A changed URL
        // therefore maps to a different file.
        return new File(CacheFiles.tabImagesDir(context), UrlHashing.hash(url.toString()));
    }
}
