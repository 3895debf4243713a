/* Stand-in for Xith3D's ResourceLocator: resolves resource names under a base folder or base URL (the real library is not served by any registry). */
package org.xith3d.resources;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class ResourceLocator {
    private final File baseFolder;
    private final URL baseUrl;

    private ResourceLocator(File baseFolder, URL baseUrl) {
        this.baseFolder = baseFolder;
        this.baseUrl = baseUrl;
    }

    /* base is a file-system folder or a URL (anything with a scheme of two or more letters, e.g. file:, http:, jar:). */
    public static ResourceLocator create(String base) {
        int colon = base.indexOf(':');
        if (colon > 1 && base.substring(0, colon).matches("[A-Za-z][A-Za-z0-9+.-]*")) {
            try {
                return new ResourceLocator(null, new URL(base.endsWith("/") ? base : base + "/"));
            } catch (MalformedURLException e) {
                // not a URL after all: treat it as a path
            }
        }
        return new ResourceLocator(new File(base), null);
    }

    /* The URL of the named resource under the base, or null if there is no such resource. */
    public URL getResource(String name) {
        if (this.baseFolder != null) {
            File file = new File(this.baseFolder, name);
            if (!file.isFile()) {
                return null;
            }
            try {
                return file.toURI().toURL();
            } catch (MalformedURLException e) {
                return null;
            }
        }
        try {
            URL url = new URL(this.baseUrl, name.replace('\\', '/').replaceFirst("^/+", ""));
            if (url.getProtocol().equals("file")) {
                return new File(url.toURI()).isFile() ? url : null;
            }
            url.openStream().close();
            return url;
        } catch (IOException | URISyntaxException | IllegalArgumentException e) {
            return null;
        }
    }
}
