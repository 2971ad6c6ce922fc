package com.bramelia.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bramelia.android.login.Activities.LoginActivity;

import app.login.LoginHelper;
import session.UserSession;

/**
 * The launcher: resumes the signed-in account (handing on the extras it was opened with, e.g. a
 * notification's redirect), or opens the login screen when none is stored.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = UserSession.getStoredUserId(this);
        UserSession session = userId == null ? null : UserSession.load(this, userId);
        if (session == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            LoginHelper.completeLogin(this, session, getIntent().getExtras(), null);
        }
        finish();
    }
}
