/*
 * Links the backend account to Firebase: it requests a Firebase custom token from the travelers
 * API, signs in with that token, subscribes to a messaging topic named after the user id, and
 * reports whether a non-anonymous Firebase user is signed in. The methods are static and keep no
 * state; the login flow chains them, feeding the token read in the fetch callback into sign-in and
 * then subscribing.
 */
package com.velbevik.api;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velbevik.f.http.HttpClient;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.StringUtils2;

import okhttp3.Callback;
import org.json.JSONObject;

public final class FirebaseSessionHelper extends AuthHeaders {

    /**
     * Sends an asynchronous GET whose Authorization header comes from the inherited
     * encodedCredentials; the reply reaches the callback, and a setup failure is only logged.
     */
    public static void fetchFirebaseAuthToken(final Callback callback, Context context) {
        try {
            AppSettings.getInstance(context).getUserInfo(context);
            JSONObject headers = new JSONObject();
            headers.put("Authorization", encodedCredentials(context));
            headers.put("Content-Type", "application/json");
            String url = "https://api.travelapp.example/v1/travelers/firebase_auth_token";
            String param = "";

            HttpClient.sendAsync(url, param, headers, "GET", callback, context);
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    public static void subscribeToUserTopic(int userId) {
        // Ids of zero or below, such as the 0 that optInt yields for a missing id, subscribe
        // nothing.
        if (userId <= 0) {
            return;
        }
        FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(userId));
    }

    public static void signInWithToken(String firebaseToken, OnCompleteListener listener) {
        if (StringUtils2.isBlank(firebaseToken)) {
            return;
        }
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.signInWithCustomToken(firebaseToken).addOnCompleteListener(listener);
    }

    public static boolean isFirebaseUserSignedIn() {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        return firebaseUser != null && !firebaseUser.isAnonymous() && !StringUtils2.isBlank(firebaseUser.getUid());
    }
}
