package com.velbevik.f.http;

/**
 * Result of one backend call: the HTTP status (or a local code: 505 no network, negative codes
 * for calls refused before sending) and the body.
 */
public class ApiResponse<T> {

    public int statusCode;
    public T body;

    public ApiResponse() {
    }

    public ApiResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean hasCode(int code) {
        return statusCode == code;
    }

    /** Any 2xx status. */
    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }

    public static boolean isSuccessful(ApiResponse<?> response) {
        return response != null && response.isSuccessful();
    }

    /** The server refused the request (4xx). */
    public boolean isError() {
        return statusCode >= 400 && statusCode < 500;
    }

    public static boolean isError(ApiResponse<?> response) {
        return response != null && response.isError();
    }

    /** The server or the network failed (5xx, including the local 505 for no network). */
    public boolean isFailure() {
        return statusCode >= 500;
    }

    public boolean isCredentialError() {
        return statusCode == 401;
    }

    public boolean isAccountError() {
        return statusCode == 403;
    }

    /** The full answer (200), as opposed to a partial one (206 Partial Content). */
    public boolean isWrapped() {
        return statusCode == 200;
    }

    public static boolean hasBody(ApiResponse<?> response) {
        return isSuccessful(response) && response.body != null && !"".equals(response.body);
    }

    /** A successful answer whose body is the URL to go on to. */
    public static boolean hasRedirect(ApiResponse<?> response) {
        return hasBody(response) && String.valueOf(response.body).startsWith("http");
    }
}
