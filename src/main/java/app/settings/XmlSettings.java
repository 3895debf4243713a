package app.settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import app.model.Size;

/**
 * A settings file: a flat XML file whose root holds one element per key,
 * with the value as its text.
 */
public class XmlSettings {

    /** The root element of the file; its children are the keys. */
    protected Element root;

    private final String path;
    private Document document;

    /**
     * Reads the file if it exists; otherwise the settings start empty.
     *
     * @param path the file
     */
    public XmlSettings(String path) {
        this.path = path;
        this.reload();
    }

    /**
     * Reads the file again, dropping every unsaved change.
     */
    public final void reload() {
        Document read = null;
        File file = new File(this.path);
        // An absent or empty file is never parsed; the settings then start with a fresh root
        // element named Settings.
        if (file.isFile() && file.length() > 0) {
            try {
                // Any parse failure is only logged. The settings then start empty, and the next
                // save overwrites the file that could not be read.
                read = new SAXBuilder().build(file);
            } catch (Exception e) {
                System.out.println("Problems while reading " + this.path);
            }
        }
        if (read == null) {
            read = new Document(new Element("Settings"));
        }
        this.document = read;
        this.root = read.getRootElement();
    }

    /**
     * Returns the trimmed text of the first child with this name, or null when there is none. A
     * missing required key is logged, but null is still returned.
     */
    private String getValue(String key, boolean required) {
        Element element = this.root.getChild(key);
        if (element == null) {
            if (required) {
                System.out.println("Missing value " + key + " in " + this.path);
            }
            return null;
        }
        // A present but empty element gives "" rather than null. The typed getters then log it as
        // a wrong value and return the default.
        return element.getTextTrim();
    }

    public final String getStringOrDefault(String key, boolean required, String defaultValue) {
        String value = this.getValue(key, required);
        return (value != null) ? value : defaultValue;
    }

    /**
     * Text that does not parse as a float is logged, and the default is returned.
     */
    public final float getFloat(String key, boolean required, float defaultValue) {
        String value = this.getValue(key, required);
        if (value != null) {
            try {
                return Float.parseFloat(value);
            } catch (NumberFormatException e) {
                System.out.println("Wrong value " + key + " in " + this.path);
            }
        }
        return defaultValue;
    }

    public final int getInt(String key, boolean required, int defaultValue) {
        String value = this.getValue(key, required);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                System.out.println("Wrong value " + key + " in " + this.path);
            }
        }
        return defaultValue;
    }

    public final long getLong(String key, boolean required, long defaultValue) {
        String value = this.getValue(key, required);
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                System.out.println("Wrong value " + key + " in " + this.path);
            }
        }
        return defaultValue;
    }

    /**
     * A missing key is never logged. Any text other than "true" (in any case), including empty
     * text, reads as false rather than the default.
     */
    public final boolean getFlag(String key, boolean defaultValue) {
        String value = this.getValue(key, false);
        return (value != null) ? Boolean.valueOf(value).booleanValue() : defaultValue;
    }

    /**
     * Returns the value as numbers separated by the separator, or null if
     * the key is missing or holds something else.
     */
    public final int[] getIntArray(String key, String separator) {
        String value = this.getValue(key, false);
        if (value == null) {
            return null;
        }
        try {
            // Each character of the separator splits the text, and runs of separators give no
            // empty tokens. For example, "1,,2," with "," gives {1, 2}. Text made only of
            // separators gives an empty array, not null.
            StringTokenizer tokens = new StringTokenizer(value, separator);
            int[] result = new int[tokens.countTokens()];
            for (int i = 0; i < result.length; i++) {
                // The trim lets "1, 2" be read with the separator ",".
                result[i] = Integer.parseInt(tokens.nextToken().trim());
            }
            return result;
        } catch (NumberFormatException e) {
            System.out.println("Wrong value " + key + " in " + this.path);
            return null;
        }
    }

    public final int[] getIntArrayOrDefault(String key, String separator, int[] defaultValue) {
        int[] value = this.getIntArray(key, separator);
        return (value != null) ? value : defaultValue;
    }

    public final void setValue(String key, String value) {
        // Only the first element with this name is changed. A new key is appended after the
        // existing ones.
        Element element = this.root.getChild(key);
        if (element == null) {
            element = new Element(key);
            this.root.addContent(element);
        }
        // Null is stored as empty text. getStringOrDefault then returns "" for this key, not the
        // default.
        element.setText((value != null) ? value : "");
    }

    public final void setBoolean(String key, boolean value) {
        this.setValue(key, String.valueOf(value));
    }

    public final void setInt(String key, int value) {
        this.setValue(key, String.valueOf(value));
    }

    /**
     * Returns whether the file holds the key.
     */
    public boolean hasTag(String key) {
        return this.root.getChild(key) != null;
    }

    /**
     * Removes every key.
     */
    public final void reset() {
        // This changes only the document in memory. The file keeps its keys until the next save.
        this.root.removeContent();
    }

    /**
     * Writes the settings to the file.
     */
    public void save() {
        this.saveToFile();
    }

    /**
     * Writes the settings to the file, creating its folder.
     */
    protected final void saveToFile() {
        File file = new File(this.path);
        // The absolute form gives even a bare file name a parent folder to create.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            // The result of mkdirs is not checked. A folder that cannot be made shows up as the
            // IOException from opening the stream.
            parent.mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                new XMLOutputter(Format.getPrettyFormat()).output(this.document, out);
            } finally {
                // The file is closed even when writing fails.
                out.close();
            }
        } catch (IOException e) {
            System.out.println("Problems while writing " + this.path);
        }
    }

    /**
     * Stores the selected colour of every colour slot in the slot's
     * <code>ColorShape</code> element (in file order) and writes the file.
     */
    public final void writeSlots(Size[] slots) {
        this.writeSlots("ColorShape", slots);
    }

    /**
     * Stores the selection of each slot in the elements of the given name, in file order.
     */
    public final void writeSlots(String element, Size[] slots) {
        List shapes = this.root.getChildren(element);
        // The i-th slot is paired with the i-th element. Surplus slots or surplus elements are
        // left as they are.
        for (int i = 0; i < slots.length && i < shapes.size(); i++) {
            ((Element) shapes.get(i)).setAttribute("selected", String.valueOf(slots[i].getSelection()));
        }
        this.saveToFile();
    }
}
