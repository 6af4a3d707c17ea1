/*
 * Each method builds a normal-style typeface from a named system sans-serif family; the context
 * argument is never read, so any context may be passed.
 */
package com.velraren.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Roboto weights through the system's sans-serif families.
 */
public class ZTypeface {

    public static Typeface robotoMedium(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface robotoLight(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface robotoRegular(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }
}
