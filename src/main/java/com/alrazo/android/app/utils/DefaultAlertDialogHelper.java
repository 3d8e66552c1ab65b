/*
 * Builds an AlertDialog.Builder preset with a title and message; callers add the buttons and call
 * show themselves.
 */
package com.alrazo.android.app.utils;

import android.app.AlertDialog;
import android.content.Context;

public class DefaultAlertDialogHelper {
    public static AlertDialog.Builder createAlertDialogBuilderWith(Context context, String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }
}
