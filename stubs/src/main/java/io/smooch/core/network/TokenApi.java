package io.smooch.core.network;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** Stand-in for the Smooch chat SDK (io.smooch:core): the chat API's token call (Retrofit). */
public interface TokenApi {
    @POST("v2/apps/{appId}/appusers/{userId}/authorization")
    Call<Object> refreshToken(@Path("appId") String appId, @Path("userId") String userId, @Body Object body);
}
