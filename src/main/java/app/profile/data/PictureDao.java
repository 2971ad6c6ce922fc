package app.profile.data;

import androidx.lifecycle.LiveData;

import model.User;

/**
 * Local storage for the picture row of a User, keyed by id.
 */
public interface PictureDao
{

    // insert or replace the picture row
    void insertPicture(model.User user);

    // observe the picture row with the given id
    LiveData<User> observePicture(int id);
}
