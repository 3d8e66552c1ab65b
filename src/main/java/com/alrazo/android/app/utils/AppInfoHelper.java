package com.alrazo.android.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoHelper {
    /** The installed versionName, or an empty string when the package can't be read. */
    public static String getCurrentAppVersion(Context context) {
        try {
            // versionName can itself be null when the manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
