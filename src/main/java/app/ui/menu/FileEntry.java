package app.ui.menu;

import java.io.File;

/**
 * One entry of a recent-file list: the path of a content file, the name shown
 * for it and, for airports, the name of the folder that holds it.
 */
final class FileEntry {

    private String path;

    FileEntry(final String path) {
        this.path = path;
    }

    /**
     * @return the file name without folders and extension.
     */
    public final String getName() {
        String name = new File(this.path).getName();
        // dot > 0 leaves names that start with a dot whole: ".cfg" stays ".cfg", while "a.b.xml"
        // becomes "a.b".
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name;
    }

    /**
     * @return the name of the folder holding the file, or the file name when
     *         the path has no folder.
     */
    public final String getLabel() {
        File parent = new File(this.path).getParentFile();
        // A bare file name has no parent folder. "airports/x/x.xml" gives "x".
        if (parent == null) {
            return getName();
        }
        return parent.getName();
    }

    public final String getPath() {
        return this.path;
    }

    public final boolean matchesPath(final String otherPath) {
        // An exact string comparison, so the same file written with another separator or form does
        // not match.
        return this.path.equals(otherPath);
    }
}
