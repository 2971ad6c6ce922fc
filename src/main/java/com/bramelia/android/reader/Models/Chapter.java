package com.bramelia.android.reader.Models;

import java.io.File;
import java.util.ArrayList;

/**
 * One entry of the book's table of contents. file is the chapter file the entry points at, and
 * children holds the entries one level down (never null).
 */
public class Chapter {
    public String title;
    public File file;
    public ArrayList<Chapter> children = new ArrayList<>();

    public Chapter(String title, File file) {
        this.title = title;
        this.file = file;
    }
}
