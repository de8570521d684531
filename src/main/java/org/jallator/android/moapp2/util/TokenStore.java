/*
 * Keeps a history of push device tokens as a JSON array string under one key in a private
 * SharedPreferences file named after the class. addFormerToken appends, replaceTokens resets the
 * history to one token or clears it, and getTokensExcept returns the history as JSON, which
 * HttpHelper sends as Moapp-Former-Device-Tokens. Corrupt stored JSON is logged and treated as an
 * empty list rather than thrown.
 */
package org.jallator.android.moapp2.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TokenStore {

    private static SharedPreferences getPrefs(final Context context) {
        return context.getSharedPreferences(TokenStore.class.getSimpleName(), Context.MODE_PRIVATE);
    }


    /**
     * Empty or null text and text that is not a JSON array all count as empty: "[]" and "{}" give
     * true, ["a"] gives false.
     */
    public static Boolean isEmptyTokenList(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return true;
        }

        try {
            JSONArray json = new JSONArray(jsonText);
            return json.length() == 0;
        }
        catch (JSONException e) {
            Log.e(TokenStore.class.getSimpleName(), "Failed to read JSONArray from String '" + jsonText + "' with Exception: " + e.toString());
            return true;
        }
    }


    /**
     * Each element is converted with toString, so numbers become their text; if any element cannot
     * be read the whole result is an empty list, not a partial one.
     */
    private static ArrayList<String> toStringList(JSONArray jsonArray) {
        if (jsonArray == null) {
            return new ArrayList<>(1);
        }
        int len = jsonArray.length();
        ArrayList<String> result = new ArrayList<String>(len);

        for (int i = 0; i < len; i++) {
            try {
                result.add(jsonArray.get(i).toString());
            }
            catch (JSONException e) {
                Log.e(TokenStore.class.getSimpleName(), "Failed to read from JSONArray at index '" + i + "' with Exception: " + e.toString());
                return new ArrayList<>(1);
            }
        }

        return result;
    }


    /**
     * Null tokens are ignored, and a token equal to the newest entry is not appended again, so
     * repeated calls with one token store it once. An older duplicate further back is still
     * appended: [a,b] plus a gives [a,b,a].
     */
    public static void addFormerToken(Context context, String token) {
        if (token == null) {
            return;
        }

        ArrayList<String> tokenList = loadTokens(context);
        JSONArray json;

        if (tokenList.isEmpty()) {
            tokenList = new ArrayList<>(1);
            tokenList.add(token);
            json = new JSONArray(tokenList);
        }
        else {
            String lastToken = tokenList.get(tokenList.size() - 1);
            if (lastToken != null && lastToken.equals(token)) {
                return;
            }
            tokenList.add(token);
            json = new JSONArray(tokenList);
        }

        saveTokens(context, json);
    }

    /**
     * commit() writes synchronously, so the value is persisted before the method returns; a null
     * array removes the key instead.
     */
    @SuppressLint("CommitPrefEdits")
    private static void saveTokens(Context context, JSONArray json) {
        SharedPreferences.Editor editor = getPrefs(context).edit();

        if (json != null) {
            editor.putString("moapp-former-device-tokens", json.toString());
        }
        else {
            editor.remove("moapp-former-device-tokens");
        }
        editor.commit();
    }


    /**
     * Only the newest entry is compared with the exception: [a,b] except b gives ["a"], [b] except
     * b gives [], but [b,a] except b stays ["b","a"]. An empty or null exception removes nothing.
     */
    public static String getTokensExcept(Context context, String exception) {
        ArrayList<String> tokenList = loadTokens(context);
        if (tokenList.isEmpty()) {
            JSONArray json = new JSONArray(new ArrayList<>(1));
            return json.toString();
        }

        String lastToken = tokenList.get(tokenList.size() - 1);
        if (!TextUtils.isEmpty(exception) && !TextUtils.isEmpty(lastToken) && lastToken.equals(exception)) {
            if (tokenList.size() == 1) {
                JSONArray json = new JSONArray(new ArrayList<>(1));
                return json.toString();
            }
            else {
                tokenList.remove(tokenList.size() - 1);
            }
        }

        JSONArray json = new JSONArray(tokenList);
        return json.toString();
    }

    /**
     * A missing key or unparseable content yields an empty list, which callers treat as no
     * history.
     */
    private static ArrayList<String> loadTokens(Context context) {
        String content = getPrefs(context).getString("moapp-former-device-tokens", null);

        if (content != null) {
            try {
                return toStringList(new JSONArray(content));
            }
            catch (JSONException e) {
                Log.e(TokenStore.class.getSimpleName(), "Failed to read JSONArray from String '" + content + "' with Exception: " + e.toString());
                return new ArrayList<>(1);
            }
        }

        return new ArrayList<>(1);
    }

    /**
     * Discards the whole history: a token leaves a one-element array, and null deletes the stored
     * key.
     */
    public static void replaceTokens(Context context, String token) {
        JSONArray json;
        if (token == null) {
            json = null;
        }
        else {
            ArrayList<String> tokenList = new ArrayList<>(1);
            tokenList.add(token);
            json = new JSONArray(tokenList);
        }
        saveTokens(context, json);
    }

}
