/*
 * Handles the answer to the profile request that ProfileRepository sends. A successful Profile is
 * stamped with the current time and saved through the repository's profile DAO on the repository's
 * executor, and every outcome is logged.
 */
package com.bramelia.android.profile;

import android.util.Log;

import java.util.Date;

import model.Profile;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ProfileFetchCallback implements Callback<Profile> {

    final ProfileRepository repository;

    ProfileFetchCallback(ProfileRepository repository) {
        this.repository = repository;
    }

    private void handleFetchResponse(Response<Profile> response) {
        String message;
        if (response.isSuccessful()) {
            Log.d("ProfileRepository", "Successfully fetched profile from network!");

            Profile profile = response.body();

            // refreshProfile checks this stamp against its three-minute cutoff, so a profile saved
            // here blocks another network fetch for that long.
            profile.setLastRefresh(new Date());
            ProfileRepository.getProfileDao(repository).insertProfile(profile);
            message = "Saved new profile data to DB!";
        } else {
            message = "Fetching was unsuccessful! error code " + response.code();
        }

        Log.d("ProfileRepository", message);
    }

    @Override
    public void onResponse(Call<Profile> call, Response<Profile> response) {
        ProfileRepository.getExecutor(repository).execute(() -> handleFetchResponse(response));
    }

    @Override
    public void onFailure(Call<Profile> call, Throwable t) {
        Log.d("ProfileRespository", "Fetching profile from network failed! " + t);
    }
}
