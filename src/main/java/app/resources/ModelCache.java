package app.resources;

import java.io.IOException;

import org.jagatoo.loaders.IncorrectFormatException;
import org.xith3d.loaders.models.Model;
import org.xith3d.loaders.models.ModelLoader;
import org.xith3d.resources.ResourceLocator;

import app.paths.AppPaths;

/**
 * Carga los modelos 3D utilizados en la aplicacion a partir del directorio
 * base de recursos.
 */
public final class ModelCache {

    /**
     * Set only by the constructor, so getInstance must run before the static loadModel uses it.
     */
    private static ModelCache instance;
    private static ResourceLocator resourceLocator;

    /**
     * Devuelve la instancia unica del cargador de modelos de la aplicacion.
     * @return Instancia unica del cargador de modelos de la aplicacion.
     */
    public static ModelCache getInstance() {
        if (instance == null) {
            instance = new ModelCache();
        }
        return instance;
    }

    private ModelCache() {
        // Getting path.
        resourceLocator = ResourceLocator.create(AppPaths.getBasePath());
    }

    /**
     * Carga un modelo por su ruta.
     * @param String Ruta completa del modelo a cargar.
     * @return Model Modelo asociado a la ruta indicada, o null si no se pudo cargar.
     */
    public static Model loadModel(String modelPath) {
        // modelPath must begin with the base path. For example, base "/res/" and "/res/m/h.xml"
        // give "m/h.xml", which the locator resolves.
        String modelFile = modelPath.substring(AppPaths.getBasePath().length());

        // Stays null when loading fails with a format or read error; the stack trace is printed.
        Model m = null;
        try {
            m = ModelLoader.getInstance().loadModel(resourceLocator.getResource(modelFile));
        } catch (IncorrectFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return m;
    }

}
