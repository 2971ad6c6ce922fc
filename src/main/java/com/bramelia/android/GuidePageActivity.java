package com.bramelia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import app.util.PreferenceHelper;
import session.UserSession;

/**
 * The guide shown once to each user after the first login; its button marks it seen and opens
 * the home screen with the session it was given.
 */
public class GuidePageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.guideStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHome();
            }
        });
    }

    private void openHome() {
        Bundle extras = getIntent().getExtras();
        // LoginHelper.routeAfterLogin puts the session JSON in as the only extra
        String json = extras.getString(extras.keySet().iterator().next());
        UserSession session = new Gson().fromJson(json, UserSession.class);
        PreferenceHelper.putBoolean(this, true, "guideClicked", session.userId);
        Intent intent = new Intent(this, ((BaseApplication) getApplication()).homeActivity);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
