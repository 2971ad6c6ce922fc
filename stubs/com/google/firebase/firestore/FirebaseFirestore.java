// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore, not served by
// Maven Central): the cloud document store is not rebuilt here; this one keeps the documents in
// memory for the life of the process, and a test reads them back with documentsForTest.
package com.google.firebase.firestore;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** collection path -> document id -> fields, each in the order written */
    private static final Map<String, Map<String, Map<String, Object>>> COLLECTIONS = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    static synchronized String store(String collectionPath, Map<String, Object> fields) {
        Map<String, Map<String, Object>> documents =
                COLLECTIONS.computeIfAbsent(collectionPath, path -> new LinkedHashMap<>());
        String id;
        do {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 20; i++) {
                builder.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
            }
            id = builder.toString();
        } while (documents.containsKey(id));
        documents.put(id, fields);
        return id;
    }

    /** Test hook: the fields of each document added to the collection, in the order added. */
    public static synchronized List<Map<String, Object>> documentsForTest(String collectionPath) {
        List<Map<String, Object>> documents = new ArrayList<>();
        Map<String, Map<String, Object>> collection = COLLECTIONS.get(collectionPath);
        if (collection != null) {
            for (Map<String, Object> fields : collection.values()) {
                documents.add(new LinkedHashMap<>(fields));
            }
        }
        return documents;
    }

    /** Test hook: empties the store. */
    public static synchronized void clearForTest() {
        COLLECTIONS.clear();
    }
}
