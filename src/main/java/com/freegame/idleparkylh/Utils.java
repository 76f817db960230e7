/*
 * Static helpers over a Context: app version name and package name, dp-to-pixel conversion,
 * null-to-empty strings, and an uppercase hex MD5 of the first signing certificate.
 */
package com.freegame.idleparkylh;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class Utils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version instead of an exception.
            return "";
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // For example, 50 dp at density 3.0 (xxhdpi) rounds to 150 px.
        return Math.round(dpValue * context.getResources().getDisplayMetrics().density);
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    // never throws: the signature check would pass on an exception
    public static String getSignMd5Str(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // A package with no signatures gets an empty digest, the same result as any failure
            // below; only the first signature is hashed.
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
                // Each byte becomes two uppercase hex digits, so the 16-byte MD5 yields 32
                // characters.
                md5.append(String.format("%02X", b));
            }
            return md5.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
