package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's signed-in user (see FirebaseAuth): a custom-token user.
 */
public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /** Custom-token users are never anonymous. */
    public boolean isAnonymous() {
        return false;
    }
}
