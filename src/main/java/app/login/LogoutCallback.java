/*
 * Handles the reply to a logout request. With no reply it shows a connection-error dialog and
 * keeps the session; any reply, whatever it contains, starts LogoutRunnable on a new thread.
 */
package app.login;

import android.content.Context;

import app.util.DialogHelper;
import app.util.HttpPostTask;

import session.UserSession;

import app.resources.Strings;

class LogoutCallback
implements HttpPostTask.Callback {
    /**
     * Both fields are kept for LogoutRunnable, which reads them.
     */
    final Context context;
    final UserSession session;

    LogoutCallback(Context context, UserSession userSession) {
        this.context = context;
        this.session = userSession;
    }

    @Override
    public void onResult(String result, String extra) {
        if (result == null) {
            DialogHelper.showMessage(this.context, this.context.getString(Strings.errorTitle), this.context.getString(Strings.connectionError));
            return;
        }
        new Thread(new LogoutRunnable(this)).start();
    }
}
