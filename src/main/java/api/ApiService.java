package api;

import dto.JwtResponse;
import model.PromoResponse;
import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/** The store's API calls made through ApiClient (or a Retrofit on the promotions base). */
public interface ApiService {

    /** Parts api_signature, login_key; answers the Firebase custom token. */
    @POST("jwt_login")
    Call<JwtResponse> login(@Body MultipartBody body);

    /** Parts api_signature, login_key, messaging_token. */
    @POST("messaging_token")
    Call<Object> sendMessagingToken(@Body MultipartBody body);

    @GET("promotions")
    Call<PromoResponse> getPromotions();
}
