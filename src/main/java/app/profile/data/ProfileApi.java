package app.profile.data;

/**
 * interfaces used to make calls.
 */

public interface ProfileApi
{
    // get the user's profile
    @retrofit2.http.POST("user_profile")
    retrofit2.Call<model.Profile> fetchProfile(@retrofit2.http.Body okhttp3.RequestBody data);

    // request on the user's profile photo
    @retrofit2.http.POST("users/photo")
    retrofit2.Call<model.User> fetchPhoto(@retrofit2.http.Body okhttp3.RequestBody data);

    // Upload the user's profile photo to the server.
    @retrofit2.http.Multipart
    @retrofit2.http.POST("users/photo/upload")
    retrofit2.Call<model.User> uploadPhoto(
            @retrofit2.http.Part("login_key") okhttp3.RequestBody loginKey, // Login key as a multipart part
            @retrofit2.http.Part("api_signature") okhttp3.RequestBody apiSignature, // API signature as a multipart part
            @retrofit2.http.Part okhttp3.MultipartBody.Part photo // The photo file itself
    );
}
