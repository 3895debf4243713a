package app.ui.menu;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import app.content.selection.CurveInfo;

/**
 * The content files of one folder: each file with the given extension, either
 * directly in the folder or as <code>name/name.ext</code> in a subfolder. The
 * folder is read anew on every request, so files saved meanwhile are listed.
 * Models (".obj") and airports are opened by their name, which AppPaths turns
 * into their file; all other files (scenes, flights, curves) by their path.
 */
public final class CurveCatalog {

    private String dir;
    private String extension;
    private boolean namesFromXml;
    private boolean withVariants;

    /**
     * @param dir
     *            the folder, ending with "/"
     * @param extension
     *            the extension of the content files, e.g. ".obj"
     * @param namesFromXml
     *            whether the shown name is the <code>Name</code> entry of the
     *            XML file beside each content file
     * @param withVariants
     *            whether the entries are airports, whose variants are the
     *            types of the sky boxes listed in their file
     */
    public CurveCatalog(final String dir, final String extension, final boolean namesFromXml, final boolean withVariants) {
        this.dir = dir;
        this.extension = extension;
        this.namesFromXml = namesFromXml;
        this.withVariants = withVariants;
    }

    public final String getDir() {
        return this.dir;
    }

    /**
     * @return the entries, sorted by name.
     */
    public final CurveInfo[] getEntries() {
        Vector entries = new Vector();
        // listFiles gives null for a missing or unreadable folder, which yields an empty result.
        File[] files = new File(this.dir).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String path = null;
                String baseName = files[i].getName();
                if (files[i].isDirectory()) {
                    // A subfolder counts only if it holds a file with its own name, for example
                    // dir + "heli/heli.obj". This relies on dir ending with "/".
                    path = this.dir + baseName + "/" + baseName + this.extension;
                    if (!new File(path).isFile()) {
                        path = null;
                    }
                } else if (baseName.endsWith(this.extension)) {
                    // Only a plain file whose name ends with the extension gets here; the match is
                    // case-sensitive.
                    baseName = baseName.substring(0, baseName.length() - this.extension.length());
                    path = this.dir + files[i].getName();
                }
                if (path != null) {
                    entries.add(this.createEntry(baseName, path));
                }
            }
        }
        CurveInfo[] result = (CurveInfo[]) entries.toArray(new CurveInfo[entries.size()]);
        Arrays.sort(result, new NameComparator(this));
        return result;
    }

    private CurveInfo createEntry(final String baseName, final String path) {
        String name = baseName;
        if (this.namesFromXml) {
            // The XML has the same path with the extension swapped: "heli/heli.obj" becomes
            // "heli/heli.xml". A missing or blank Name keeps the base name.
            Element root = readRoot(path.substring(0, path.length() - this.extension.length()) + ".xml");
            if (root != null && root.getChildTextTrim("Name") != null && root.getChildTextTrim("Name").length() > 0) {
                name = root.getChildTextTrim("Name");
            }
        }
        // Without variants, or when no SkyBox has a type, the only variant is the base name.
        String[] variants = {baseName};
        if (this.withVariants) {
            Element root = readRoot(path);
            if (root != null) {
                List skyBoxes = root.getChildren("SkyBox");
                Vector types = new Vector();
                for (int i = 0; i < skyBoxes.size(); i++) {
                    String type = ((Element) skyBoxes.get(i)).getAttributeValue("type");
                    if (type != null) {
                        types.add(type);
                    }
                }
                if (!types.isEmpty()) {
                    variants = (String[]) types.toArray(new String[types.size()]);
                }
            }
        }
        String key = path;
        // Models and airports are keyed by base name; every other kind is keyed by path.
        if (this.withVariants || this.extension.equals(".obj")) {
            key = baseName;
        }
        return new CurveInfo(name, key, path, variants);
    }

    private static Element readRoot(final String path) {
        File file = new File(path);
        // A missing file returns null quietly. A parse error is printed and also returns null, so
        // one bad file never stops the listing.
        if (!file.isFile()) {
            return null;
        }
        try {
            return new SAXBuilder().build(file).getRootElement();
        } catch (Exception ex) {
            System.out.println("Can't read " + path);
            return null;
        }
    }
}
