package io.smooch.core.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit APIs that share one Gson converter. The token API and the user API each get
 * their own interceptor set.
 */
public class RetrofitApiFactory {

    private final Set<Interceptor> authInterceptors;
    private final Set<Interceptor> userInterceptors;
    private final GsonConverterFactory retrofitFactory;

    public RetrofitApiFactory(
            final Set<Interceptor> authInterceptors,
            final Set<Interceptor> userInterceptors
    ) {
        this.authInterceptors = authInterceptors;
        this.userInterceptors = userInterceptors;
        // A single Gson with the exclusion strategy serves both APIs.
        final Gson gson = createGson();
        Objects.requireNonNull(gson, "gson == null");
        this.retrofitFactory = new GsonConverterFactory(gson);
    }

    /**
     * Each call creates a new client; interceptors run in the set's iteration order.
     */
    OkHttpClient buildClient(final Set<Interceptor> interceptors) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        for (final Interceptor interceptor : interceptors) {
            builder.c_4.add(interceptor);
        }
        return builder.build();
    }

    Retrofit buildRetrofit(final OkHttpClient client, final String apiUrl, final GsonConverterFactory retrofitFactory) {
        // The base URL must end in "/", or the check below throws. "api/v1" becomes "api/v1/".
        final String url = apiUrl.endsWith("/") ? apiUrl : (apiUrl + "/");
        final Retrofit.Builder builder = new Retrofit.Builder();
        builder.b = e.w.a((okhttp3.Call.Factory) e.w.a(client, "client == null"), "factory == null");
        e.w.a(url, "baseUrl == null");
        final HttpUrl baseUrl = HttpUrl.c(url);
        e.w.a(baseUrl, "baseUrl == null");
        final List<String> pathSegments = baseUrl.e;
        // A trailing slash leaves an empty last path segment.
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }
        builder.c = baseUrl;
        builder.d.add(e.w.a(retrofitFactory, "factory == null"));
        if (builder.c == null) {
            throw new IllegalStateException("Base URL required.");
        }
        final okhttp3.Call.Factory configuredFactory = builder.b;
        // Without a configured call factory, a fresh OkHttpClient is used.
        final okhttp3.Call.Factory callFactory = configuredFactory == null ? new OkHttpClient() : configuredFactory;
        final Executor configuredExecutor = builder.f;
        final Executor callbackExecutor = configuredExecutor == null ? builder.a.b() : configuredExecutor;
        // Call adapters: the configured ones followed by the platform defaults.
        final List callAdapterFactories = new ArrayList<>(builder.e_4);
        callAdapterFactories.addAll(builder.a.a(callbackExecutor));
        // Converters: the built-in one first, then the configured ones, then the platform defaults.
        final List converterFactories = new ArrayList<>(builder.d.size() + 1 + builder.a.d());
        converterFactories.add(new e.a_2());
        converterFactories.addAll(builder.d);
        converterFactories.addAll(builder.a.c());
        return new Retrofit(callFactory, builder.c, Collections.unmodifiableList(converterFactories),
                Collections.unmodifiableList(callAdapterFactories), callbackExecutor, builder.g);
    }

    private Gson createGson() {
        return new GsonBuilder()
                .addSerializationExclusionStrategy(new GsonExclusionStrategy())
                .create();
    }

    /**
     * Every call builds a new client and Retrofit instance.
     */
    public TokenApi createTokenApi(final String apiUrl) {
        return buildRetrofit(buildClient(authInterceptors), apiUrl, retrofitFactory)
                .create(TokenApi.class);
    }

    public UserApi createUserApi(final String apiUrl) {
        return buildRetrofit(buildClient(userInterceptors), apiUrl, retrofitFactory)
                .create(UserApi.class);
    }

}
