/*
 * Switches the locale of a context's resources and of its application's resources.
 */
package com.alrazo.android.app.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleHelper {
    /** Applies the locale to the configuration of the context and of the application. */
    public static void updateConfiguration(Context context, Locale locale) {
        apply(context.getResources(), locale);
        // Both are updated because an activity's resources and the application's can be separate
        // objects, and updating only one leaves the other in the old language.
        apply(context.getApplicationContext().getResources(), locale);
    }

    private static void apply(Resources resources, Locale locale) {
        // A copy is changed, so the live configuration is untouched until updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
