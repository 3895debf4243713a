package app.ui.menu;

import java.io.File;

/**
 * Deletes files and folders with everything in them.
 */
final class FileDeleter {

    private FileDeleter() {
    }

    /**
     * Deletes the file, or the folder and all it holds.
     */
    static void delete(File file) {
        // Children go first because a folder can only be removed once it is empty. For a plain
        // file, listFiles gives null.
        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                delete(children[i]);
            }
        }
        file.delete();
    }
}
