/*
 * Builds Retrofit API proxies. One Gson converter, with GsonExclusionStrategy applied when
 * serializing, is made in the constructor and shared. Each create call builds a fresh OkHttpClient
 * from one interceptor set and then a Retrofit on the given base URL. The token API uses the auth
 * set and the user API uses the user set. Nothing is cached, so every call gives a new client and
 * a new proxy.
 */
package io.smooch.core.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Objects;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitApiFactory {

    /**
     * Interceptors installed on clients for TokenApi.
     */
    private final Set<Interceptor> authInterceptors;
    /**
     * Interceptors installed on clients for UserApi.
     */
    private final Set<Interceptor> userInterceptors;
    private final GsonConverterFactory retrofitFactory;

    public RetrofitApiFactory(
            final Set<Interceptor> authInterceptors,
            final Set<Interceptor> userInterceptors
    ) {
        this.authInterceptors = authInterceptors;
        this.userInterceptors = userInterceptors;
        final Gson gson = createGson();
        Objects.requireNonNull(gson, "gson == null");
        this.retrofitFactory = GsonConverterFactory.create(gson);
    }

    OkHttpClient buildClient(final Set<Interceptor> interceptors) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Interceptors run in the set's iteration order, so header precedence depends on the set
        // implementation passed in.
        for (final Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        return builder.build();
    }

    Retrofit buildRetrofit(final OkHttpClient client, final String apiUrl, final GsonConverterFactory retrofitFactory) {
        // The base URL must end in "/", or Retrofit throws. "api/v1" becomes "api/v1/".
        final String url = apiUrl.endsWith("/") ? apiUrl : (apiUrl + "/");
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(url)
                .addConverterFactory(retrofitFactory)
                .build();
    }

    private Gson createGson() {
        return new GsonBuilder()
                .addSerializationExclusionStrategy(new GsonExclusionStrategy())
                .create();
    }

    public TokenApi createTokenApi(final String apiUrl) {
        // A new OkHttpClient per call means this API gets its own connection pool and dispatcher.
        return buildRetrofit(buildClient(authInterceptors), apiUrl, retrofitFactory)
                .create(TokenApi.class);
    }

    public UserApi createUserApi(final String apiUrl) {
        return buildRetrofit(buildClient(userInterceptors), apiUrl, retrofitFactory)
                .create(UserApi.class);
    }

}
