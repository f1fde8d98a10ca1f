package com.android.model

/** One server of the backend's server list, as its JSON names the fields. */
class CountryResponse(
    val ip: List<String>?,
    val country: String?,
    val countryName: String?,
    val count: String?,
    val proto: String?,
    val lastestConnect: Long?,
    val level: Int?,
    val test: Boolean?,
    val coin: Int?,
    val percent: Float?,
    val type: String?
)
