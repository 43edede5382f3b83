/*
 * Typed wrapper over one private SharedPreferences file per app package. putValue stores strings,
 * ints, floats, longs and booleans natively and any other value as Gson JSON text. getValue picks
 * its reader from the default's runtime type, and getObject parses stored JSON into a given class.
 * Writes use apply, so they are saved asynchronously.
 */
package com.altavio.lightidlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

public class Preferences {
    private static String getPreferencesName(Context context) {
        // Example: package com.example.app gives com.example.app_wh_preferences.
        return context.getPackageName() + "_wh_preferences";
    }
    public static void putValue(Context mContext, String key, Object object) {
        SharedPreferences preferences = mContext.getSharedPreferences(getPreferencesName(mContext), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        try {
            // A Double, a null or any custom object misses every typed branch and is saved as JSON
            // text; the Double 1.5, for example, is stored as the string 1.5.
            if (object instanceof String) {
                editor.putString(key, (String) object);
            } else if (object instanceof Integer) {
                editor.putInt(key, (Integer) object);
            } else if (object instanceof Float) {
                editor.putFloat(key, (Float) object);
            } else if (object instanceof Long) {
                editor.putLong(key, (Long) object);
            } else if (object instanceof Boolean) {
                editor.putBoolean(key, (Boolean) object);
            } else {
                Gson gson = new Gson();
                editor.putString(key, gson.toJson(object));
            }
        } catch (Exception e) {
        }
        
        // An exception above is swallowed and the editor is applied anyway, leaving the key
        // unchanged.
        editor.apply();
    }

    public static Object getValue(@NonNull Context mContext, @NonNull String key, @NonNull Object defaultObject) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(getPreferencesName(mContext), Context.MODE_PRIVATE);

        Object value = defaultObject;

        // The default's class selects the getter, so it must match how the key was stored.
        // SharedPreferences throws ClassCastException when the stored value has another type.
        if (defaultObject instanceof String)
            value = sharedPreferences.getString(key, (String) defaultObject);
        else if (defaultObject instanceof Integer)
            value = sharedPreferences.getInt(key, (Integer) defaultObject);
        else if (defaultObject instanceof Boolean)
            value = sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        else if (defaultObject instanceof Float)
            value = sharedPreferences.getFloat(key, (Float) defaultObject);
        else if (defaultObject instanceof Long)
            value = sharedPreferences.getLong(key, (Long) defaultObject);
        else {
            // For any other default, the stored JSON is parsed into the default's class, and a
            // missing or empty entry returns the default itself. Example: a Double default reads
            // back the 1.5 saved by putValue.
            Gson gson = new Gson();
            String json = sharedPreferences.getString(key, "");
            if (!"".equals(json) && json.length() > 0) {
                return gson.fromJson(json, defaultObject.getClass());
            }
        }

        return value;
    }

    /**
     * Works like the JSON branch of getValue, but the target class is passed in and a missing or
     * empty entry gives null.
     */
    public static Object getObject(@NonNull Context mContext, @NonNull String key, @NonNull Class<?> classOfT) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(getPreferencesName(mContext), Context.MODE_PRIVATE);

        Gson gson = new Gson();
        String json = sharedPreferences.getString(key, "");
        if (!"".equals(json) && json.length() > 0) {
            return gson.fromJson(json, classOfT);
        }

        return null;
    }

    public static void removeValue(Context mContext, String key) {
        SharedPreferences preferences = mContext.getSharedPreferences(getPreferencesName(mContext), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }
}
