package io.smooch.core.network;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/** Stand-in for the Smooch chat SDK (io.smooch:core): the chat API's user calls (Retrofit). */
public interface UserApi {
    @GET("v2/apps/{appId}/appusers/{userId}")
    Call<Object> getUser(@Path("appId") String appId, @Path("userId") String userId);
}
