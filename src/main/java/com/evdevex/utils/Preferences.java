package com.evdevex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: login state, favourite ids, the sleep timer and the display options.
 */
public class Preferences {
    private static final String PREFS_NAME = "xity_90";
    /**
     * Package-private keys. The public keys below are the ones other classes pass to setBoolean.
     */
    static final String KEY_LOGGED_IN = "is_logged_in";
    static final String KEY_FAVOURITES = "favourites";
    static final String KEY_TIMER_MINUTES = "sleep_timer_minutes";
    public static final String KEY_DARK_MODE = "dark_mode";
    public static final String KEY_HIDE_BOTTOM = "hide_bottom_view";
    public static final String KEY_SHOW_TIMER = "show_timer";

    private final SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(KEY_LOGGED_IN, false);
    }

    /**
     * Favourite song ids as one comma-separated string; "" when there are none.
     */
    public String getFavorites() {
        // Returns "" when nothing is stored.
        return prefs.getString(KEY_FAVOURITES, "");
    }

    public void setFavorites(String favorites) {
        // apply writes in the background. Reads through this same file see the new value at once.
        prefs.edit().putString(KEY_FAVOURITES, favorites).apply();
    }

    /**
     * The sleep timer's minutes; the player reads them through AppState.launchCount.
     */
    public int getLaunchCount() {
        // 0 means the timer is off, matching the first option in BaseActivity's timer list.
        return prefs.getInt(KEY_TIMER_MINUTES, 0);
    }

    public void setSleepTimer(int minutes) {
        prefs.edit().putInt(KEY_TIMER_MINUTES, minutes).apply();
    }

    public boolean isDarkMode() {
        return prefs.getBoolean(KEY_DARK_MODE, false);
    }

    public boolean isBottomViewHidden() {
        return prefs.getBoolean(KEY_HIDE_BOTTOM, false);
    }

    public boolean isTimerShown() {
        // The timer is shown unless it was turned off.
        return prefs.getBoolean(KEY_SHOW_TIMER, true);
    }

    /**
     * Accepts any key. Callers use the public KEY_ constants.
     */
    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
