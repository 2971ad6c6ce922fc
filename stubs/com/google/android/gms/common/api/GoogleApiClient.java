// Stand-in for com.google.android.gms.common.api.GoogleApiClient (play-services-base, not served by
// Maven Central): only the listener type the app implements; nothing here connects.
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }
}
