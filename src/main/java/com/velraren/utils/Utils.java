package com.velraren.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velraren.vo.UserVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * App-wide helpers: the stored user and other preferences, text formatting and image files.
 */
public class Utils {

    /**
     * Renaming this file loses the stored user and every other preference.
     */
    private static final String PREFS = "velraren";

    private static final String KEY_USER = "user";

    private static final String KEY_LOGIN_CLEARED = "isLoginClearedForServerUpdate";

    /**
     * Last location fix, set by Dashboard; null until one arrives.
     */
    public static SingleShotLocationProvider.GPSCoordinates location;

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The stored user, or null when none is stored (or it cannot be read).
     */
    public static UserVo getUser(Context ctx) {
        // An unreadable stored value also gives null, so it is treated like no user.
        String json = prefs(ctx).getString(KEY_USER, null);
        if (json == null) {
            return null;
        }
        try {
            return new ObjectMapper().readValue(json, UserVo.class);
        } catch (IOException e) {
            Log.e("Utils", e.toString());
            return null;
        }
    }

    /**
     * Stores the user as JSON, with its locally chosen address; null clears it.
     */
    public static void setUser(Context ctx, UserVo user) {
        if (user == null) {
            prefs(ctx).edit().remove(KEY_USER).apply();
            return;
        }
        try {
            // apply writes in the background. If serialising fails, the previously stored user
            // stays.
            prefs(ctx).edit().putString(KEY_USER, new ObjectMapper().writeValueAsString(user)).apply();
        } catch (IOException e) {
            Log.e("Utils", e.toString());
        }
    }

    public static String getSharedPreference(Context ctx, String key) {
        return prefs(ctx).getString(key, null);
    }

    public static void setSharedPreference(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static void deleteSharedPreference(Context ctx, String key) {
        prefs(ctx).edit().remove(key).apply();
    }

    /**
     * Whether the one-time clearing of the stored user on first launch has been done.
     */
    public static boolean getIsLoginClearedForServerUpdate(Context ctx) {
        // Defaults to false, so a fresh install reports the clearing as not yet done.
        return prefs(ctx).getBoolean(KEY_LOGIN_CLEARED, false);
    }

    public static void setIsLoginClearedForServerUpdate(Context ctx, boolean cleared) {
        prefs(ctx).edit().putBoolean(KEY_LOGIN_CLEARED, cleared).apply();
    }

    /**
     * The view's text trimmed, or null when it is empty.
     */
    public static String getText(TextView view) {
        String text = view.getText().toString().trim();
        // Whitespace-only text also gives null.
        return text.isEmpty() ? null : text;
    }

    /**
     * HTML that shows text in the given colour, e.g. "#87c440", for Html.fromHtml.
     */
    public static String getColoredSpanned(String text, String color) {
        // For example ("Paid", "#87c440") gives "<font color=#87c440>Paid</font>".
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * Capitalises the first letter of each word and lower-cases the rest; null stays null.
     */
    public static String toTitleCase(String input) {
        if (input == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(input.length());
        // Only whitespace starts a word: "out for DELIVERY" gives "Out For Delivery", but
        // "pre-order" gives "Pre-order".
        boolean nextUpper = true;
        for (char c : input.toCharArray()) {
            if (Character.isWhitespace(c)) {
                nextUpper = true;
                sb.append(c);
            } else if (nextUpper) {
                sb.append(Character.toTitleCase(c));
                nextUpper = false;
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    /**
     * Formats a number given as text with 2 decimals, e.g. "1" gives "1.00".
     */
    public static String roundOff(String value) {
        // Throws NumberFormatException for text that is not a number, and NullPointerException for
        // null.
        return roundOff(Double.parseDouble(value));
    }

    /**
     * Formats a number with 2 decimals, e.g. 1 gives "1.00".
     */
    public static String roundOff(double value) {
        // Locale.US always uses "." as the separator, whatever default MyContextWrapper set. For
        // example 2.5 gives "2.50".
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Replaces every Unicode decimal digit (Arabic-Indic and others) with its ASCII digit.
     */
    public static String replaceNonstandardDigits(String input) {
        StringBuilder sb = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Works per char. "٣٤" gives "34", while digits outside the Basic Multilingual Plane
            // are surrogate pairs and stay unchanged.
            if (Character.isDigit(c) && (c < '0' || c > '9')) {
                sb.append((char) ('0' + Character.getNumericValue(c)));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Decodes the image at uri, scaled down by powers of two while both sides stay at least
     * requiredSize.
     */
    public static Bitmap decodeUri(Context ctx, Uri uri, int requiredSize) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This pass only reads the size and allocates no pixels.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }

        int width = bounds.outWidth;
        int height = bounds.outHeight;
        int scale = 1;
        // Example: 4000x3000 with requiredSize 1000 halves once to 2000x1500 (scale 2), since 750
        // would fall below 1000. If the size could not be read it is -1, and scale stays 1.
        while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        // The first stream was consumed, so the uri is opened again.
        try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * Writes the bitmap as a JPEG into the app's cache folder and returns the file.
     */
    public static File persistImage(Context ctx, Bitmap bitmap) throws IOException {
        // Names differ by millisecond; two calls in the same millisecond write the same file. The
        // system may clear the cache folder.
        File file = new File(ctx.getCacheDir(), "profile_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return file;
    }
}
