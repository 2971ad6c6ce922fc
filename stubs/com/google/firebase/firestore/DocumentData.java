// Part of the Cloud Firestore stand-in (not served by Maven Central): turns the Map the app writes
// into the stored fields. Whole numbers are kept as Longs, as Firestore stores them, and
// FieldValue.serverTimestamp() becomes the store's time.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.LinkedHashMap;
import java.util.Map;

final class DocumentData {

    private DocumentData() {
    }

    static Map<String, Object> toFields(Object data) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
            Object value = entry.getValue();
            if (value == FieldValue.SERVER_TIMESTAMP) {
                value = Timestamp.now();
            } else if (value instanceof Integer) {
                value = ((Integer) value).longValue();
            }
            fields.put((String) entry.getKey(), value);
        }
        return fields;
    }
}
