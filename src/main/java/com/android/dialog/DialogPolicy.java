/*
 * buildDialog only creates the dialog and the caller shows it. OK just dismisses it, and the text
 * comes from the string resource policy_text.
 */
package com.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.vpn.vpnlib.R;

/**
 * The privacy policy, in a dialog.
 */
public class DialogPolicy {
    public AlertDialog buildDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle("Privacy policy")
                .setMessage(R.string.policy_text)
                .setPositiveButton("OK", null)
                .create();
    }
}
