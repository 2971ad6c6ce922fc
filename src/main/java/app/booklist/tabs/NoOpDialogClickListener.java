/*
 * Dialog button listener with an empty body, so pressing only closes the dialog.
 */
package app.booklist.tabs;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
