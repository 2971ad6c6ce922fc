// Stand-in for PRDownloader (com.mindorks.android:prdownloader), not served by Maven Central.
// This downloader keeps no database of downloads, whatever the setting says.
package com.downloader;

public class PRDownloaderConfig {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setDatabaseEnabled(boolean databaseEnabled) {
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig();
        }
    }
}
