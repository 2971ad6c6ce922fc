package com.bramelia.android.reader.Models;

/**
 * One match of the in-book search. pageIndex is the spine index of the match (chapterIndex holds
 * the same value); -1 marks the "in progress" row and -2 the "no results" row.
 */
public class SearchResult {
    public int pageIndex;
    public int chapterIndex;
    public String keyword;
    private final String snippet;

    public SearchResult(int pageIndex, String keyword, String snippet) {
        this.pageIndex = pageIndex;
        this.chapterIndex = pageIndex;
        this.keyword = keyword;
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }
}
