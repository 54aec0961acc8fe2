package com.renroren.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class My_Utils {

    /**
     * Minutes and two-digit seconds, with hours in front only when there are any: 185000 gives
     * "3:05", 3725000 gives "1:02:05".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / 3600000;
        long minutes = milliseconds % 3600000 / 60000;
        long seconds = milliseconds % 60000 / 1000;
        String text = (hours > 0 ? hours + ":" + (minutes < 10 ? "0" : "") : "") + minutes + ":";
        return text + (seconds < 10 ? "0" : "") + seconds;
    }

    /**
     * Reads the app's default SharedPreferences; a key never written reads 0.
     */
    public static int getIntPreferences(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static void setIntPreferences(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
