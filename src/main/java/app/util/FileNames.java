package app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Turns names into file names and URL parameters.
 */
public final class FileNames {

    private FileNames() {
    }

    /**
     * Returns the name with every character that is not a letter, a digit,
     * '.', '-' or '_' replaced by '_', so that it can be used as a file name.
     */
    public static String toFileName(String name) {
        // Surrounding whitespace is dropped rather than turned into '_'. A null name throws
        // NullPointerException.
        String trimmed = name.trim();
        StringBuilder result = new StringBuilder(trimmed.length());
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            // Letters of any script are kept. For example, "my heli/v2" gives "my_heli_v2". A
            // character outside the BMP becomes two '_', one per surrogate, and an empty name
            // stays empty.
            if (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_') {
                result.append(c);
            } else {
                result.append('_');
            }
        }
        return result.toString();
    }

    /**
     * Returns the text encoded as a URL parameter value (UTF-8).
     */
    public static String encode(String text) {
        try {
            // A space becomes '+', for example "a b&c" gives "a+b%26c".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime supports UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
    }
}
