/*
 * Builds the Authorization value per request. A non-empty stored access token gives "Bearer
 * <token>". Otherwise Basic credentials from the user id and secret are used, but only when the
 * user has no JWT. In every other case it returns null, which HeaderInterceptor treats as "send no
 * header".
 */
package io.smooch.core.network;

import io.smooch.core.model.AppUserDto;
import io.smooch.core.storage.AppSettings;
import io.smooch.core.utils.StringUtils;

public class AuthorizationInterceptor extends HeaderInterceptor {
    private final AppSettings config;

    public AuthorizationInterceptor(AppSettings config) {
        super("Authorization");
        this.config = config;
    }

    @Override
    String getValue() {
        String bearerToken = config.getAccessToken();

        if (!StringUtils.isEmpty(bearerToken)) {
            return "Bearer " + bearerToken;
        }

        AppUserDto user = config.getUser();
        String userId = user == null ? null : user.getUserId();
        String jwt = user == null ? null : user.getJwt();
        String secret = config.getSecret();

        // A null user leaves userId null, so no Basic header is built without a user.
        boolean hasBasicAuthParams = userId != null && secret != null && jwt == null;
        if (hasBasicAuthParams) {
            return okhttp3.Credentials.basic(userId, secret);
        }

        return null;
    }
}
