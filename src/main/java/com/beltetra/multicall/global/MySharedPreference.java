/*
 * Static accessors over one private preferences file. String settings fall back to an empty string
 * and int settings to 0, and every write uses apply, which updates the in-memory copy at once and
 * saves to disk in the background. The server list is stored as JSON text, each entry converted by
 * ServerAddress's own toJSON and fromJSON.
 */
package com.beltetra.multicall.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltetra.multicall.entity.ServerAddress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's saved settings, in one SharedPreferences file. The server list is kept as a JSON
 * array of ServerAddress.toJSON objects; getServerList gives null while none is saved.
 */
public class MySharedPreference {
    private static final String PREFS = "multicall";

    /**
     * Fetched on each access; the platform caches one instance per file name, so all accessors see
     * each other's writes at once.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String getString(String key, String def, Context context) {
        return prefs(context).getString(key, def);
    }

    private static void setString(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * A key never written reads as 0, so a fresh install reads 0 for language, orientation,
     * handfree, disturb and region id.
     */
    public static int getIntParameter(String key, Context context) {
        return prefs(context).getInt(key, 0);
    }

    public static void setIntParameter(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getPhoneNumber(Context context) { return getString("phone_number", "", context); }
    public static void setPhoneNumber(String value, Context context) { setString("phone_number", value, context); }

    public static String getAuthCode(Context context) { return getString("auth_code", "", context); }
    public static void setAuthCode(String value, Context context) { setString("auth_code", value, context); }

    public static void setIMEI(String value, Context context) { setString("imei", value, context); }

    /**
     * Unlike the other string settings, this falls back to LanguageUtils.AUTO rather than an empty
     * string.
     */
    public static String getLocaleName(Context context) { return getString("locale_name", LanguageUtils.AUTO, context); }
    public static void setLocaleName(String value, Context context) { setString("locale_name", value, context); }

    public static int getLanguageSetting(Context context) { return getIntParameter("language", context); }
    public static void setLanguageSetting(int value, Context context) { setIntParameter("language", value, context); }

    public static int getOrientationSetting(Context context) { return getIntParameter("orientation", context); }
    public static void setOrientationSetting(int value, Context context) { setIntParameter("orientation", value, context); }

    public static int getHandfreeSetting(Context context) { return getIntParameter("handfree", context); }
    public static void setHandfreeSetting(int value, Context context) { setIntParameter("handfree", value, context); }

    public static int getDisturbSetting(Context context) { return getIntParameter("disturb", context); }
    public static void setDisturbSetting(int value, Context context) { setIntParameter("disturb", value, context); }

    public static int getRegionID(Context context) { return getIntParameter("region_id", context); }
    public static void setRegionID(int value, Context context) { setIntParameter("region_id", value, context); }

    public static List<ServerAddress> getServerList(Context context) {
        // The null default tells a never-saved list apart from a saved empty array, which parses
        // to an empty list.
        String saved = getString("server_list", null, context);
        if (saved == null) return null;
        List<ServerAddress> list = new ArrayList<>();
        // Malformed JSON is only logged: the entries parsed before the error stay in the returned
        // list, so a bad first entry gives an empty list, not null.
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                ServerAddress address = new ServerAddress();
                address.fromJSON(array.getJSONObject(i));
                list.add(address);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Replaces the whole saved list. An empty list is saved as [] and reads back as empty rather
     * than null, while a null list throws from the loop.
     */
    public static void setServerList(List<ServerAddress> list, Context context) {
        JSONArray array = new JSONArray();
        for (ServerAddress address : list) array.put(address.toJSON());
        setString("server_list", array.toString(), context);
    }
}
