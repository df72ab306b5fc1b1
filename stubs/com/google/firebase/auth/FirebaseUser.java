// Stand-in for Firebase Authentication's signed-in user (com.google.firebase.auth.FirebaseUser); made by FirebaseAuth.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
