/*
 * showWithoutCount builds and shows the dialog at once and keeps no record of earlier prompts.
 * Rate sends an ACTION_VIEW for the store page of the running app's package name; Later and the
 * back key only close the dialog.
 */
package com.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the user to rate the app; Rate opens the app's page in the store.
 */
public class RateDialog {
    public static void showWithoutCount(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate us")
                .setMessage("Enjoying the app? Please rate it in the store.")
                .setPositiveButton("Rate", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()))))
                .setNegativeButton("Later", null)
                .show();
    }
}
