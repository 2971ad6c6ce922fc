// Stand-in for com.google.firebase.firestore.DocumentReference (Cloud Firestore, not served by
// Maven Central): names one document of the in-memory store.
package com.google.firebase.firestore;

public class DocumentReference {
    private final String collectionPath;
    private final String id;

    DocumentReference(String collectionPath, String id) {
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return collectionPath + "/" + id;
    }
}
