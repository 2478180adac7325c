/*
 * Reads and writes single values in the private preference file newshare_data. The typed setter or
 * getter is chosen from the runtime type of the value or the default. Writes go through apply,
 * which updates the in-memory values at once and writes to disk in the background. UserSession
 * keeps its JSON strings here.
 */
package com.sina.jr.newshare.lib.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 简单封装
 */

public class SpHelper {

    /**
     * 移除key
     */
    public static void remove(Context ctx, String key) {

        // All three methods open the same file name, so every key shares one namespace.
        SharedPreferences sp = ctx.getSharedPreferences("newshare_data", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();

        editor.remove(key);

        editor.apply();
    }

    /**
     * 保存
     *
     * @param data String、int、boolean、float、long 按原类型保存，其它类型按 toString 保存
     */
    public static void put(Context ctx, String key, Object data) {

        SharedPreferences.Editor editor =
                ctx.getSharedPreferences("newshare_data", Context.MODE_PRIVATE).edit();

        if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else {
            // Other types, such as Double, are stored as their toString text, so they must be read
            // back with a String default. data must be non-null to reach this call.
            editor.putString(key, data.toString());
        }

        editor.apply();
    }

    /**
     * 获取
     */
    public static Object get(Context ctx, String key, Object defaultObject) {

        Object result = null;

        try {

            SharedPreferences sp =
                    ctx.getSharedPreferences("newshare_data", Context.MODE_PRIVATE);

            // The default's type picks the getter: get(ctx, "k", 0) calls getInt. If "k" holds a
            // String, getInt throws ClassCastException, and the catch turns that into a null
            // result.
            if (defaultObject instanceof String) {
                result = sp.getString(key, (String) defaultObject);
            } else if (defaultObject instanceof Integer) {
                result = sp.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Boolean) {
                result = sp.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Float) {
                result = sp.getFloat(key, (Float) defaultObject);
            } else if (defaultObject instanceof Long) {
                // A default of any other type, or null, matches no branch, and get returns null
                // without reading.
                result = sp.getLong(key, (Long) defaultObject);
            }
        } catch (Exception e) {

            // A null ctx also ends here, because getSharedPreferences is called inside the try.
            e.printStackTrace();
        }

        return result;
    }
}
