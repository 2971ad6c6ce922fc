// Stand-in for com.google.firebase.Timestamp (Firebase, not served by Maven Central): a point in
// time, as the in-memory Firestore stand-in stores it.
package com.google.firebase;

import java.util.Date;

public final class Timestamp {
    private final Date date;

    public Timestamp(Date date) {
        this.date = new Date(date.getTime());
    }

    public static Timestamp now() {
        return new Timestamp(new Date());
    }
}
