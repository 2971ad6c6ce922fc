/*
 * One spine entry: the manifest id it points to, plus its linear attribute.
 */
package com.bramelia.android.reader.Models;

public class SpineItem {
    public String idref;
    public String linear;

    public SpineItem(String idref, String linear) {
        this.idref = idref;
        this.linear = linear;
    }
}
