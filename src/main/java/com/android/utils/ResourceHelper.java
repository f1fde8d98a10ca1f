/*
 * getIdentifier searches the app's own package and returns 0 when no resource of that name and
 * type exists there. A name such as accent is therefore found only if the app declares it.
 */
package com.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks up an app resource by its name, so that an app may restyle the library by defining it,
 * and falls back to the given default when the app has none.
 */
public class ResourceHelper {
    public static int getColor(Context context, String name, int defaultColor) {
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        return id == 0 ? defaultColor : context.getResources().getColor(id);
    }

    public static Drawable getDrawable(Context context, String name, Drawable defaultDrawable) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? defaultDrawable : context.getDrawable(id);
    }
}
