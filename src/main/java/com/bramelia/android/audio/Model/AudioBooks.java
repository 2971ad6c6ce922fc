/*
 * A Room entity for one audiobook chapter row that can also be passed between components as a
 * Parcelable. Stored fields map to table columns, and the @Ignore fields exist only in memory and
 * in the parcel. The parcel constructor and writeToParcel must read and write fields in the same
 * order, and CREATOR rebuilds instances from a parcel.
 */
package com.bramelia.android.audio.Model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;

/**
 * One chapter of an audiobook, a row of tAudioBooks. The ignored fields are not stored: the
 * chapter list fills them from the row when it loads (viewmodel.ChapterViewModel), and they travel
 * with the parcel.
 */
@Entity(tableName = "tAudioBooks")
public class AudioBooks implements Parcelable {
    /**
     * With autoGenerate, a value of 0 is treated as unset, so inserting a new object assigns the
     * next row id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "audiobookPrimaryKey")
    public int primaryKey;
    @ColumnInfo(name = "audiobookID")
    public String audioBookId;
    @ColumnInfo(name = "s_chaptitle")
    public String title;
    @ColumnInfo(name = "s_remotepath")
    public String remotePath;
    @ColumnInfo(name = "s_audiopath")
    public String audioPath;
    @ColumnInfo(name = "s_currentposition")
    public int currentPosition;
    @ColumnInfo(name = "s_totalduration")
    public int totalDuration;
    /**
     * The list is held in a TEXT column, so it needs a type converter registered for the DAO to
     * read or write it.
     */
    @ColumnInfo(name = "s_bookmarkposition")
    public ArrayList<Integer> bookmarkPosition;
    @ColumnInfo(name = "s_totalSubscription")
    public long totalSubscription;
    @ColumnInfo(name = "s_chapid")
    public String chapterId;

    /**
     * Ignored fields have no column, so they come back as 0 or null whenever a row is loaded.
     */
    @Ignore
    public long lastPosition;
    @Ignore
    public String fileName;
    @Ignore
    public int progress;
    @Ignore
    public int duration;

    public AudioBooks() {
    }

    @Ignore
    public AudioBooks(String audioBookId, String title, String remotePath, String audioPath, int currentPosition,
                      int totalDuration, ArrayList<Integer> bookmarkPosition, long totalSubscription, int duration) {
        this.audioBookId = audioBookId;
        this.title = title;
        this.remotePath = remotePath;
        this.audioPath = audioPath;
        this.currentPosition = currentPosition;
        this.totalDuration = totalDuration;
        this.bookmarkPosition = bookmarkPosition;
        this.totalSubscription = totalSubscription;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    /** The chapter file's address on the store. */
    public String getAudioUrl() {
        return remotePath;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one method
     * must be added to the other at the same position, or every later field gets the wrong value.
     */
    protected AudioBooks(Parcel in) {
        primaryKey = in.readInt();
        audioBookId = in.readString();
        title = in.readString();
        remotePath = in.readString();
        audioPath = in.readString();
        currentPosition = in.readInt();
        totalDuration = in.readInt();
        // The list travels as a Serializable, so the cast is unchecked, and a null list comes back
        // as null.
        bookmarkPosition = (ArrayList<Integer>) in.readSerializable();
        totalSubscription = in.readLong();
        chapterId = in.readString();
        lastPosition = in.readLong();
        fileName = in.readString();
        progress = in.readInt();
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(primaryKey);
        dest.writeString(audioBookId);
        dest.writeString(title);
        dest.writeString(remotePath);
        dest.writeString(audioPath);
        dest.writeInt(currentPosition);
        dest.writeInt(totalDuration);
        dest.writeSerializable(bookmarkPosition);
        dest.writeLong(totalSubscription);
        dest.writeString(chapterId);
        dest.writeLong(lastPosition);
        dest.writeString(fileName);
        dest.writeInt(progress);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    /**
     * Parcelable needs this static field to rebuild AudioBooks objects and arrays of them from a
     * parcel.
     */
    public static final Creator<AudioBooks> CREATOR = new Creator<AudioBooks>() {
        @Override
        public AudioBooks createFromParcel(Parcel in) {
            return new AudioBooks(in);
        }

        @Override
        public AudioBooks[] newArray(int size) {
            return new AudioBooks[size];
        }
    };
}
