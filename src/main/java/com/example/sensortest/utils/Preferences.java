/*
 * Wraps one private SharedPreferences file chosen by name. getInstance builds a new wrapper on
 * every call, but wrappers created with the same name read and write the same file.
 */
package com.example.sensortest.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One private SharedPreferences file, named by the caller.
 */
public class Preferences {
    private final SharedPreferences mSharedPreferences;

    private Preferences(Context context, String name) {
        mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static Preferences getInstance(Context context, String name) {
        return new Preferences(context, name);
    }

    public int getInt(String key, int defValue) {
        return mSharedPreferences.getInt(key, defValue);
    }

    public boolean putInt(String key, int value) {
        // commit() writes synchronously and returns whether the write succeeded.
        return mSharedPreferences.edit().putInt(key, value).commit();
    }
}
