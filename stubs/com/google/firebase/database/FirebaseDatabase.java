// Stand-in for Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase): one in-memory tree in
// this process, no network. A node's value is a String, Long, Double, Boolean, or a sorted Map of its children.
// Listeners are called back on the main thread, as the real SDK does. With -Dfirebase.dir=<folder> the tree is also
// kept in <folder>/database (Java serialization), so a later run finds it, as the real database is kept on the server.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** Whole tree; maps are copied on write, so a value handed to a snapshot never changes. */
    private Object root;
    private final List<String> watchedPaths = new ArrayList<>();
    private final List<ValueEventListener> watchers = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            File file = treeFile();
            if (file != null && file.isFile()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    instance.root = in.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return instance;
    }

    /** For tests and the start command: an empty database with no listeners. */
    public static synchronized void reset() {
        File file = treeFile();
        if (file != null) {
            file.delete();
        }
        instance = new FirebaseDatabase();
    }

    private static File treeFile() {
        String dir = System.getProperty("firebase.dir");
        return dir == null ? null : new File(dir, "database");
    }

    public DatabaseReference getReference(String path) {
        // Keys containing '.', '#', '$', '[' or ']' are accepted here; Firebase rejects such paths
        // with a DatabaseException.
        return new DatabaseReference(this, DatabaseReference.join("", path));
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String key : keys(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    synchronized void set(String path, Object value) {
        List<Object> before = new ArrayList<>();
        for (String p : watchedPaths) {
            before.add(get(p));
        }
        root = put(root, keys(path), 0, toTree(value));
        File file = treeFile();
        if (file != null) {
            file.getParentFile().mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(root);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        for (int i = 0; i < watchers.size(); i++) {
            if (!Objects.equals(before.get(i), get(watchedPaths.get(i)))) {
                deliver(watchedPaths.get(i), watchers.get(i));
            }
        }
    }

    synchronized void watch(String path, ValueEventListener listener) {
        watchedPaths.add(path);
        watchers.add(listener);
        deliver(path, listener);
    }

    /** Posts the data now at path to the listener on the main thread. */
    synchronized void deliver(String path, final ValueEventListener listener) {
        String[] k = keys(path);
        final DataSnapshot snapshot = new DataSnapshot(k.length == 0 ? null : k[k.length - 1], get(path));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** Returns node with value put at keys[i..]; empty nodes vanish, null removes. */
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        if (!(node instanceof Map) && value == null) {
            return node;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Plain values as stored (whole numbers as Long), maps and POJOs (public fields, getters) as child maps. */
    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) {
            return v;
        }
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            boolean fraction = (v instanceof Double || v instanceof Float) && d != Math.rint(d);
            return fraction ? (Object) d : (Object) ((Number) v).longValue();
        }
        Map<String, Object> map = new TreeMap<>();
        try {
            if (v instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    // Map keys that are not Strings are turned into text with String.valueOf;
                    // Firebase refuses them with a DatabaseException.
                    putChild(map, String.valueOf(e.getKey()), e.getValue());
                }
            } else {
                // A List or array has no case of its own and goes through this getter scan, so it
                // is not stored as children 0, 1, … the way Firebase stores it.
                for (Method m : v.getClass().getMethods()) {
                    String prop = property(m, "get", 0);
                    if (prop == null) {
                        prop = property(m, "is", 0);
                    }
                    if (prop != null && m.getDeclaringClass() != Object.class) {
                        putChild(map, prop, m.invoke(v));
                    }
                }
                for (Field f : v.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                        putChild(map, f.getName(), f.get(v));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot store " + v.getClass().getName(), e);
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            map.put(key, child);
        }
    }

    /** Property name of a public instance method prefix+Name taking params arguments, else null. */
    static String property(Method m, String prefix, int params) {
        String n = m.getName();
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != params
                || n.length() <= prefix.length() || !n.startsWith(prefix)) {
            return null;
        }
        return Character.toLowerCase(n.charAt(prefix.length())) + n.substring(prefix.length() + 1);
    }
}
