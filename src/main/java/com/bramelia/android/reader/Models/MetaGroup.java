package com.bramelia.android.reader.Models;

import java.util.ArrayList;

/**
 * One OPF meta element: its properties and its value, such as the layout of a rendition property.
 */
public class MetaGroup {
    public ArrayList<MetaProperty> properties;
    public String value;

    public MetaGroup(ArrayList<MetaProperty> metaProperties, String value) {
        this.properties = metaProperties;
        this.value = value;
    }
}
