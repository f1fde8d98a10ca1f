/*
 * Every call opens the preferences file vpn_saver in private mode and reads or writes a single
 * key. Writes use apply, so they return at once and reach disk later, while reads in the same
 * process see them right away.
 */
package com.vpn.vpnlib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences: the VPN state, the chosen country, the traffic texts and the apps left
 * out of the VPN, all in one private file.
 */
public class Saver {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("vpn_saver", Context.MODE_PRIVATE);
    }

    public static boolean readBoolean(Context context, String key, boolean defValue) {
        // SharedPreferences throws ClassCastException when the key holds a value of another type,
        // and this holds for every typed read here.
        return prefs(context).getBoolean(key, defValue);
    }

    public static long readLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static String readString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void write(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void write(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void write(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
