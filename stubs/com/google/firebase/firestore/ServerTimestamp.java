// Stand-in for com.google.firebase.firestore.ServerTimestamp (Cloud Firestore, not served by Maven
// Central): marks a Timestamp/Date property that the in-memory store fills with its own time when
// the object is written with the property null.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface ServerTimestamp {
}
