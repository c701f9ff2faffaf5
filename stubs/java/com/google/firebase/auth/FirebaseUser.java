// Stand-in for Firebase Auth's FirebaseUser (firebase-auth is not served here): the signed-in user.
package com.google.firebase.auth;

public class FirebaseUser {
    FirebaseUser() {
    }
}
