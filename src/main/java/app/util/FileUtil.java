package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Creates and copies files.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Creates the empty file and the folders above it.
     */
    public static void createFile(String path) {
        File file = new File(path);
        // The absolute file is used so that a bare name such as "x.txt" still gets the working
        // directory as its parent.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            // The result of mkdirs is not checked; a missing folder shows up when the file is
            // created.
            parent.mkdirs();
        }
        try {
            // An existing file is left untouched, and a failure is only printed, not thrown.
            file.createNewFile();
        } catch (IOException e) {
            System.out.println("Couldn't create file " + path);
        }
    }

    /**
     * Copies the source file to the target file, creating the target's
     * folders.
     *
     * @return false if there is no source file, true once it is copied
     */
    public static boolean copy(String source, String target) throws IOException {
        File from = new File(source);
        // A missing source, or a folder, gives false before anything is created.
        if (!from.isFile()) {
            return false;
        }
        File to = new File(target);
        File parent = to.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(from);
        try {
            // The source is opened first, so a source that can't be read throws before the target
            // is touched. An existing target is overwritten.
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // The nested finally blocks close both streams even when the copy throws, and the
                // IOException still reaches the caller.
                out.close();
            }
        } finally {
            in.close();
        }
        return true;
    }
}
