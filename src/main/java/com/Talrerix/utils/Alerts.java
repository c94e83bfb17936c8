/*
 * Shows modal alert dialogs with a single button. Every public helper differs only in its title,
 * its message text and what OK does, and all of them go through alert. alert returns no dialog
 * when the context is null or when showing fails. The static dialog field keeps the last dialog
 * that was shown successfully. Some helpers finish the calling activity on OK, and SessionLogout
 * also wipes the stored preferences first.
 */
package com.Talrerix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Alerts {
    public static Dialog dialog;

    /**
     * The dialog is not cancelable, so only OK closes it. OK dismisses the dialog first and then
     * runs onOk, if there is one.
     */
    private static Dialog alert(Context c, String title, String msg, Runnable onOk) {
        if (c == null) return null;
        AlertDialog.Builder b = new AlertDialog.Builder(c).setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton("OK", (d, w) -> {
                    d.dismiss();
                    if (onOk != null) onOk.run();
                });
        // show can throw, for example when the context's window is gone. The caller then gets
        // null, and the static field keeps its previous dialog.
        try {
            dialog = b.show();
        } catch (RuntimeException e) {
            return null;
        }
        return dialog;
    }

    /**
     * Passes the activity's finish as the OK action only when c is an Activity; for any other
     * context, OK just closes the dialog.
     */
    private static Runnable finish(Context c) {
        return c instanceof Activity ? ((Activity) c)::finish : null;
    }

    public static void show(Context c, String msg) {
        alert(c, null, msg, null);
    }

    public static void AlertDialogWarning(Context c, String msg) {
        alert(c, "Warning", msg, null);
    }

    public static void AlertDialogSuccess(Context c, String msg) {
        alert(c, "Success", msg, null);
    }

    public static void AlertDialogUPIApp(Context c, String msg) {
        alert(c, "UPI", msg, null);
    }

    public static void serverError(Context c, String msg) {
        alert(c, "Server Error", msg, null);
    }

    public static void AlertDialogSuccessAutoClose(Context c, Activity a, String msg) {
        Dialog d = alert(c != null ? c : a, "Success", msg, null);
        // Dismissed after 2000 ms through AppProgressDialog.hide, which does nothing if OK was
        // already pressed.
        if (d != null) new Handler(Looper.getMainLooper()).postDelayed(() -> AppProgressDialog.hide(d), 2000);
    }

    public static void AlertDialogCloseBidWarning(Context c, String text, String openTime, String closeTime) {
        alert(c, "Betting Closed", text + "\nOpen Bid Time: " + openTime + "\nClose Bid Time: " + closeTime, null);
    }

    public static void AlertDialogSuccessWithdraw(Context c, String msg) {
        alert(c, "Success", msg, finish(c));
    }

    public static void AlertDialogFundAddSuccess(Activity a, String msg, String title) {
        alert(a, title, msg, finish(a));
    }

    public static void AlertDialogFundFailed(Activity a, String msg, String title) {
        alert(a, title, msg, null);
    }

    public static void SessionLogout(Context c, Activity a, String msg) {
        Context ctx = c != null ? c : a;
        alert(ctx, "Session Expired", msg, () -> {
            AppPreference.clear(ctx);
            if (a != null) a.finish();
        });
    }
}
