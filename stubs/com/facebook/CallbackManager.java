// Stand-in for com.facebook.CallbackManager (Facebook SDK, a sign-in service not rebuilt here): the
// stand-in LoginButton answers at once, with no activity of its own, so no result is the SDK's.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
