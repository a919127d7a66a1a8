/*
 * Stores the device width and height in private preferences. initialize must run first, since the
 * other methods use the static prefs it sets, and width falls back to 480 when unset.
 */
package com.alrevio.motutv1.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceScreenDimensions {

    private static SharedPreferences prefs;

    public static void initialize(Context appContext) {
        prefs = appContext.getSharedPreferences("homefortv", Context.MODE_PRIVATE);
    }

    public static void setDefaults(int width, int height) {
        prefs.edit().putInt("deviceWidth", width).putInt("deviceHeight", height).apply();
    }

    public static int getDefaultWidth() {
        return prefs.getInt("deviceWidth", 480);
    }
}
