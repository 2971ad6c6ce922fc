/*
 * A meta property name, which EpubBook matches against rendition keys, and its refines value.
 */
package com.bramelia.android.reader.Models;

public class MetaProperty {
    public String refines;
    public String name;

    public MetaProperty(String refines, String name) {
        this.refines = refines;
        this.name = name;
    }
}
