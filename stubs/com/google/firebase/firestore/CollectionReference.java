// Stand-in for com.google.firebase.firestore.CollectionReference (Cloud Firestore, not served by
// Maven Central): a collection of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    /** Writes a new document, the app's Map of fields, with a generated id. */
    public Task<DocumentReference> add(Object data) {
        String id = FirebaseFirestore.store(path, DocumentData.toFields(data));
        return Tasks.forResult(new DocumentReference(id));
    }
}
