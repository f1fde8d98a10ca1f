/*
 * createConfigData fills configDatas, username and password from testProfile, so it must run
 * before those fields are used.
 */
package com.android.model

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * A server location the user can connect to. It is saved as JSON under current_country; its icon
 * is not saved.
 */
class Country(
    val ip: List<String>,
    val countryShort: String,
    val countryLong: String,
    val count: String,
    val proto: String,
    val lastestConnect: String,
    val level: String,
    val test: Boolean,
    val coin: Int,
    var configDatas: MutableList<String>,
    val percent: Float,
    val testProfile: String,
    val type: String
) {
    @Transient
    var iconResource: Drawable? = null
    var username: String = ""
    var password: String = ""

    /**
     * One profile per ip: the profile template with %ip% and %proto% filled in. The credentials
     * come from the template's inline auth-user-pass block, when it has one.
     */
    fun createConfigData(context: Context) {
        // Each ip gets its own copy of the template: with ip a and proto udp, the line remote %ip%
        // %proto% becomes remote a udp.
        configDatas = ip.map { testProfile.replace("%ip%", it).replace("%proto%", proto) }.toMutableList()
        // The block must hold two words, the user and then the password, separated by any
        // whitespace. Without such a block, username and password keep their earlier values.
        Regex("<auth-user-pass>\\s*(\\S+)\\s+(\\S+)\\s*</auth-user-pass>").find(testProfile)?.let {
            username = it.groupValues[1]
            password = it.groupValues[2]
        }
    }
}
