// Stand-in for com.google.firebase.auth.AuthResult (Firebase Auth, not served by Maven Central):
// the outcome of a sign-in to the sign-in service not rebuilt here.
package com.google.firebase.auth;

public interface AuthResult {
}
