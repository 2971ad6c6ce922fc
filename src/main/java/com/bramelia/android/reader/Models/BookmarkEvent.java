/*
 * Firestore-mapped record of a bookmark action that ties an app name, a book id and a user id to a
 * Bookmark. The package-private constructor stamps event_timestamp with the device clock, while
 * server_timestatmp carries @ServerTimestamp, so Firestore fills it with the server time when it
 * is null on write. The public no-argument constructor and the getter/setter pairs are what
 * Firestore's object mapping uses to read and write the fields.
 */
package com.bramelia.android.reader.Models;

import androidx.annotation.Keep;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

@Keep
class BookmarkEvent {
    private String app;
    private String book_id;
    private Timestamp event_timestamp;
    /**
     * The constructors leave this null so that Firestore writes the server time. Firestore derives
     * the stored field name from the getter, so the spelling here and in the getter is the stored
     * name, and renaming either changes what is written.
     */
    @ServerTimestamp
    private Timestamp server_timestatmp;
    private String user_id;

    public BookmarkEvent(){
        // required for firebase
    }

    public Bookmark getBookmark() {
        return bookmark;
    }

    public void setBookmark(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    private Bookmark bookmark;

    BookmarkEvent(String app, String book_id, String user_id, Bookmark bookmark) {
        this.app = app;
        this.book_id = book_id;
        // Device time at creation, separate from the server stamp; the no-argument constructor
        // leaves it null until it is set.
        event_timestamp = new Timestamp(new Date());
        this.user_id = user_id;
        this.bookmark = bookmark;
    }

    public String getApp() {
        return app;
    }

    public String getBook_id() {
        return book_id;
    }

    public Timestamp getEvent_timestamp() {
        return event_timestamp;
    }

    public Timestamp getServer_timestatmp() {
        return server_timestatmp;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public void setEvent_timestamp(Timestamp event_timestamp) {
        this.event_timestamp = event_timestamp;
    }

    public void setServer_timestatmp(Timestamp server_timestatmp) {
        this.server_timestatmp = server_timestatmp;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    @Override
    public String toString() {
        return "BookmarkEvent{" +
                "app='" + app + '\'' +
                ", book_id='" + book_id + '\'' +
                ", event_timestamp=" + event_timestamp +
                ", server_timestatmp=" + server_timestatmp +
                ", user_id='" + user_id + '\'' +
                ", bookmark=" + bookmark +
                '}';
    }
}
