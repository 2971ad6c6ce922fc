/*
 * Owns one ProfileRepository for the screen's lifetime and passes on its LiveData. loadProfile
 * must run before the getters, which return null until then.
 */
package com.bramelia.android.profile;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.io.File;

import model.Profile;
import model.User;

public class ProfileViewModel extends AndroidViewModel {

    private LiveData<Profile> profileLiveData;
    private LiveData<User> userLiveData;
    private final ProfileRepository repository;

    public ProfileViewModel(Application app) {
        super(app);

        repository = new ProfileRepository(app);
    }

    LiveData<User> getUserLiveData() {
        return userLiveData;
    }

    LiveData<Profile> getProfileLiveData() {
        return profileLiveData;
    }

    /**
     * Each call starts new requests and replaces both LiveData objects, so observers must attach
     * to the objects present after the call.
     */
    public void loadProfile(int userId, String loginKey) {
        profileLiveData = repository.getProfile(userId, loginKey);
        userLiveData = repository.getUserData(userId, loginKey);
    }

    void uploadPhoto(File photo, final String loginKey) {
            repository.uploadPhoto(photo, loginKey);
    }

}
