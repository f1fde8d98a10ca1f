/*
 * Prepares the VPN library before the splash screen starts. It sets the animation frame bounds,
 * the notification icons, the activity the notification opens and a provider for the apps excluded
 * from the VPN. All of this is registered before super.onCreate, so it is in place when the base
 * class's onCreate runs. The base class then routes to either the introduction or the main
 * activity, whose classes are supplied here.
 */
package com.ralvidor.app

import android.os.Bundle
import android.util.Log

import com.android.activity.LibSplashScreenActivity
import com.google.gson.Gson
import com.vpn.vpnlib.R
import com.vpn.vpnlib.Saver
import com.vpn.vpnlib.VpnManager
import com.vpn.vpnlib.VpnNotifyConfig

import java.util.ArrayList

class Activity_Splash : LibSplashScreenActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setMinMaxFrame(60, 1000)
        VpnManager.setConfig(object : VpnNotifyConfig() {
            override fun getConnectedIcon(): Int {
                return R.drawable.icon
            }

            override fun getNotConnectedIcon(): Int {
                return R.drawable.icon
            }

            override fun getActivity(): Class<*> {
                return Activity_Main::class.java
            }

            override fun getDisableAppList(): Array<String> {
                // Apps excluded from the VPN are stored as a JSON array
                val json = Saver.readString(this@Activity_Splash,"notSelectedApp", "")
                // An empty stored string means nothing has been saved yet and yields an empty
                // list. Otherwise the saved JSON array is parsed with Gson, so ["a","b"] gives two
                // entries.
                val listDisabled: ArrayList<String>? = if (json == "") ArrayList<String>() else Gson().fromJson(
                    json,
                    ArrayList::class.java
                ) as ArrayList<String>?
                val list: Array<String> = listDisabled!!.toArray(arrayOf<String>())
                Log.d("ICT", "listDisabled: $list")
                return list
            }
        })
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return ip.vpnmaster.bestvpnproxy.unblockwebsite.R.layout.activity_splash
    }

    override fun getRawResAnimation(): Int {
        return ip.vpnmaster.bestvpnproxy.unblockwebsite.R.raw.splash
    }

    override fun getIntroductionActivity(): Class<*> {
        return Activity_HowToUse::class.java
    }

    override fun getMainActivity(): Class<*> {
        return Activity_Main::class.java
    }

    override fun getVersionCode(): String {
        return "4"
    }
}
