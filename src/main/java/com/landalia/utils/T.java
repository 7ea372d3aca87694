/*
 * Thin wrappers over Toast.makeText(...).show(), taking a string resource or text. Every call
 * makes a new toast, so repeated calls queue one after another.
 */
package com.landalia.utils;

import android.content.Context;
import android.widget.Toast;

public class T {

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
