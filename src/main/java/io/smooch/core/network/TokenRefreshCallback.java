/*
 * Retrofit callback that retries calls rejected with 401. It hands an AuthenticationError and a
 * fresh callback to the delegate. When the delegate supplies a token through updateToken, that
 * token is forwarded, the retry count rises, and a clone of the call is queued again with this
 * same instance. Past five retries, when there is no delegate, or on any other status, the
 * ApiCallback gets the success flag, the status and the body. Transport failures report false with
 * code 500.
 */
package io.smooch.core.network;

import io.smooch.core.AuthenticationCallback;
import io.smooch.core.AuthenticationDelegate;
import io.smooch.core.AuthenticationError;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenRefreshCallback<T> implements Callback<T> {
    /**
     * Shared across all retries because the same instance is queued again, and it is never reset.
     * Retries are allowed only while it is below 5, so there are at most five token refreshes.
     */
    int retryCount = 0;

    private final ApiCallback<T> tokenCallback;
    private final AuthenticationDelegate delegate;
    private final AuthenticationCallback callback;

    public TokenRefreshCallback(ApiCallback<T> tokenCallback, AuthenticationDelegate delegate, AuthenticationCallback callback) {
        this.tokenCallback = tokenCallback;
        this.delegate = delegate;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (tokenCallback != null) {
            tokenCallback.onResult(false, 500, null);
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // The raw status is compared with 401 here and also passed on as the code below.
        final boolean isAuthFailure = response.raw().code() == 401;
        // After five updateToken calls retryCount is 5, so a sixth 401 goes to tokenCallback as
        // (false, 401, body).
        final boolean shouldRetry = isAuthFailure && (retryCount < 5) && (delegate != null);

        if (shouldRetry) {
            delegate.onInvalidAuth(toAuthenticationError(response), createCallback(call));
        } else if (tokenCallback != null) {
            tokenCallback.onResult(response.raw().isSuccessful(), response.raw().code(), response.body());
        }
    }

    AuthenticationError toAuthenticationError(Response<T> response) {
        // Uses the error body when the body is null, and an empty message when neither can be read.
        String message = response.body() != null ? response.body().toString() : "";
        if (response.body() == null && response.errorBody() != null) {
            try {
                message = response.errorBody().string();
            } catch (IOException e) {
                message = "";
            }
        }
        return new AuthenticationError(response.raw().code(), message);
    }

    AuthenticationCallback createCallback(final Call<T> call) {
        return new AuthenticationCallback() {
            @Override
            public void updateToken(String authToken) {
                if (callback != null) {
                    callback.updateToken(authToken);
                }
                // Incremented before the call is queued again, so the next onResponse sees the new
                // count.
                retryCount++;

                // Here we retry calling the server with the new auth token.
                call.clone().enqueue(TokenRefreshCallback.this);
            }
        };
    }
}
