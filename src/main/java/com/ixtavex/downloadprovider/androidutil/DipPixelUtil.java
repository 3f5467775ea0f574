package com.ixtavex.downloadprovider.androidutil;

import android.content.Context;

/**
 * dp to pixel conversion by the screen density.
 */
public class DipPixelUtil {

    /** Rounded to the nearest pixel, e.g. 40dp at density 1.5 gives 60. */
    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, where the cast alone would
        // truncate. For example, 10dp at density 1.33 is 13.3, which gives 13, and 59.6 gives 60.
        return (int) (dip * density + 0.5f);
    }
}
