/*
 * Wraps the private "app_preferences" file in protected put and get overloads for strings,
 * booleans and ints, so only subclasses can build or use it.
 */
package com.alrazo.android.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed reads and writes of the app's SharedPreferences.
 */
public class BasePreferenceUtil {
    private static final String PREFERENCES_NAME = "app_preferences";

    private final SharedPreferences preferences;

    protected BasePreferenceUtil(final Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    protected void put(final String key, final String value) {
        // apply() writes to disk in the background, but the next get already sees the new value in
        // memory.
        preferences.edit().putString(key, value).apply();
    }

    protected void put(final String key, final boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    protected void put(final String key, final int value) {
        preferences.edit().putInt(key, value).apply();
    }

    protected String get(final String key) {
        // Null when the key is missing; a key stored with another type makes getString throw
        // ClassCastException, as do the typed gets below.
        return preferences.getString(key, null);
    }

    protected String get(final String key, final String defaultValue) {
        // The default is returned only when the key is absent, not when it holds an empty string.
        return preferences.getString(key, defaultValue);
    }

    protected boolean get(final String key, final boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    protected int get(final String key, final int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    protected boolean hasValue(final String key) {
        // True for a key of any type, even when its stored value equals a default.
        return preferences.contains(key);
    }
}
