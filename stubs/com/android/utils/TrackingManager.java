package com.android.utils;

import android.util.Log;

import com.android.model.Country;

/**
 * Stand-in for the analytics service, which can't be had here: it logs each event under the tag
 * TrackingManager and sends nothing.
 */
public class TrackingManager {
    private static final String TAG = "TrackingManager";
    private static TrackingManager instance;

    public static TrackingManager getInstanse() {
        if (instance == null) {
            instance = new TrackingManager();
        }
        return instance;
    }

    public void onStartPressed() {
        Log.d(TAG, "start pressed");
    }

    public void onConnected() {
        Log.d(TAG, "connected");
    }

    public void onDisconnected() {
        Log.d(TAG, "disconnected");
    }

    public void onConnectFailed(Country country) {
        Log.d(TAG, "connect failed " + country);
    }
}
