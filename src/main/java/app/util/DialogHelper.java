/*
 * Builds the app's alert and progress dialogs. Each method makes a new dialog on each call and
 * keeps nothing between calls; the show methods display it at once, while the create methods leave
 * showing it to the caller.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's message, progress and settings dialogs.
 */
public final class DialogHelper {

    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        // Not cancelable, so neither the back key nor a touch outside closes it; the caller must
        // dismiss it when the work ends.
        dialog.setCancelable(false);
        return dialog;
    }

    public static AlertDialog.Builder createDialogBuilder(Context context, int theme, String title, String message) {
        return new AlertDialog.Builder(context, theme).setTitle(title).setMessage(message);
    }

    /** A message with an OK button that closes it. */
    public static AlertDialog.Builder createDialogBuilderWithButton(Context context, String title, String message) {
        // A null click listener means the OK button only dismisses the dialog.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
    }

    public static void showMessage(Context context, String title, String message) {
        createDialogBuilderWithButton(context, title, message).show();
    }

    /** Shows the message; closing it finishes the activity. */
    public static void showMessageAndFinish(final Activity activity, String title, String message) {
        // With cancelling off, only the OK button closes it, and that dismissal fires the listener
        // that finishes the activity.
        createDialogBuilderWithButton(activity, title, message).setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activity.finish();
                    }
                }).show();
    }

    /** Shows the message with a button that opens this app's system settings page. */
    public static void showAppSettingsDialog(final Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package URI points the details settings page at this app; the Cancel
                        // button only closes the dialog.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
