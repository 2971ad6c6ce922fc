package com.bramelia.android.reader.Models;

/**
 * An item of the OPF manifest; href is relative to the OPF's folder.
 */
public class ManifestItem {
    public String id;
    public String href;

    public ManifestItem(String id, String href) {
        this.id = id;
        this.href = href;
    }
}
