package com.android.model

import android.graphics.drawable.Drawable

/** A group of the server list, with its countries and its icon. */
class Category(val name: String, val countries: List<Country>, val icon: Drawable)
