package app.dialog;

/**
 * The user of this copy of the program. This copy is not registered: the
 * user has no name and no registration image.
 */
public final class UserProfile {

    /**
     * The instance is made on the first call to getInstance. All the other members are static and
     * need no instance.
     */
    private static UserProfile instance = null;

    private UserProfile() {
    }

    public static UserProfile getInstance() {
        if (instance == null) {
            instance = new UserProfile();
        }
        return instance;
    }

    public static String getVersionText() {
        return "Version 4.1, revision 1203";
    }

    /**
     * @return the resource path of the logo shown in the about box.
     */
    public static String getLogoPath() {
        return "/icon.jpg";
    }

    /**
     * @return the name of the registered user; empty, as nobody is registered.
     */
    public static String getUserName() {
        return "";
    }

    /**
     * @return the resource path of the registration image; null, as there is none.
     */
    public static String getImagePath() {
        // Callers must handle null before loading an image from this path.
        return null;
    }
}
