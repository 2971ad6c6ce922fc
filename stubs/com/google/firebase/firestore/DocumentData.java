// Part of the Cloud Firestore stand-in (not served by Maven Central): turns what the app writes
// into the stored fields. Strings, booleans, Longs (from any whole number), Doubles (from Float or
// Double), Timestamps (also from Date), Lists, Maps with String keys and plain objects (their
// getters and public fields, by property name) are kept; FieldValue.serverTimestamp() and a null
// @ServerTimestamp property become the store's time.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class DocumentData {
    private static final int MAX_DEPTH = 500;

    private DocumentData() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toFields(Object data) {
        if (data == null) {
            throw new IllegalArgumentException("Provided data must not be null.");
        }
        Object value = convert(data, 0);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("A document must be a map or an object, not " + data.getClass().getName());
        }
        return (Map<String, Object>) value;
    }

    private static Object convert(Object value, int depth) {
        if (depth > MAX_DEPTH) {
            throw new IllegalArgumentException("Could not serialize object: nested too deep (a cycle?)");
        }
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double || value instanceof Timestamp) {
            return value;
        }
        if (value == FieldValue.SERVER_TIMESTAMP) {
            return Timestamp.now();
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Date) {
            return new Timestamp((Date) value);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> fields = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Could not serialize object: map keys must be Strings");
                }
                fields.put((String) entry.getKey(), convert(entry.getValue(), depth + 1));
            }
            return fields;
        }
        if (value instanceof Collection) {
            List<Object> items = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                items.add(convert(item, depth + 1));
            }
            return items;
        }
        String className = value.getClass().getName();
        if (value.getClass().isArray() || className.startsWith("java.") || className.startsWith("android.")) {
            throw new IllegalArgumentException("Could not serialize object of type " + className);
        }
        return convertBean(value, depth);
    }

    private static Map<String, Object> convertBean(Object bean, int depth) {
        Map<String, Object> fields = new TreeMap<>();
        for (Field field : bean.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                try {
                    put(fields, bean, field.getName(), field.get(bean), field.isAnnotationPresent(ServerTimestamp.class), depth);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        for (Method method : bean.getClass().getMethods()) {
            String property = propertyName(method);
            if (property != null) {
                try {
                    put(fields, bean, property, method.invoke(bean), method.isAnnotationPresent(ServerTimestamp.class), depth);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalArgumentException("Could not read property " + property, e);
                }
            }
        }
        return fields;
    }

    private static void put(Map<String, Object> fields, Object bean, String property, Object value,
                            boolean serverTimestamp, int depth) {
        if (value == null && (serverTimestamp || fieldMarked(bean.getClass(), property))) {
            fields.put(property, Timestamp.now());
        } else {
            fields.put(property, convert(value, depth + 1));
        }
    }

    private static String propertyName(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        int prefix;
        if (name.startsWith("get") && name.length() > 3) {
            prefix = 3;
        } else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
            prefix = 2;
        } else {
            return null;
        }
        return Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
    }

    private static boolean fieldMarked(Class<?> type, String property) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(property).isAnnotationPresent(ServerTimestamp.class);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return false;
    }
}
