// Stand-in for Firebase Realtime Database's error (com.google.firebase.database.DatabaseError). The in-memory
// database never fails, so nothing makes one; it is only the parameter type of ValueEventListener.onCancelled.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
