package app.profile.data;

/**
 * Reads and writes locally stored profiles, each found by its int id.
 */
public interface ProfileDao {

    // get profile from local database.
    // a lastrefresh is used.
    // only a row refreshed after the given date is returned.
    public model.Profile loadProfile(int id, java.util.Date lastRefresh);

    // update profile
    public void insertProfile(model.Profile profile);

    // observe the profile with the given id
    public androidx.lifecycle.LiveData<model.Profile> observeProfile(int id);
}
