package model;

import com.google.gson.annotations.SerializedName;

/**
 * A book the user is reading, as the profile lists it: title, cover and percent read.
 */
public class BookProgress {
    @SerializedName("book_id")
    private int bookId;
    private String title;
    @SerializedName("cover")
    private String coverUrl;
    private double progress;

    public String getTitle() { return title; }
    public String getCoverUrl() { return coverUrl; }
    public double getProgress() { return progress; }
}
