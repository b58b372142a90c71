/*
 * Holds mutable static settings that the rest of the app reads: the two JSON list URLs and the
 * click counts at which ad actions fire. The fields are not final, so code can rewrite them at
 * runtime, as DialogsTest does with the other-apps URL.
 */
package com.music.hamassia.zakaria01.config;

/**
 * Where the app loads its lists from, and on which click counts the ads change. The URLs point at
 * the stand-in server on this machine (stubs/server); an empty URL_OTHER_APPS_JSON turns the
 * other-apps strip off.
 */
public class MyConfig {

    public static String URL_RINGTONES_JSON = "http://localhost:8765/ringtones.json";
    public static String URL_OTHER_APPS_JSON = "http://localhost:8765/other_apps.json";

    // Integer[], not int[], so that Arrays.asList(..).contains(IncClick) finds the count.
    public static Integer[] CLICK_TO_CHANGE_BANNER = {0, 6, 12, 18, 24, 30};
    /**
     * Each value is matched against MainActivity.IncClick; the tests expect the AdMob interstitial
     * on the fourth settings click.
     */
    public static Integer[] CLICK_TO_SHOW_INTERSTITIEL_ADMOB = {4, 20};
    public static Integer[] CLICK_TO_SHOW_INTERSTITIEL_FACEBOOK = {10, 26};
    public static Integer[] CLICK_TO_SHOW_INTERSTITIEL_OTHER_APPS = {8, 16};
}
