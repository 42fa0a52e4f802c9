package top.tordedor.foundation.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves and reads single values (String, Integer, Boolean, Float, Long) in the app's shared
 * preferences; the type of a value is told by the type of the value or default given.
 */
public class SPUtil {

    private static final String FILE_NAME = "share_data";

    private SPUtil() {
    }

    /**
     * Every method reads and writes the one file "share_data". Keys must be unique across all
     * callers.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves the value under the key; any type other than the ones above is saved as its text.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, such as Double, is stored as text, and get returns it as a String
            // only when given a String or null default. A null value removes the key.
            editor.putString(key, value != null ? value.toString() : null);
        }
        // apply() updates memory at once and writes to disk in the background, so a get right
        // after sees the new value.
        editor.apply();
    }

    /**
     * @return the value under the key, read as the type of the default, or the default when the
     * key is not saved
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        // The default's type must match the stored type; a mismatch makes SharedPreferences throw
        // ClassCastException. With a null default, the key is read as a String.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return sp.getString(key, defaultValue != null ? defaultValue.toString() : null);
    }
}
