package api;

import apimodel.SectionList;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** Audiobook calls of the book download. */
public interface BookApi {

    /** Answers, as plain text, the URL of the book's section list. */
    @FormUrlEncoded
    @POST("audiobook")
    Call<ResponseBody> getAudioBookList(@Field("username") String username, @Field("book_id") String bookId,
                                        @Field("login_key") String loginKey, @Field("api_signature") String apiSignature);

    @GET
    Call<SectionList> getSectionList(@Url String url);
}
