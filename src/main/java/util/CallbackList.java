/*
 * Keeps a list of Runnables that clear runs in reverse order of insertion. getLastIndex returns -1
 * for an empty list, so nothing runs then.
 */
package util;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

final class CallbackList {
    private final ArrayList<Runnable> items;

    public CallbackList() {
        items = new ArrayList<>();
    }

    // Runs every callback, the last added one first
    public final void clear() {
        for (int index = CollectionsKt.getLastIndex(items); -1 < index; index--) {
            items.get(index).run();
        }
    }
}
