/*
 * Helpers for reading colors and URLs out of JSON objects and for reading and writing a JSON
 * object as a UTF-8 file. Lookups use optString, so a missing key behaves like an empty value
 * instead of throwing.
 */
package org.jallator.android.moapp2.util;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.io.IOUtils;

public class JsonUtils {

    /**
     * Accepts 6 or 8 characters and prefixes # when absent; 8 characters are read as RRGGBBAA and
     * reordered because Color.parseColor expects AARRGGBB. Example: 11223344 becomes #44112233,
     * giving alpha 0x44. Empty values, other lengths and strings parseColor rejects return
     * defaultColor.
     */
    public static int getColorOrDefault(JSONObject jsonObject, String key, int defaultColor) {
        try {
            String color = jsonObject.optString(key);
            if (TextUtils.isEmpty(color)) {
                return defaultColor;
            } else if (color.length() == 6 || color.length() == 8) {
                if (color.length() == 8) {
                    // Move the trailing alpha byte to the front (RGBA to ARGB)
                    color =
                            color.substring(color.length() - 2, color.length()) +
                            color.substring(0, color.length() - 2);
                }
                if (!color.startsWith("#")) {
                    color = "#" + color;
                }
                return Color.parseColor(color);
            } else {
                return defaultColor;
            }
        } catch (IllegalArgumentException ignored) {
            return defaultColor;
        }
    }

    /**
     * A missing key gives an empty string, which new URL rejects with MalformedURLException.
     */
    public static URL getUrl(JSONObject jsonObject, String key) throws MalformedURLException {
        return new URL(jsonObject.optString(key));
    }

    /**
     * Reads the whole file as UTF-8 text before parsing; the reader is closed whether parsing
     * succeeds or throws.
     */
    public static JSONObject readJsonFile(File jsonFile) throws IOException, JSONException {
        final InputStreamReader reader = new InputStreamReader(new FileInputStream(jsonFile), "utf-8");
        try {
            return new JSONObject(IOUtils.toString(reader));
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     * Replaces the file's contents with the compact JSON text in UTF-8.
     */
    public static void writeJsonFile(JSONObject jsonObject, File file) throws IOException {
        final OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
        try {
            IOUtils.write(jsonObject.toString(), writer);
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * Behaves like getUrl but returns null instead of throwing for a missing key or malformed
     * value.
     */
    public static URL getUrlOrNull(JSONObject jsonObject, String key) {
        try {
            return new URL(jsonObject.optString(key));
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
