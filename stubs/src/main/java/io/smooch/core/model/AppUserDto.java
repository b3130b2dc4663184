package io.smooch.core.model;

/** Stand-in for the Smooch chat SDK (io.smooch:core): the stored chat user. */
public class AppUserDto {

    private final String userId;
    private final String jwt;

    public AppUserDto(String userId, String jwt) {
        this.userId = userId;
        this.jwt = jwt;
    }

    public String getUserId() {
        return userId;
    }

    public String getJwt() {
        return jwt;
    }
}
