/*
 * Handles the answer to the user-data request that ProfileRepository sends. A successful body is
 * written through the repository's picture DAO, while error codes and network failures are only
 * logged.
 */
package com.bramelia.android.profile;

import android.util.Log;

import model.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PhotoFetchCallback implements Callback<User> {

    final ProfileRepository repository;

    PhotoFetchCallback(ProfileRepository repository) {
        this.repository = repository;
    }

    private void handleFetchResponse(Response<User> response) {
        if (response.isSuccessful()) {
            Log.d("ProfileRepository", "onResponse: Successful" + response.body().toString());
            ProfileRepository.getPictureDao(repository).insertPicture(response.body());

        } else {
            Log.d("ProfileRepository", "onResponse: unsuccessful" + response.code());
        }
    }

    @Override
    public void onResponse(Call<User> call, Response<User> response) {
        // Hands the work to the repository's single-thread executor, so the DAO insert runs off
        // the thread Retrofit calls back on.
        ProfileRepository.getExecutor(repository).execute(() -> handleFetchResponse(response));
    }

    @Override
    public void onFailure(Call<User> call, Throwable t) {
        Log.d("ProfileRepository", "onFailure: " + t);
    }
}
