package com.bramelia.android.reader.Models;

import java.util.ArrayList;

/**
 * EpubBook reads id as the value of a rendition property, such as the layout.
 */
public class MetaGroup {
    public ArrayList<MetaProperty> properties;
    public String id;

    public MetaGroup(ArrayList<MetaProperty> metaProperties, String id) {
        this.properties = metaProperties;
        this.id = id;
    }
}
