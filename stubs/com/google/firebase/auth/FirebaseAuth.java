// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth): e-mail sign-in kept in memory, no network.
// With -Dfirebase.dir=<folder> the signed-in user is also kept in <folder>/auth-user, so a later run still has it
// (as the real SDK keeps it on the device).
package com.google.firebase.auth;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
        File file = userFile();
        if (currentUser == null && file != null && file.isFile()) {
            try {
                currentUser = new FirebaseUser(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
        File file = userFile();
        if (file != null) {
            file.delete();
        }
    }

    private static File userFile() {
        String dir = System.getProperty("firebase.dir");
        return dir == null ? null : new File(dir, "auth-user");
    }

    /**
     * Signs in at once (the real call is asynchronous). A well-formed e-mail with a non-empty
     * password is accepted and becomes the current user; the uid is derived from the e-mail, so
     * the same e-mail always gets the same uid. Returns the user, or null if refused (the current
     * user is then left as it was).
     */
    public synchronized FirebaseUser signInWithEmailAndPassword(String email, String password) {
        // Any non-empty password passes, and no account needs to exist beforehand; Firebase signs
        // in only an existing account whose password matches.
        if (email == null || password == null || password.isEmpty()
                || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return null;
        }
        String key = email.trim().toLowerCase(Locale.ROOT);
        // Firebase assigns a uid when the account is created and does not derive it from the
        // address.
        String uid = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        currentUser = new FirebaseUser(uid);
        File file = userFile();
        if (file != null) {
            try {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), uid.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return currentUser;
    }

    /** For tests and the start command: signs out. */
    public static void reset() {
        instance.signOut();
    }
}
