// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth): e-mail sign-in kept in memory, no network.
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** Signed-in user, or null when signed out. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * Signs in at once (the real call is asynchronous). A well-formed e-mail with a non-empty
     * password is accepted and becomes the current user; the uid is derived from the e-mail, so
     * the same e-mail always gets the same uid. Returns the user, or null if refused (the current
     * user is then left as it was).
     */
    public synchronized FirebaseUser signInWithEmailAndPassword(String email, String password) {
        if (email == null || password == null || password.isEmpty()
                || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return null;
        }
        String key = email.trim().toLowerCase(Locale.ROOT);
        String uid = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        currentUser = new FirebaseUser(uid);
        return currentUser;
    }

    /** For tests and the start command: signs out. */
    public static void reset() {
        instance.signOut();
    }
}
