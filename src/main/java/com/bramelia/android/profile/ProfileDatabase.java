/*
 * Room database for the profile and profile-picture tables, exposing one DAO for each. Callers
 * reach it through a lazily created, process-wide instance.
 */
package com.bramelia.android.profile;

import android.content.Context;

import app.profile.data.PictureDao;
import app.profile.data.ProfileDao;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The database for {@link model.Profile} and {@link model.User}
 */
public abstract class ProfileDatabase extends RoomDatabase {
    private static ProfileDatabase instance;

    public abstract ProfileDao profileDao();

    public abstract PictureDao profilePictureDao();

    /**
     * Synchronized so two threads cannot build two databases. The application context avoids
     * holding an activity, and fallbackToDestructiveMigration drops and recreates the tables when
     * a version change has no migration, losing their data.
     */
    public static synchronized ProfileDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), ProfileDatabase.class,
                    "profile_database")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }

}
