package com.bramelia.android.reader.Models;

import java.util.ArrayList;

/**
 * The OPF metadata the reader uses. fallbackId names the book in stored keys when it is opened
 * without store data.
 */
public class PackageMetadata {
    public String title;
    public String identifier;
    public String fallbackId;
    public ArrayList<MetaGroup> metaGroups = new ArrayList<>();
}
