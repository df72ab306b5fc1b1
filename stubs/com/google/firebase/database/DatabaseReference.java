// Stand-in for Firebase Realtime Database's reference (com.google.firebase.database.DatabaseReference): a path into
// the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseReference {
    private static long pushCount;

    private final FirebaseDatabase db;
    private final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    /** path and child joined with '/', empty segments dropped ("" is the root). */
    static String join(String path, String child) {
        StringBuilder sb = new StringBuilder(path);
        for (String key : child.split("/")) {
            if (!key.isEmpty()) {
                sb.append(sb.length() == 0 ? "" : "/").append(key);
            }
        }
        return sb.toString();
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, join(path, pathString));
    }

    /** A new child with a unique key; later keys sort after earlier ones. Nothing is written. */
    public DatabaseReference push() {
        String key;
        synchronized (DatabaseReference.class) {
            // Keys are '-' followed by 19 digits rather than Firebase's 20-character push ids.
            key = String.format("-%013d%06d", System.currentTimeMillis(), pushCount++);
        }
        return child(key);
    }

    /** Last path segment, null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Writes a String, Number, Boolean, Map or simple object (its public fields and getters) here,
     * replacing what was there; null removes the node. Value listeners whose data changed are told.
     */
    public void setValue(Object value) {
        db.set(path, value);
    }

    /** Calls back once on the main thread, after this call returns, with the data now here. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.deliver(path, listener);
    }

    /** Calls back on the main thread with the data now here, then after each write that changes it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        // There is no removeEventListener here, unlike Firebase, so a listener added here keeps
        // being called for the life of this database instance.
        db.watch(path, listener);
        return listener;
    }
}
