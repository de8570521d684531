/*
 * Turns one JSON object into a fixed set of app settings: reload interval, change stamps, header
 * and menu colours, menu font and size, two logo URLs, menu items, app package names to check and
 * header-name regexes. The constructor reads everything in one pass. Menu items come from the
 * top-level keys made only of digits, ordered by their numeric value, and each gets the menu image
 * colour. load rebuilds a config from config.json in the app's files directory. isNewer and
 * isModifiedSince compare nothing but lastChange.
 */
package org.jallator.android.moapp2.config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jallator.android.moapp2.util.DisplayUtils;
import org.jallator.android.moapp2.util.JsonUtils;
import org.jallator.android.moapp2.util.ObjectCache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig implements ObjectCache.ObjectValidator<AppConfig> {
    /**
     * config_reloadtime holds minutes; the constructor multiplies by 60, so 15 becomes 900.
     */
    public final int reloadInterval; // In Sekunden
    public final long lastChange;
    private final long imagesLastChange;
    /**
     * Holds 0 when color_head is missing, and hasHeadColor reads 0 as "no colour", so a configured
     * fully transparent black also counts as unset.
     */
    public final int headColor;
    public final int headButtonsColor;
    private final int menuImageColor;
    public final int menuBackgroundColor;
    public final int menuTextColor;
    public final int menuSeparatorColor;
    /**
     * Null when font_name_menu is missing or empty.
     */
    public final Typeface menuTypeface;
    /**
     * 0 when font_size_menu is missing or empty.
     */
    public final int menuTextSize;
    private final URL logoSmallUrl;
    private final URL logoBigUrl;
    public final List<MenuItem> menuItems;
    public final List<String> appsToCheck;
    public final String productName;
    public final List<Pattern> httpHeaderWhitelist;

    /**
     * Throws JSONException when config_reloadtime, lastchange or images_lastchange is missing or
     * not a number; all other keys are optional.
     */
    public AppConfig(final JSONObject json) throws JSONException {
        reloadInterval = json.getInt("config_reloadtime") * 60;
        lastChange = json.getInt("lastchange");
        imagesLastChange = json.getInt("images_lastchange");
        headColor = JsonUtils.getColorOrDefault(json, "color_head", 0);
        headButtonsColor = JsonUtils.getColorOrDefault(json, "color_head_buttons", 0);
        menuImageColor = JsonUtils.getColorOrDefault(json, "color_menu_image", Color.WHITE);
        menuBackgroundColor = JsonUtils.getColorOrDefault(json, "color_menu_bg", Color.parseColor("#dddddd"));
        menuTextColor = JsonUtils.getColorOrDefault(json, "color_menu_text", Color.BLACK);
        menuSeparatorColor = JsonUtils.getColorOrDefault(json, "color_menu_separator", Color.BLACK);
        final String fontNameMenu = json.optString("font_name_menu");
        menuTypeface = !TextUtils.isEmpty(fontNameMenu) ? Typeface.create(fontNameMenu, Typeface.NORMAL) : null;
        final String fontSizeMenu = json.optString("font_size_menu");
        // Integer.parseInt throws NumberFormatException on a value such as "12px", which is not
        // the JSONException this constructor declares.
        menuTextSize = !TextUtils.isEmpty(fontSizeMenu) ? Integer.parseInt(fontSizeMenu) : 0;
        logoSmallUrl = JsonUtils.getUrlOrNull(json, "logo_small");
        logoBigUrl = JsonUtils.getUrlOrNull(json, "logo_big");
        // Must run after menuImageColor is assigned, because parseMenuItems copies that colour
        // into every item's JSON.
        menuItems = parseMenuItems(json);
        appsToCheck = parseAppsToCheck(json);
        productName = json.optString("product_name");
        // optJSONArray yields null when the key is missing or not an array; parsePatterns then
        // returns an empty list.
        httpHeaderWhitelist = parsePatterns(json.optJSONArray("http_header_transmission_whitelist"));
    }

    /**
     * Package-private so ConfigLoader writes, checks and deletes the same file that load reads.
     */
    static File configFile(final Context context) {
        return new File(context.getFilesDir(), "config.json");
    }

    /**
     * A string that is not a valid regex is dropped, so ["^X-.*", "("] yields one pattern. A
     * non-string element throws ClassCastException.
     */
    private List<Pattern> parsePatterns(final JSONArray json) throws JSONException {
        final ArrayList<Pattern> ret = new ArrayList<Pattern>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                final String pattern = (String) json.get(i);
                try {
                    ret.add(Pattern.compile(pattern));
                } catch (final PatternSyntaxException e) {
                    // ignore
                }
            }
        }
        return ret;
    }

    /**
     * Each element is cast to String, so a number in the array throws ClassCastException. The
     * caller gets a read-only copy.
     */
    private List<String> parseAppsToCheck(final JSONObject json) throws JSONException {
        final List<String> ret = new ArrayList<String>();
        final JSONArray appsToCheckJson = json.optJSONArray("check_presence_of_apps");
        if (appsToCheckJson != null) {
            for (int i = 0; i < appsToCheckJson.length(); i++) {
                ret.add((String) appsToCheckJson.get(i));
            }
        }
        return Collections.unmodifiableList(new ArrayList<String>(ret));
    }

    /**
     * Changes the JSON passed in: each item object gets an image_tint_color entry. ConfigLoader
     * saves that same object afterwards, so the file on disk holds the injected colours too.
     */
    private List<MenuItem> parseMenuItems(final JSONObject json) throws JSONException {
        final SortedMap<Integer, MenuItem> sortedItems = new TreeMap<Integer, MenuItem>();
        @SuppressWarnings("unchecked") final Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            final String index = keys.next();
            // Only all-digit keys count. Keys "10", "3", "1" give the order 1, 3, 10, which is
            // numeric, not by text. "01" and "1" both map to 1, and whichever comes later in key
            // iteration replaces the other.
            if (index.matches("^\\d+$")) {
                final Integer ordering = Integer.valueOf(index);
                final JSONObject menuItemJson = json.getJSONObject(index);
                menuItemJson.put("image_tint_color", menuImageColor);
                sortedItems.put(ordering, new MenuItem(menuItemJson));
            }
        }
        return Collections.unmodifiableList(new ArrayList<MenuItem>(sortedItems.values()));
    }

    /**
     * Doesn't check that the file exists; a missing or unreadable file surfaces as IOException.
     */
    public static AppConfig load(final Context context) throws IOException, JSONException {
        final JSONObject json = JsonUtils.readJsonFile(configFile(context));
        return new AppConfig(json);
    }

    public boolean hasHeadButtons() {
        return headButtonsColor != 0;
    }

    /**
     * Any inequality counts, so an older timestamp also reports a change.
     */
    public boolean isModifiedSince(final long timestamp) {
        return lastChange != timestamp;
    }

    /**
     * The context is unused. Any different lastChange counts as newer, even a smaller one.
     */
    @Override
    public boolean isNewer(final Context context, final AppConfig other) {
        return lastChange != other.lastChange;
    }

    public URL getLogoUrl(final Context context) {
        // At 160 dpi (mdpi) or below the small logo is used; 240 dpi (hdpi) takes the big one.
        // Either URL is null when its key is absent.
        if (DisplayUtils.getDisplayMetrics(context).densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return logoSmallUrl;
        } else {
            return logoBigUrl;
        }
    }

    public boolean hasHeadColor() {
        return headColor != 0;
    }
}
