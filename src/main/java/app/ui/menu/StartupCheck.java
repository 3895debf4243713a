package app.ui.menu;

import java.io.File;

import app.paths.AppPaths;
import app.util.MessageDialog;

/**
 * Checks before the main window is built that the program can run here: the
 * content folders are found and the folder for the user's files exists or
 * can be made.
 */
public final class StartupCheck {

    private static StartupCheck instance = null;

    private StartupCheck() {
    }

    /**
     * The instance is made lazily without locking. check is static and needs no instance.
     */
    public static StartupCheck getInstance() {
        if (instance == null) {
            instance = new StartupCheck();
        }
        return instance;
    }

    /**
     * @return false, after telling the user why, if the program can't run.
     */
    public static boolean check(final MainFrame frame) {
        // The content folders are checked first, and the check stops at the first missing one. A
        // relative path is resolved against the working directory, hence the advice in the
        // message.
        String[] contentDirs = {AppPaths.getAirportDir(), AppPaths.getHelicopterDir()};
        for (int i = 0; i < contentDirs.length; i++) {
            if (!new File(contentDirs[i]).isDirectory()) {
                new MessageDialog(frame, "The folder " + new File(contentDirs[i]).getAbsolutePath()
                        + " was not found.\nPlease start the program from its own folder.");
                return false;
            }
        }
        File userDir = new File(AppPaths.getUserDir());
        // An existing folder is accepted as it is. mkdirs is false when the folder can't be made,
        // including when a plain file has that name.
        if (!userDir.isDirectory() && !userDir.mkdirs()) {
            new MessageDialog(frame, "The folder " + userDir.getAbsolutePath() + " could not be created.");
            return false;
        }
        return true;
    }
}
