/*
 * Shows a three-page introduction built from screenshot drawables and passes the pages to the
 * library's introduction activity, naming Activity_Main as the screen it leads to.
 */
package com.ralvidor.app

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle

import com.android.activity.LibIntroductionActivity

import ip.vpnmaster.bestvpnproxy.unblockwebsite.R

import java.util.ArrayList

class Activity_HowToUse : LibIntroductionActivity() {
    override fun getToolbarId(): Int = 0

    override fun initView() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing screenshots fall back to a black page
        val listDrawable = ArrayList<Drawable>()
        // Every page keeps its slot even when getDrawable returns null, so the list always holds
        // exactly three entries in screen1, screen2, screen3 order.
        listDrawable.add(getDrawable(R.drawable.screen1) ?: ColorDrawable(Color.BLACK))
        listDrawable.add(getDrawable(R.drawable.screen2) ?: ColorDrawable(Color.BLACK))
        listDrawable.add(getDrawable(R.drawable.screen3) ?: ColorDrawable(Color.BLACK))
        setListDrawable(listDrawable)
    }

    override fun getMainClass(): Class<*> {
        return Activity_Main::class.java
    }
}
