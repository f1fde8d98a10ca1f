/*
 * Four abstract getters that an app subclass must implement; the class holds no state and gives no
 * defaults, so every value comes from the subclass.
 */
package com.vpn.vpnlib;

/**
 * What the app gives VpnManager for its status notification and for the engine: the icons, the
 * screen the notification opens, and the packages kept out of the VPN.
 */
public abstract class VpnNotifyConfig {
    public abstract int getConnectedIcon();

    public abstract int getNotConnectedIcon();

    public abstract Class<?> getActivity();

    public abstract String[] getDisableAppList();
}
