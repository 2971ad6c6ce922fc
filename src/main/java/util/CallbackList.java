package util;

import collections.ListUtils;

import java.util.ArrayList;

final class CallbackList {
    private final ArrayList<Callback> items;

    public CallbackList() {
        items = new ArrayList<>();
    }

    // Runs every callback, the last added one first
    public final void clear() {
        // Callbacks are run in place, and the list itself is left unchanged.
        for (int listSize = ListUtils.lastIndex(items); -1 < listSize; listSize--) {
            items.get(listSize).run();
        }
    }
}
