/*
 * Clears the callback's clicked image URL when run, but leaves it set while the reader activity's
 * tapNavigated flag is true.
 */
package app.reader.dialogs;

class ClearImageUrlTask implements Runnable {
    final ReflowPageCallback callback;

    ClearImageUrlTask(ReflowPageCallback reflowPageCallback) {
        this.callback = reflowPageCallback;
    }

    @Override
    public void run() {
        if (!ReflowFragment.getReaderActivity(this.callback.fragment).tapNavigated) {
            ReflowPageCallback.setClickedImageUrl(this.callback, null);
        }
    }
}
