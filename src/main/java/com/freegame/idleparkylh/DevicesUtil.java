/*
 * Reads the device's ANDROID_ID from secure settings through the Context it holds. getInstance
 * builds a new object on every call and does not cache one.
 */
package com.freegame.idleparkylh;

import android.content.Context;
import android.provider.Settings;

public class DevicesUtil {

    private final Context context;

    private DevicesUtil(Context context) {
        this.context = context;
    }

    public static DevicesUtil getInstance(Context context) {
        return new DevicesUtil(context);
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
