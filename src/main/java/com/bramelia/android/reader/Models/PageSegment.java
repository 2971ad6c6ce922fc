package com.bramelia.android.reader.Models;

/**
 * One estimated page of a reflowable book: the spine item it lies in and where it starts inside
 * that item, as a fraction of the item (offset).
 */
public class PageSegment {
    public int chapterIndex;
    public float offset;

    public PageSegment(float chapterProgress, int chapterIndex, int pageNumber, int chapterPageCount, int chapterCount) {
        this.offset = chapterProgress;
        this.chapterIndex = chapterIndex;
    }
}
