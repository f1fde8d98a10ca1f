/*
 * Converts the server-list response into UI models. Each fixed region group (ALL, US, UK, JP, FR,
 * DE, SG) becomes a Category holding its countries and an icon, and each CountryResponse becomes a
 * Country with missing fields replaced by defaults. toListCategories calls toListCountry once per
 * group, and toListCountry calls toCountry once per entry. The response-wide testProfile is passed
 * down to every country. Icons are looked up by resource name through ResourceHelper, with the
 * system default app icon passed as the fallback.
 */
package com.ralvidor.app.mapper

import android.content.Context

import com.android.model.Category
import com.android.model.Country
import com.android.model.CountryResponse
import com.android.model.ListCategoriesResponse
import com.android.utils.ResourceHelper

/**
 * Categories come out in a fixed order: All, United State, United Kingdom, Japan, French, Germany,
 * Singapore. A group that is null or empty is left out, so a response with only US and SG yields
 * two categories. A null data field yields an empty list.
 */
fun ListCategoriesResponse.toListCategories(context: Context): List<Category> {
    val listOfCategories = mutableListOf<Category>()
    val data = this.data
    if (data != null) {
        val allCountries = data.ALL?.list
        if (allCountries != null && allCountries.isNotEmpty()) {
            // A missing testProfile becomes an empty string for every country in the group.
            val listOfCountry = allCountries.toListCountry(
                context, this.testProfile
                    ?: ""
            )
            // The All category uses the ic_server_list icon rather than a regional ic_list_ name.
            listOfCategories.add(
                Category(
                    "All",
                    listOfCountry,
                    ResourceHelper.getDrawable(
                        context,
                        "ic_server_list",
                        context.getDrawable(android.R.drawable.sym_def_app_icon)
                    )
                )
            )
        }

        // Each regional block repeats the All pattern with its own label and its own ic_list_ icon
        // name.
        val usList = data.US?.list
        if (usList != null && usList.isNotEmpty()) {
            val listOfCountry = usList.toListCountry(
                context, this.testProfile
                    ?: ""
            )
            listOfCategories.add(
                Category(
                    "United State", listOfCountry, ResourceHelper.getDrawable(
                        context,
                        "ic_list_us",
                        context.getDrawable(android.R.drawable.sym_def_app_icon)
                    )
                )
            )
        }

        val ukList = data.UK?.list
        if (ukList != null && ukList.isNotEmpty()) {
            val listOfCountry = ukList.toListCountry(
                context, this.testProfile
                    ?: ""
            )
            listOfCategories.add(
                Category(
                    "United Kingdom", listOfCountry, ResourceHelper.getDrawable(
                        context,
                        "ic_list_uk",
                        context.getDrawable(android.R.drawable.sym_def_app_icon)
                    )
                )
            )
        }

        val jpList = data.JP?.list
        if (jpList != null && jpList.isNotEmpty()) {
            val listOfCountry = jpList.toListCountry(
                context, this.testProfile
                    ?: ""
            )
            listOfCategories.add(
                Category(
                    "Japan", listOfCountry, ResourceHelper.getDrawable(
                        context,
                        "ic_list_jp",
                        context.getDrawable(android.R.drawable.sym_def_app_icon)
                    )
                )
            )
        }

        val frList = data.FR?.list
        if (frList != null && frList.isNotEmpty()) {
            val listOfCountry = frList.toListCountry(
                context, this.testProfile
                    ?: ""
            )
            listOfCategories.add(
                Category(
                    "French", listOfCountry, ResourceHelper.getDrawable(
                        context,
                        "ic_list_fr",
                        context.getDrawable(android.R.drawable.sym_def_app_icon)
                    )
                )
            )
        }

        val deList = data.DE?.list
        if (deList != null && deList.isNotEmpty()) {
            val listOfCountry = deList.toListCountry(
                context, this.testProfile
                    ?: ""
            )
            listOfCategories.add(
                Category(
                    "Germany", listOfCountry, ResourceHelper.getDrawable(
                        context,
                        "ic_list_de",
                        context.getDrawable(android.R.drawable.sym_def_app_icon)
                    )
                )
            )
        }

        val sgList = data.SG?.list
        if (sgList != null && sgList.isNotEmpty()) {
            val listOfCountry = sgList.toListCountry(
                context, this.testProfile
                    ?: ""
            )
            listOfCategories.add(
                Category(
                    "Singapore", listOfCountry, ResourceHelper.getDrawable(
                        context,
                        "ic_list_sg",
                        context.getDrawable(android.R.drawable.sym_def_app_icon)
                    )
                )
            )
        }
    }
    // The returned list is new on every call, so callers such as the cached
    // ServerData.listCategories do not share it with earlier results.
    return listOfCategories
}

/**
 * Maps entries one-to-one and keeps their order. Short and long country names default to empty
 * strings when missing.
 */
fun List<CountryResponse>.toListCountry(
    context: Context,
    testProfile: String
): List<Country> {
    val listOfCountry = mutableListOf<Country>()
    this.forEach {
        val shortName = it.country ?: ""
        val longName = it.countryName ?: ""
        listOfCountry.add(it.toCountry(context, shortName, longName, testProfile))
    }
    return listOfCountry
}

/**
 * Arguments are passed by position, so their order must match the Country constructor.
 */
fun CountryResponse.toCountry(
    context: Context,
    countryShort: String,
    countryLong: String,
    testProfile: String
): Country {
    // lastestConnect and level are turned into strings, with 0 as the default, so a missing value
    // becomes "0". The list passed after coin always starts empty.
    val country = Country(
        this.ip ?: mutableListOf(),
        countryShort,
        countryLong,
        this.count ?: "",
        this.proto ?: "",
        (this.lastestConnect ?: 0).toString(),
        (this.level ?: 0).toString(),
        this.test ?: false,
        this.coin ?: 0,
        mutableListOf(),
        this.percent ?: 0f,
        testProfile,
        this.type ?: ""
    )
    // The icon name is built from the lowercased short code, so "US" gives ic_list_us and an empty
    // code gives just ic_list_.
    country.iconResource = ResourceHelper.getDrawable(
        context, "ic_list_" + countryShort.lowercase(),
        context.getDrawable(android.R.drawable.sym_def_app_icon)
    )
    return country
}
