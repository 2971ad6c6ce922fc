package api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients for the store's API. getInstance/getClient build on baseUrl, getHostInstance on
 * host; both fields are static and callers may set them before asking for a client.
 */
public class ApiClient {
    public static String baseUrl = "https://apiv2.ebookhub.example/legacy/";
    public static String host = "https://apiv2.ebookstore.example";

    public static Retrofit getInstance() {
        return build(baseUrl);
    }

    public static Retrofit getClient() {
        return getInstance();
    }

    public static Retrofit getHostInstance() {
        return build(host.endsWith("/") ? host : host + "/");
    }

    private static Retrofit build(String url) {
        return new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build();
    }
}
