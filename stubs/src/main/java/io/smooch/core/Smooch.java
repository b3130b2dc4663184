package io.smooch.core;

/**
 * Stand-in for the Smooch chat SDK (io.smooch:core): login makes the given user current when a
 * user id and a JWT are given, logout clears it. Answers come back at once.
 */
public final class Smooch {

    private static volatile LoginResult lastLoginResult;

    public static void login(String userId, String jwt, SmoochCallback<LoginResult> callback) {
        SmoochCallback.Response<LoginResult> response;
        synchronized (User.class) {
            if (userId == null || userId.isEmpty() || jwt == null || jwt.isEmpty()) {
                lastLoginResult = LoginResult.ERROR;
                response = new SmoochCallback.Response<>(401, "A user id and a JWT are required", LoginResult.ERROR);
            } else {
                User.current = new User(userId);
                lastLoginResult = LoginResult.SUCCESS;
                response = new SmoochCallback.Response<>(200, null, LoginResult.SUCCESS);
            }
        }
        if (callback != null) {
            callback.run(response);
        }
    }

    public static void logout(SmoochCallback<LoginResult> callback) {
        synchronized (User.class) {
            User.current = null;
            lastLoginResult = null;
        }
        if (callback != null) {
            callback.run(new SmoochCallback.Response<>(200, null, LoginResult.SUCCESS));
        }
    }

    public static LoginResult getLastLoginResult() {
        return lastLoginResult;
    }
}
