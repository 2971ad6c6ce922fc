package app.profile.data;

/**
 * interfaces used to make calls.
 */

public interface ProfileApi
{
    // get the user's profile
    @tg.o_2("user_profile")
    rg.b_2<model.Profile> updateProfile(@tg.a_2 okhttp3.RequestBody data);

    // request on the user's profile photo
    @tg.o_2("users/photo")
    rg.b_2<model.User> updatePhoto(@tg.a_2 okhttp3.RequestBody data);

    // Upload the user's profile photo to the server.
    @tg.l_2
    @tg.o_2("users/photo/upload")
    rg.b_2<model.User> uploadPhoto(
            @tg.q_2("login_key") okhttp3.RequestBody loginKey, // Login key as a multipart part
            @tg.q_2("api_signature") okhttp3.RequestBody apiSignature, // API signature as a multipart part
            @tg.q_2 okhttp3.MultipartBody.Part photo // The photo file itself
    );
}
