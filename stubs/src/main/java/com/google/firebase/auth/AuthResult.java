package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's sign-in result (see FirebaseAuth); nothing reads it.
 */
public class AuthResult {
}
