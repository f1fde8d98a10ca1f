/*
 * An id x held in an AdmobNativeAdId prints as AdmobNativeAdId(x); only the subclass marks the
 * kind.
 */
package com.android.model

/** An ad unit id, by the kind of ad it serves. */
abstract class AdId(val id: String) {
    override fun toString(): String = javaClass.simpleName + "(" + id + ")"
}

class AdmobAdId(id: String) : AdId(id)

class AdmobNativeAdId(id: String) : AdId(id)
