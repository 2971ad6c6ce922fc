// Stand-in for PRDownloader (com.mindorks.android:prdownloader), not served by Maven Central.
package com.downloader;

/** Why a download failed: the server's status message (none for a connection or IO failure). */
public class Error {
    private String serverErrorMessage;

    public void setServerErrorMessage(String serverErrorMessage) {
        this.serverErrorMessage = serverErrorMessage;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }
}
