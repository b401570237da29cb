/*
 * Keeps one boolean flag in a private SharedPreferences file, reached through a single lazily
 * built instance so every caller reads and writes the same preferences.
 */
package com.privetra.playstore.androidpay;

import android.content.Context;
import android.content.SharedPreferences;

import com.privetra.playstore.PriveTraApplication;

public class AndroidPaySettings {
    public static final String PREFS_NAME = "AndroidPayPrefs";
    public static final String KEY_DEFAULT = "isDefault";

    private static AndroidPaySettings instance = null;

    SharedPreferences mSettings;

    protected AndroidPaySettings() {
        mSettings = PriveTraApplication.getContext().getSharedPreferences(
                AndroidPaySettings.PREFS_NAME, Context.MODE_PRIVATE
        );
    }

    /**
     * Synchronized so two threads cannot both see null and each build an instance.
     */
    public static synchronized AndroidPaySettings getInstance() {
        if (instance == null)
            instance = new AndroidPaySettings();
        return instance;
    }

    public boolean isDefault() {
        // Gives false until setDefault has stored a value.
        return mSettings.getBoolean(KEY_DEFAULT, false);
    }

    public void setDefault(boolean isDefault) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(KEY_DEFAULT, isDefault);
        // commit writes synchronously, so the calling thread waits for the write.
        editor.commit();
    }
}
