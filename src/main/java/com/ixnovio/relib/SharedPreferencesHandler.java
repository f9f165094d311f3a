/*
 * Wraps the app's default SharedPreferences in overloaded getters and setters, one per value type,
 * each keyed by name. A constructor binds _settings, which every getter reads and every setter
 * edits. Getters return the caller's default on any exception, and setters write one key per call
 * and commit it at once.
 */
package com.ixnovio.relib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class SharedPreferencesHandler {
    private final String LOG_TAG = "SharedPreferencesHandler";
    private SharedPreferences _settings = null;
    /**
     * Holds the editor from the latest setter call; each setter replaces it before use, so no
     * edits carry over between calls.
     */
    private SharedPreferences.Editor _editor = null;

    public SharedPreferencesHandler(Context context) {
        Log.i(LOG_TAG, "SharedPreferencesHandler object created.");

        // Attempt to create default shared preferences
        _settings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferencesHandler(Context context, int preferencesResource, boolean readExistingValues) {
        Log.i(LOG_TAG, "SharedPreferencesHandler object created.");

        _settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Loads the XML resource's defaults into the same preferences without overwriting keys
        // that already hold values; with readExistingValues false, Android skips this once
        // defaults were applied before.
        PreferenceManager.setDefaultValues(context, preferencesResource, readExistingValues);
    }

    public Boolean getValueFromSP(String key, Boolean defValue) {
        Log.i(LOG_TAG, "Getting value for parameter '" + key + "'");
        try {
            // A key holding another type makes getBoolean throw ClassCastException, so a key saved
            // as the String "true" reads as defValue.
            return _settings.getBoolean(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public Float getValueFromSP(String key, Float defValue) {
        Log.i(LOG_TAG, "Getting value for parameter '" + key + "'");
        try {
            return _settings.getFloat(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public int getValueFromSP(String key, int defValue) {
        Log.i(LOG_TAG, "Getting value for parameter '" + key + "'");
        try {
            // Stored values are not converted: with 5L saved under "n", getValueFromSP("n", 0)
            // returns 0.
            return _settings.getInt(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public Long getValueFromSP(String key, Long defValue) {
        Log.i(LOG_TAG, "Getting value for parameter '" + key + "'");
        try {
            return _settings.getLong(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public String getValueFromSP(String key, String defValue) {
        Log.i(LOG_TAG, "Getting value for parameter '" + key + "'");
        try {
            return _settings.getString(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public Boolean setValueToSP(String key, Boolean value) {
        Log.i(LOG_TAG, "Setting value for parameter '" + key + "'");
        _editor = _settings.edit();
        _editor.putBoolean(key, value);
        // commit writes synchronously and returns false if the write fails.
        return _editor.commit();
    }

    public Boolean setValueToSP(String key, Float value) {
        Log.i(LOG_TAG, "Setting value for parameter '" + key + "'");
        _editor = _settings.edit();
        _editor.putFloat(key, value);
        return _editor.commit();
    }

    public Boolean setValueToSP(String key, int value) {
        Log.i(LOG_TAG, "Setting value for parameter '" + key + "'");
        _editor = _settings.edit();
        _editor.putInt(key, value);
        return _editor.commit();
    }

    public Boolean setValueToSP(String key, Long value) {
        Log.i(LOG_TAG, "Setting value for parameter '" + key + "'");
        _editor = _settings.edit();
        // Replaces any value of another type under this key.
        _editor.putLong(key, value);
        return _editor.commit();
    }

    public Boolean setValueToSP(String key, String value) {
        Log.i(LOG_TAG, "Setting value for parameter '" + key + "'");
        _editor = _settings.edit();
        _editor.putString(key, value);
        return _editor.commit();
    }
}
