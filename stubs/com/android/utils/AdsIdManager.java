package com.android.utils;

/**
 * Stand-in for the ad ids that the ad network hands out: fixed names that tell the requests apart.
 */
public class AdsIdManager {
    public static String getAdmobAppId() {
        return "stand-in-app";
    }

    public static String getAdmobMainBanner() {
        return "stand-in-main-banner";
    }

    public static String getAdmobMainBannerNative() {
        return "stand-in-main-native";
    }

    public static String getAdmobFullDisconnect() {
        return "stand-in-full-disconnect";
    }
}
