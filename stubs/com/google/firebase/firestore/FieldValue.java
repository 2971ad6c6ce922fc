// Stand-in for com.google.firebase.firestore.FieldValue (Cloud Firestore, not served by Maven
// Central): a sentinel value that the in-memory store replaces when it writes a document.
package com.google.firebase.firestore;

public abstract class FieldValue {
    static final FieldValue SERVER_TIMESTAMP = new FieldValue() {
    };

    FieldValue() {
    }

    /** The store writes its own time in place of this value. */
    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
