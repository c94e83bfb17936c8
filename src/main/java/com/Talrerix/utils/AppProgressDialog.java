/*
 * Turns a caller's Dialog into a transparent spinner that cannot be cancelled, and dismisses it
 * again. Both calls do nothing for null and swallow runtime exceptions.
 */
package com.Talrerix.utils;

import android.app.Dialog;
import android.widget.ProgressBar;

public class AppProgressDialog {
    public static void show(Dialog dialog) {
        // Returning early for a dialog that is already showing keeps repeated calls from resetting
        // its content.
        if (dialog == null || dialog.isShowing()) return;
        try {
            dialog.setContentView(new ProgressBar(dialog.getContext()));
            dialog.setCancelable(false);
            if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        } catch (RuntimeException ignored) {
        }
    }

    public static void hide(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } catch (RuntimeException ignored) {
        }
    }
}
