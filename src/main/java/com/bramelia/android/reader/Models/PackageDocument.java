/*
 * A parsed OPF package: metadata, manifest, spine order, a nav path relative to the OPF, a version
 * that stays -1 until set, and a reading direction.
 */
package com.bramelia.android.reader.Models;

import java.util.ArrayList;

public class PackageDocument {
    public PackageMetadata metadata;
    public ArrayList<ManifestItem> manifest;
    public ArrayList<SpineItem> spine;
    public String navPath;
    public float version = -1;
    public String direction;

}
