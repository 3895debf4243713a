package utils;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.net.URI;

import app.util.MessageDialog;

/**
 * Opens a web page in the browser of the desktop.
 */
public final class BrowserLaunch {

    private BrowserLaunch() {
    }

    /**
     * Opens the page in the browser; where there is no browser to open it
     * with, says so.
     *
     * @return true if the page was handed to the browser
     */
    public static boolean openURL(final String url) {
        try {
            // The page is opened only when the desktop supports both Desktop itself and the BROWSE
            // action. Otherwise the code falls through to the message below.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return true;
            }
        } catch (Exception ex) {
            System.out.println("Browser problem: " + ex);
        }
        String text = "No web browser could be started for\n" + url;
        System.out.println(text);
        // Building a dialog without a display throws, so headless runs get only the console line.
        if (!GraphicsEnvironment.isHeadless()) {
            // Non-modal, so the caller is not blocked; the dialog shows itself.
            new MessageDialog(null, text, false);
        }
        return false;
    }
}
