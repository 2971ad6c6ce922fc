// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth, not served by Maven Central):
// the user signed in to the sign-in service not rebuilt here.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
