/*
 * Configures the library's main VPN screen with its layout, toolbar, server-list endpoint and
 * contact email. It also names the activities opened from it for country choice, the disconnect
 * report, app selection and the speed test. The base class decides when each of these getters is
 * called.
 */
package com.ralvidor.app

import android.widget.LinearLayout

import com.android.activity.LibDisconnectActivity
import com.android.activity.LibMainActivity
import com.android.activity.LibSelectAppActivity
import com.android.activity.LibSelectCountryActivity3
import com.ralvidor.app.speedtest.SpeedTestActivity

import ip.vpnmaster.bestvpnproxy.unblockwebsite.R

class Activity_Main : LibMainActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun getToolbarId(): Int {
        return R.layout.main_toolbar
    }

    override fun getPolicyLink(): String {
        return ""
    }

    /**
     * The endpoint carries its request as fixed query parameters, side=android and method=GetVPS,
     * on a bare IP host.
     */
    override fun getServer(): String {
        return "https://203.0.113.10/vpn/back_end/index.php?side=android&method=GetVPS"
    }

    override fun getEmail(): String {
        return "support@example.com"
    }

    /**
     * The package name is read from the running context instead of being hard-coded, so it follows
     * whatever application id the app is built with.
     */
    override fun getPackageAppName(): String {
        return packageName
    }

    override fun getSelectCountryClass(): Class<out LibSelectCountryActivity3> {
        return Activity_SelectCountry::class.java
    }

    override fun getDisconnectClass(): Class<out LibDisconnectActivity> {
        return Activity_Report::class.java
    }

    override fun getSelectApp(): Class<out LibSelectAppActivity> {
        return Activity_SelectApp::class.java
    }

    override fun getSpeedTestClass(): Class<*> {
        return SpeedTestActivity::class.java
    }

    /**
     * The layout returned by getLayoutId must contain a LinearLayout with id adView, because the
     * result is handed back as a non-null LinearLayout.
     */
    override fun getLinearAds(): LinearLayout {
        return findViewById(R.id.adView)
    }

    override fun getDrawableSpeedTest(): Int {
        return R.drawable.ic_speed_test
    }
}
