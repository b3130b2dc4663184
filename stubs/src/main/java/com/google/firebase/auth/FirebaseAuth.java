package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served here): a
 * plain sign-in service. A custom token is a JWT whose payload names the user ("uid"); signing in
 * with it makes that user current. The signature is not checked (no Google servers).
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        try {
            String[] parts = token.split("\\.");
            String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8);
            String uid = new JSONObject(payload).getString("uid");
            FirebaseUser user = new FirebaseUser(uid);
            synchronized (this) {
                currentUser = user;
            }
            return Tasks.forResult(new AuthResult());
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("The custom token format is incorrect.", e));
        }
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
