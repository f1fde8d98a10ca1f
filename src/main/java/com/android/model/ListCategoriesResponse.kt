/*
 * Every field is nullable because Gson leaves out what the JSON lacks. Groups are fixed
 * properties, so Gson ignores a group under any other name.
 */
package com.android.model

/** The backend's answer: the servers by group, and the profile template that they share. */
class ListCategoriesResponse(val data: Data?, val testProfile: String?) {
    class Data(
        val ALL: Servers?,
        val US: Servers?,
        val UK: Servers?,
        val JP: Servers?,
        val FR: Servers?,
        val DE: Servers?,
        val SG: Servers?
    )

    class Servers(val list: List<CountryResponse>?)
}
