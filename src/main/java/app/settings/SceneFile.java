package app.settings;

import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

import app.model.Environment;
import app.model.HelicopterInfo;
import app.model.HelicopterModel;
import app.model.UtilityItem;

/**
 * A saved scene: the airport, the start position, the helicopters and the
 * utility objects, plus free keys such as the comment and the author.
 */
public class SceneFile extends XmlSettings {

    public SceneFile(String path) {
        super(path);
    }

    /**
     * Returns the airport of the scene, or null if it has none.
     */
    public final Environment getEnvironment() {
        // An empty file name means no airport, which is also what setEnvironment writes for null.
        String file = this.getStringOrDefault("EnvironmentFile", false, "");
        if (file.length() == 0) {
            return null;
        }
        return new Environment(file, this.getStringOrDefault("EnvironmentType", false, ""));
    }

    public final void setEnvironment(Environment environment) {
        this.setValue("EnvironmentFile", (environment != null) ? environment.getFile() : "");
        this.setValue("EnvironmentType", (environment != null) ? environment.getType() : "");
    }

    public final boolean hasStartPosition() {
        // Null is the default here so that an absent key can be told apart from any stored text.
        return this.getStringOrDefault("StartPosition", false, null) != null;
    }

    /**
     * Returns the start position as x, y and z.
     */
    public final float[] getStartPosition() {
        // A key that is not stored reads as 0,0,0. Fewer than three numbers leave the rest at 0,
        // and extra numbers are ignored. A part that is not a number throws NumberFormatException.
        String value = this.getStringOrDefault("StartPosition", true, "0,0,0");
        StringTokenizer tokens = new StringTokenizer(value, ",");
        float[] position = new float[3];
        for (int i = 0; i < position.length && tokens.hasMoreTokens(); i++) {
            position[i] = Float.parseFloat(tokens.nextToken().trim());
        }
        return position;
    }

    public final void setStartPosition(float x, float y, float z) {
        // Written in the "x,y,z" form that getStartPosition reads, e.g. 1.0,2.5,0.0.
        this.setValue("StartPosition", x + "," + y + "," + z);
    }

    /**
     * Returns the helicopters and utility objects in the order they were stored.
     */
    public final HelicopterInfo[] getHelicopters() {
        List children = this.root.getChildren();
        int count = 0;
        // Sized for every child as an upper bound. Skipped and unknown elements leave the tail
        // empty, and the tail is cut off at the end.
        HelicopterInfo[] items = new HelicopterInfo[children.size()];
        for (int i = 0; i < children.size(); i++) {
            Element element = (Element) children.get(i);
            if (element.getName().equals("Helicopter")) {
                items[count++] = new HelicopterModel(element.getTextTrim(), false, false);
            } else if (element.getName().equals("Utility")) {
                // The utility text is "file,x,y,z". A missing part (NoSuchElementException) or a
                // bad number both reach the catch, and only this element is skipped.
                StringTokenizer tokens = new StringTokenizer(element.getTextTrim(), ",");
                try {
                    String file = tokens.nextToken().trim();
                    float x = Float.parseFloat(tokens.nextToken().trim());
                    float y = Float.parseFloat(tokens.nextToken().trim());
                    float z = Float.parseFloat(tokens.nextToken().trim());
                    items[count++] = new UtilityItem(file, element.getAttributeValue("type"), x, y, z);
                } catch (RuntimeException e) {
                    System.out.println("Wrong utility " + element.getTextTrim());
                }
            }
        }
        HelicopterInfo[] result = new HelicopterInfo[count];
        System.arraycopy(items, 0, result, 0, count);
        return result;
    }

    /**
     * Stores the helicopters and utility objects, replacing the stored ones.
     */
    public final void setHelicopters(HelicopterInfo[] items) {
        // Only these two element names are replaced; other children of the root stay.
        this.root.removeChildren("Helicopter");
        this.root.removeChildren("Utility");
        for (int i = 0; i < items.length; i++) {
            Element element = new Element(items[i].isUtility() ? "Utility" : "Helicopter");
            // The type attribute is written for helicopters too, though getHelicopters reads it
            // back only for utilities.
            element.setAttribute("type", items[i].getType());
            element.setText(items[i].getConfigLine());
            this.root.addContent(element);
        }
    }
}
