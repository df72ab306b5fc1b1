// Stand-in for Firebase Realtime Database's snapshot (com.google.firebase.database.DataSnapshot): a fixed copy of
// one node of the in-memory tree.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    /** Children in key order; none for a plain value or a missing node. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        // Keys sort in plain String order, so key "10" comes before "9"; Firebase puts keys that
        // parse as integers first, in numeric order.
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                list.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return list;
    }

    /**
     * null for a missing node. Numbers convert to the asked number type (Integer, Long, Double,
     * Float); String, Boolean, Object and Map give the stored value; any other class is made with its
     * no-arg constructor and filled through its public fields and setters. A value of another
     * kind fails (ClassCastException or IllegalArgumentException).
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    private static Object convert(Object v, Class<?> type) {
        if (v == null) {
            return null;
        }
        if (type == Integer.class || type == int.class) {
            return ((Number) v).intValue();
        }
        if (type == Long.class || type == long.class) {
            return ((Number) v).longValue();
        }
        if (type == Double.class || type == double.class) {
            return ((Number) v).doubleValue();
        }
        if (type == Float.class || type == float.class) {
            return ((Number) v).floatValue();
        }
        if (type == String.class || type == Boolean.class || type == boolean.class || type == Object.class
                || type == Map.class) {
            return v;
        }
        // A List or array type fails here, though Firebase fills it from a list-like node. A class
        // with no no-arg constructor ends in RuntimeException, not Firebase's DatabaseException.
        Map<?, ?> map = (Map<?, ?>) v;
        try {
            Object o = type.getDeclaredConstructor().newInstance();
            for (Field f : type.getFields()) {
                Object child = map.get(f.getName());
                if (child != null && !Modifier.isStatic(f.getModifiers())) {
                    f.set(o, convert(child, f.getType()));
                }
            }
            for (Method m : type.getMethods()) {
                String prop = FirebaseDatabase.property(m, "set", 1);
                if (prop != null && map.get(prop) != null) {
                    m.invoke(o, convert(map.get(prop), m.getParameterTypes()[0]));
                }
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot make " + type.getName(), e);
        }
    }
}
