package app.resources;

import java.io.File;

import app.util.MessageDialog;
import app.paths.AppPaths;

/**
 * Permite resolver el directorio de un fichero indicado.
 */
public final class PathResolver {

    /**
     * Devuelve el directorio del fichero XML asociado al fichero indicado,
     * localizado en el directorio de recursos. El nombre del fichero debe
     * estar completo con extension.
     * @param String Nombre del fichero con su extension.
     * @return String Directorio del fichero XML, o null si el fichero no existe.
     */
    public static String getDirectory(String file) {
        // file must contain a dot. The extension is replaced by ".xml", so "heli.ase" becomes the
        // helicopter directory plus "heli.xml".
        String path = AppPaths.getHelicopterDir() + file.substring(0, file.lastIndexOf(".")) + ".xml";

        if (!fileExists(path)) {
            return null;
        }

        // Keeps everything up to and including the last "/", so the result ends with a separator.
        return path.substring(0, path.lastIndexOf("/") + 1);
    }

    /**
     * Devuelve la ruta con el nombre del fichero XML localizado en el directorio
     * de recursos. Se pasa el nombre del fichero con la extension y la funcion
     * devuelve la ruta con la extension XML puesta.
     * @param String Nombre del fichero con la extension.
     * @return String Ruta del fichero con la extension XML puesta, o null si no existe.
     */
    public static String getModelPath(String file) {
        String path = AppPaths.getHelicopterDir() + file.substring(0, file.lastIndexOf(".")) + ".xml";

        if (!fileExists(path)) {
            return null;
        }

        return path;
    }

    public static String getObjectPath(String file) {
        String path = AppPaths.getObjectDir() + file.substring(0, file.lastIndexOf(".")) + ".xml";

        if (!fileExists(path)) {
            return null;
        }

        return path;
    }

    public static String getEnvironmentPath(String file, String envType) {
        String path = "";
        // Only these four types build a path. Any other type shows a message and still reaches the
        // existence check.
        if (envType.equals("SkyBox") || envType.equals("SkyBox1024") || envType.equals("SkyBoxHD") || envType.equals("Scene3D")) {
            path = AppPaths.getEnvironmentRoot() + file + ".xml";
        } else {
            new MessageDialog(null, "Unknown environment type");
        }

        if (!fileExists(path)) {
            return null;
        }

        return path;
    }

    /**
     * Reports only whether the path exists, so a directory also counts.
     */
    private static boolean fileExists(String path) {
        File file = new File(path);

        if (!file.exists()) {
            return false;
        }

        return true;
    }
    
}
