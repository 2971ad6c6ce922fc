/*
 * Shows a notification screen with a fixed-size list and a white-titled toolbar whose back arrow
 * calls onBackPressed.
 */
package com.bramelia.android.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.Drawables;
import app.resources.Layouts;
import app.resources.ViewIds;

public class NotificaitonListActivity extends AppCompatActivity {

    RecyclerView notificationList;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activityNotificationList);

        notificationList = findViewById(ViewIds.notificationList);
        // Tells RecyclerView that item changes never alter its own size, so it can skip a full
        // relayout on updates.
        notificationList.setHasFixedSize(true);

        toolbar = findViewById(ViewIds.notificationToolbar);

        //region Toolbar
        toolbar.setTitle("Notifications");
        toolbar.setTitleTextColor(Color.WHITE);
        // The light arrow matches the white title set just above.
        toolbar.setNavigationIcon(Drawables.backArrowLight);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //endregion
    }
}
