// Stand-in for com.github.barteksc.pdfviewer.util.FitPolicy (android-pdf-viewer, a native PDF renderer).
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
