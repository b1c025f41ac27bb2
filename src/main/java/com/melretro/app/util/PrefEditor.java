/*
 * Stores and reads string values in one private preferences file named "AppData", so a value saved
 * by setData can be read back by getData with the same key.
 */
package com.melretro.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefEditor {

    public static void setData(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread before returning.
        sp.edit().putString(key, value).commit();
    }


    public static String getData(Context context, String key, String def) {
        SharedPreferences sp = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
        // Returns def when the key is absent.
        return sp.getString(key, def);
    }
}
