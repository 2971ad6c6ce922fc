/*
 * Wraps one SharedPreferences file with typed getters and setters. Most setters append an optional
 * suffix to the key, and objects and lists are stored as Gson JSON strings. A value must be read
 * back with the same key and suffix it was written with; getString, getIntFromFile and getObject
 * take no suffix, so they only see values written with a null or empty suffix.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Reads and writes the app's preferences. A value stored for a user (or a book) is kept under
 * its key followed by that suffix; a null or empty suffix keeps it under the key alone.
 */
public final class PreferenceHelper {

    private static SharedPreferences prefs(Context context) {
        // The name packageName_preferences is the one Android gives the default preferences file,
        // so values here are shared with it.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private static String key(String key, String suffix) {
        // The parts are simply joined: key "progress" with suffix "42" gives "progress42".
        return suffix == null ? key : key + suffix;
    }

    public static void putString(Context context, String value, String key, String suffix) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        prefs(context).edit().putString(key(key, suffix), value).apply();
    }

    public static void save(Context context, String value, String key, String suffix) {
        putString(context, value, key, suffix);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static String getStringWithSuffix(Context context, String key, String suffix) {
        return prefs(context).getString(key(key, suffix), null);
    }

    public static void putBoolean(Context context, boolean value, String key, String suffix) {
        prefs(context).edit().putBoolean(key(key, suffix), value).apply();
    }

    public static boolean getBoolean(Context context, String key, String suffix) {
        // A missing key reads as false; getInt and getFloat likewise read a missing key as 0.
        return prefs(context).getBoolean(key(key, suffix), false);
    }

    public static boolean getUserFlag(Context context, String key, String userId) {
        return getBoolean(context, key, userId);
    }

    public static void putInt(Context context, int value, String key, String suffix) {
        prefs(context).edit().putInt(key(key, suffix), value).apply();
    }

    public static int getInt(Context context, String key, String suffix) {
        return prefs(context).getInt(key(key, suffix), 0);
    }

    public static int getIntFromFile(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putFloat(Context context, float value, String key, String suffix) {
        prefs(context).edit().putFloat(key(key, suffix), value).apply();
    }

    public static float getFloat(Context context, String key, String suffix) {
        return prefs(context).getFloat(key(key, suffix), 0f);
    }

    public static void putObject(Context context, Object value, String key) {
        // Storing null removes the key, as SharedPreferences does for a null string.
        putString(context, value == null ? null : new Gson().toJson(value), key, null);
    }

    public static Object getObject(Context context, Class<?> type, String key) {
        // A null key or a missing value gives null without calling Gson.
        String json = key == null ? null : prefs(context).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static void putList(Context context, List<?> list, String key, String suffix) {
        putString(context, new Gson().toJson(list), key, suffix);
    }

    public static <T> T getList(Context context, TypeToken<T> type, String key, String suffix) {
        String json = getStringWithSuffix(context, key, suffix);
        // The TypeToken carries the full generic type, such as List<String>, which a plain Class
        // can't express.
        return json == null ? null : new Gson().<T>fromJson(json, type.getType());
    }
}
