// Stand-in for com.google.firebase.firestore.DocumentReference (Cloud Firestore, not served by
// Maven Central): names one document of the in-memory store.
package com.google.firebase.firestore;

public class DocumentReference {
    private final String id;

    DocumentReference(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
