package com.bramelia.android.profile;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.Executors;

import model.Profile;
import testsupport.Store;

/** Steps the profile tests share. */
final class ProfileTestSupport {

    /** The extras the profile screens take (UID, LOGIN_KEY), from a login at the store. */
    static Intent profileIntent(String username, String password) throws Exception {
        JSONObject user = new JSONObject(Store.login(username, password));
        return new Intent(RuntimeEnvironment.getApplication(), UserProfile.class)
                .putExtra("UID", user.getInt("id")).putExtra("LOGIN_KEY", user.getString("login_key"));
    }

    /** The stored row of the user if it was refreshed within the last three minutes, else null. */
    static Profile freshRow(int id) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Date since = new Date(System.currentTimeMillis() - 3 * 60 * 1000);
        return Executors.newSingleThreadExecutor().submit(() -> ProfileDatabase.getInstance(context).profileDao().loadProfile(id, since)).get();
    }

    /** Writes a profile row as the app would (Room refuses the main thread). */
    static void store(Profile profile) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Executors.newSingleThreadExecutor().submit(() -> ProfileDatabase.getInstance(context).profileDao().insertProfile(profile)).get();
    }

    /** Closes the shared database and deletes its file, so that the next test starts empty. */
    static void deleteDatabase() throws Exception {
        Field field = ProfileDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        ProfileDatabase db = (ProfileDatabase) field.get(null);
        if (db != null) {
            db.close();
        }
        field.set(null, null);
        RuntimeEnvironment.getApplication().deleteDatabase("profile_database");
    }
}
