/*
 * Mutable pair of two strings, set at construction.
 */
package com.bramelia.android.reader.Models;

public class KeyValue {
    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
