/*
 * Adapts the library's app-picker screen by supplying its layouts, switching the select-all label
 * and showing or hiding a progress bar whenever the base class reports a change of state.
 */
package com.ralvidor.app

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.android.activity.LibSelectAppActivity

import ip.vpnmaster.bestvpnproxy.unblockwebsite.R

class Activity_SelectApp : LibSelectAppActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_select_app
    }

    override fun getToolbarId(): Int {
        return R.layout.select_app_toolbar
    }

    override fun getItemSearchAppLayoutId(): Int {
        return R.layout.item_select_app
    }

    override fun initView() {

    }

    /**
     * The label names the action the next tap would take. When every app is selected, it offers
     * Unselect All.
     */
    override fun setStateSelectAll() {
        findViewById<TextView>(R.id.tvSelectAll).text = "Unselect All"
    }

    override fun setStateUnSelectAll() {
        findViewById<TextView>(R.id.tvSelectAll).text = "Select All"
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {

    }

    /**
     * The bar switches between VISIBLE and GONE, so a hidden bar takes no layout space.
     */
    override fun showLoading() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }
}
