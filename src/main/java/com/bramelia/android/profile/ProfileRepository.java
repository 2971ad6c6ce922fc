/*
 * Combines a local database with a network API for one user's profile and user data. Callers get
 * DAO-backed LiveData at once, while fetches run in the background and, when they succeed, write
 * into the same tables, so observers update. The freshness check and every insert run on one
 * single-thread executor, which keeps them in submission order. Profile fetches are skipped while
 * the stored copy is fresher than three minutes; user-data fetches are not.
 */
package com.bramelia.android.profile;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;

import app.profile.data.PictureDao;
import app.profile.data.ProfileApi;
import app.profile.data.ProfileDao;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import model.Profile;
import model.User;

import api.ApiClient;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileRepository {

    private final ProfileDao profileDao;
    private final PictureDao pictureDao;
    private final ProfileApi apiService;
    private final Executor executor;

    ProfileRepository(Application app) {
        ProfileDatabase db = ProfileDatabase.getInstance(app);
        profileDao = db.profileDao();
        pictureDao = db.profilePictureDao();
        // The static getters below give the callback classes this executor and the DAOs.
        executor = Executors.newSingleThreadExecutor();
        apiService = ApiClient.getInstance().create(ProfileApi.class);
    }

    static Executor getExecutor(ProfileRepository repository) {
        return repository.executor;
    }

    static ProfileDao getProfileDao(ProfileRepository repository) {
        return repository.profileDao;
    }

    static PictureDao getPictureDao(ProfileRepository repository) {
        return repository.pictureDao;
    }

    private void fetchUserAsync(final String loginKey) {
       executor.execute(() -> {
            fetchUser(loginKey);
        });
    }

    /**
     * Gives the freshness cutoff: for example, 10:05:00 becomes 10:02:00, and Calendar carries the
     * change across hour and day boundaries.
     */
    private Date subtractThreeMinutes(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, -3);  // take back 3 minutes

        return calendar.getTime();
    }

    private void fetchUser(String loginKey) {
            // Builds a multipart form with the fixed api_signature field and the login key.
            // enqueue returns at once, and PhotoFetchCallback handles the answer.
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("api_signature", "abcdefghijklmnopqrstuvwxyz0123456789")
                    .addFormDataPart("login_key", loginKey)
                    .build();

            Call<User> call = apiService.fetchPhoto(requestBody);
            call.enqueue(new PhotoFetchCallback(this));
    }

    private void refreshProfile(int userId, String loginKey) {
        // A non-null result for this user and the three-minute cutoff counts as up to date and
        // skips the network request.
        boolean upToDate = profileDao.loadProfile(userId, subtractThreeMinutes(new Date())) != null;
        if (!upToDate) {

            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("api_signature", "abcdefghijklmnopqrstuvwxyz0123456789")
                    .addFormDataPart("login_key", loginKey)
                    .build();

            Call<Profile> call = apiService.fetchProfile(requestBody);
            call.enqueue(new ProfileFetchCallback(this));
        } else {
            Log.d("ProfileRepository", "NOT fetching from network, DB is up-to-date");
        }
    }

    private void refreshProfileAsync(final int userId, final String loginKey) {
        executor.execute(() -> {
            refreshProfile(userId, loginKey);
        });
    }

    /**
     * Starts a background refresh and returns the DAO's LiveData right away. Observers first see
     * whatever is stored, then the fetched profile once ProfileFetchCallback inserts it. A null
     * key is replaced by the literal string loginKey.
     */
    LiveData<Profile> getProfile(int userId, String loginKey) {
        if (loginKey == null) {
            refreshProfileAsync(userId, "loginKey");
        } else {
            refreshProfileAsync(userId, loginKey);
        }

        return profileDao.observeProfile(userId);
    }

    /**
     * Unlike getProfile, it fetches on every call with no freshness check, and returns the picture
     * DAO's LiveData for the user id.
     */
    LiveData<User> getUserData(int userId, String loginKey) {
        fetchUserAsync(loginKey == null ? "loginKey" : loginKey);
        return pictureDao.observePicture(userId);
    }

    void uploadPhoto(File photo, final String loginKey) {
        // The key and the signature go as separate text parts, and the file goes as photo_file
        // under its local file name.
        RequestBody key = RequestBody.create(loginKey == null ? "loginKey" : loginKey, MediaType.parse("multipart.form-data"));
        RequestBody signature = RequestBody.create("abcdefghijklmnopqrstuvwxyz0123456789", MediaType.parse("multipart.form-data"));
        MultipartBody.Part photoFile = MultipartBody.Part.createFormData("photo_file", photo.getName(), RequestBody.create(photo, MediaType.parse("image/*")));

        Call<User> call = apiService.uploadPhoto(key, signature, photoFile);
        call.enqueue(new Callback<User>() {

            private void handleUploadResponse(Response<User> response) {
                if (response.isSuccessful()) {
                    Log.d("ProfileRepository", "onResponse: Successful" + response.body().toString());
                    pictureDao.insertPicture(response.body());
                } else {
                    Log.d("ProfileRepository", "onResponse: Unsuccessful " + response.message() + " " + response.body());
                    try {
                        Log.d("ProfileRepository", "onResponse: Error" + response.errorBody().string());
                    } catch (IOException e) {
                        Log.d("ProfileRepository", "onResponse: Error" + e.getMessage());
                    }
                }
            }

            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // As in the callback classes, the insert moves to the executor, and pictureDao is
                // the same source that getUserData observes.
                executor.execute(() -> handleUploadResponse(response));

            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.d("ProfileRepository", "onFailure:" + t.getLocalizedMessage());
            }
        });

    }

}
