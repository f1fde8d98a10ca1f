/*
 * Fills the library's country-selection screen with server categories. initView starts a
 * background thread that loads the server data and builds the category list once into the shared
 * ServerData.listCategories cache. It then posts that list to setCategories on the UI thread.
 * Later visits find the cache filled and reuse it without converting the data again.
 */
package com.ralvidor.app

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.android.feature.ServerData
import com.android.activity.LibSelectCountryActivity3

import com.ralvidor.app.mapper.toListCategories

import ip.vpnmaster.bestvpnproxy.unblockwebsite.R

class Activity_SelectCountry : LibSelectCountryActivity3() {

    override fun getLayoutId(): Int = R.layout.activity_select_country

    override fun getToolbarId(): Int {
        return R.layout.select_country_toolbar
    }

    override fun getLinearAds(): LinearLayout {
        return findViewById<LinearLayout>(R.id.adView)
    }

    override fun showLoading() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    override fun initView() {
        Log.d("ServerList", "start")
        // Fetch the server list off the main thread, then show it on the UI thread
        Thread {
            val data = ServerData.getData(this)
            Log.d("ServerList", "start" + ServerData.listCategories)
            // Categories are built only while the cache is empty and data has arrived. If both are
            // null, nothing is posted and the screen gets no categories.
            if (ServerData.listCategories == null && data != null) {
                ServerData.listCategories = data.toListCategories(this)

                // setCategories updates views, so it is posted to the UI thread instead of being
                // called from the worker.
                runOnUiThread {
                    setCategories(ServerData.listCategories)
                }
            }
            else if (ServerData.listCategories != null) {
                runOnUiThread {
                    setCategories(ServerData.listCategories)
                }
            }
        }.start()
    }


}
