/*
 * A static logging entry point that passes each message and its format arguments to every Tree in
 * the current snapshot array. The snapshot starts as an empty array, so a call logs nothing until
 * that array is replaced.
 */
package logging;

import java.util.ArrayList;
import java.util.List;

public final class Logger {

    public abstract static class Tree {
        final ThreadLocal<String> explicitTag = new ThreadLocal();
        public abstract void log(String message, Object... args);
    }
    static volatile Tree[] treeSnapshot;
    private static final List<Tree> TREES;
    private static final Tree[] EMPTY_TREES;
    private static final Tree ROOT;
    public static void log(String message, Object... args) {
        ROOT.log(message, args);
    }
    static {
        EMPTY_TREES = new Tree[0];
        TREES = new ArrayList();
        treeSnapshot = EMPTY_TREES;
        ROOT = new Tree() {
            @Override
            public void log(String message, Object... args) {
                // The volatile field is read once, so one call walks a single array even if
                // another thread swaps the snapshot in the meantime.
                Tree[] trees = treeSnapshot;

                for(Tree tree : trees) {
                    tree.log(message,  args);
                }

            }
        };
    }
}
