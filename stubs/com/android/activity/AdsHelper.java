package com.android.activity;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.android.model.AdId;

import java.util.Arrays;

/**
 * Stand-in for the ad network, which can't be had here: it takes the same requests, logs them under
 * the tag AdsHelper, loads no ad, and so never has a full-screen ad loaded.
 */
public class AdsHelper {
    private static final String TAG = "AdsHelper";
    private static AdsHelper instance;

    public static AdsHelper getInstance() {
        if (instance == null) {
            instance = new AdsHelper();
        }
        return instance;
    }

    public void init(Context context, String appId) {
        Log.d(TAG, "init " + appId);
    }

    public void loadBanner(LinearLayout container, AdId[] ids) {
        Log.d(TAG, "banner " + Arrays.toString(ids));
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadFull(Context context, AdId id) {
        Log.d(TAG, "full " + id);
    }
}
