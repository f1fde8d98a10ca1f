/*
 * Supplies the report layout and its toolbar and leaves initView empty, so the screen shows only
 * what LibDisconnectActivity writes into it.
 */
package com.ralvidor.app

import com.android.activity.LibDisconnectActivity

import ip.vpnmaster.bestvpnproxy.unblockwebsite.R

class Activity_Report : LibDisconnectActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_report
    }

    override fun getToolbarId(): Int {
        return R.layout.report_toolbar
    }

    override fun initView() {

    }
}
