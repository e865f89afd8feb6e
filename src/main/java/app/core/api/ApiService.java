/*
 * Retrofit endpoints relative to ApiClient's base URL. One is a GET of ad settings keyed by
 * package name, parsed into AdResponse; the other is a form-encoded POST of a suggestion's title,
 * message and image, parsed into ApiResponse.
 */
package app.core.api;

import app.core.model.AdResponse;
import app.core.model.ApiResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    @GET("ad_settings.php")
    Call<AdResponse> getAdSettings(@Query("package_name") String packageName);

    @FormUrlEncoded
    @POST("suggestion.php")
    Call<ApiResponse> sendSuggestion(@Field("package_name") String packageName, @Field("title") String title,
                                     @Field("message") String message, @Field("image") String image);
}
