/*
 * Wraps a private SharedPreferences file with a typed getter and setter for each key. The setters
 * use apply, so a read later in the same process sees the new value at once while the disk write
 * may finish later.
 */
package com.music.hamassia.zakaria01.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings: whether the intro was shown, and the display position of the last
 * played ringtone.
 */
public class SettingsPreferences {

    private static final String PREFS_NAME = "settings";
    private static final String KEY_INTRO = "intro";
    private static final String KEY_LAST_RINGTONE = "last_ringtone";

    private final SharedPreferences preferences;

    public SettingsPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getIntro() {
        // Gives false until updateIntro is called, so a fresh install counts as not yet having
        // seen the intro.
        return preferences.getBoolean(KEY_INTRO, false);
    }

    public void updateIntro(boolean shown) {
        preferences.edit().putBoolean(KEY_INTRO, shown).apply();
    }

    public int getLastRingtone() {
        // Gives 0 when nothing was saved, which is the same as the first position.
        return preferences.getInt(KEY_LAST_RINGTONE, 0);
    }

    public void updateLastRingtone(int position) {
        preferences.edit().putInt(KEY_LAST_RINGTONE, position).apply();
    }
}
