/*
 * Runs after a link tap's delay and first tries to scroll the reader to the page that the book
 * data maps the pending link to.
 */
package app.reader.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.resources.BoolRes;

class OpenLinkTask implements Runnable {
    final ReflowPageCallback callback;

    OpenLinkTask(ReflowPageCallback reflowPageCallback) {
        this.callback = reflowPageCallback;
    }

    @Override
    public void run() {
        try {
            ReflowFragment.getReaderActivity(this.callback.fragment).scrollToPage(ReflowFragment.getReaderActivity(this.callback.fragment).bookData.getPageIndexForLink(ReflowPageCallback.getPendingLink(this.callback)), false);
        } catch (Exception e) {
            e.printStackTrace();
            // If that lookup or scroll throws, the link opens with ACTION_VIEW only when it is an
            // absolute URI, the reader is not in lockdown and external links are not blocked;
            // otherwise the tap does nothing.
            if (Uri.parse(ReflowPageCallback.getPendingLink(this.callback)).isAbsolute() && !ReflowFragment.getReaderActivity(this.callback.fragment).lockdown && !this.callback.fragment.getResources().getBoolean(BoolRes.blockExternalLinks)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(ReflowPageCallback.getPendingLink(this.callback)));
                try {
                    this.callback.fragment.startActivity(intent);
                } catch (ActivityNotFoundException notHandled) {
                    // no installed app opens this link's scheme
                    notHandled.printStackTrace();
                }
            }
        }
    }
}
