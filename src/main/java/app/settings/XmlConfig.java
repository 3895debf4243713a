package app.settings;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Element;
import org.openmali.vecmath2.Vector3f;

import app.heli.control.flight.Face;
import app.model.MaterialData;
import app.model.Size;

/**
 * The parameter file of a model: flat tags with values, lists of numbers
 * separated by commas, colour slots (<code>ColorShape</code>), colours
 * (<code>Color</code>), body contact points (<code>HookPosition</code>) and
 * body faces (<code>Face</code>).
 */
public final class XmlConfig extends XmlSettings {

    public XmlConfig(String path) {
        super(path);
    }

    /**
     * Returns the value of a tag the file must hold, "" if it is missing.
     */
    public final String getString(String tag) {
        return this.getStringOrDefault(tag, true, "");
    }

    public final float[] getFloatArray(String tag, String separator, boolean required) {
        // A missing tag gives an empty string and so an empty array.
        return parseFloats(this.getStringOrDefault(tag, required, ""), separator);
    }

    public final int[] getIntArray(String tag, String separator, boolean required) {
        StringTokenizer tokens = new StringTokenizer(this.getStringOrDefault(tag, required, ""), separator);
        // The array is sized from countTokens before parsing. One bad number discards the whole
        // list: "1,2,x" gives an empty array, not a partial one.
        int[] values = new int[tokens.countTokens()];
        try {
            for (int i = 0; i < values.length; i++) {
                values[i] = Integer.parseInt(tokens.nextToken().trim());
            }
        } catch (NumberFormatException e) {
            System.out.println("Wrong values in tag " + tag);
            return new int[0];
        }
        return values;
    }

    /**
     * Returns the vector "x,y,z" of the tag; the zero vector if it is missing.
     */
    public final Vector3f getVector3f(String tag) {
        return toVector(this.getFloatArray(tag, ",", false));
    }

    /**
     * Fewer than three values give the zero vector, and so do the empty arrays of a missing or bad
     * tag. Extra values are ignored.
     */
    private static Vector3f toVector(float[] values) {
        if (values.length < 3) {
            return new Vector3f(0.0f, 0.0f, 0.0f);
        }
        return new Vector3f(values[0], values[1], values[2]);
    }

    /**
     * Returns the colour slots: one per element, the shape name as name, the
     * colour group from the attribute as group and the stored selection as
     * selection (-1 when none is stored yet).
     */
    public final Size[] getSlots(String element, String groupAttribute) {
        List elements = this.root.getChildren(element);
        Vector slots = new Vector();
        for (int i = 0; i < elements.size(); i++) {
            Element shape = (Element) elements.get(i);
            try {
                Size slot = new Size();
                // A missing group attribute throws NullPointerException here, and the catch below
                // then skips only this slot.
                int group = Integer.parseInt(shape.getAttributeValue(groupAttribute).trim());
                String selected = shape.getAttributeValue("selected");
                slot.configure(shape.getTextTrim(), group, (selected != null) ? Integer.parseInt(selected.trim()) : -1);
                slots.add(slot);
            } catch (RuntimeException e) {
                System.out.println("Wrong " + element + " " + shape.getTextTrim());
            }
        }
        return (Size[]) slots.toArray(new Size[slots.size()]);
    }

    /**
     * Returns the colours: one per element, the colour name as text, the
     * colour group in the attribute <code>group</code> and nine numbers
     * (ambient, diffuse and specular red, green, blue) in <code>values</code>.
     */
    public final MaterialData[] getMaterials(String element) {
        List elements = this.root.getChildren(element);
        Vector colors = new Vector();
        for (int i = 0; i < elements.size(); i++) {
            Element color = (Element) elements.get(i);
            try {
                // Fewer than nine numbers end in NoSuchElementException, and a missing values or
                // group attribute ends in NullPointerException. Either one skips only this colour.
                // Numbers after the ninth are ignored.
                StringTokenizer tokens = new StringTokenizer(color.getAttributeValue("values"), ",");
                float[] values = new float[9];
                for (int j = 0; j < values.length; j++) {
                    values[j] = Float.parseFloat(tokens.nextToken().trim());
                }
                MaterialData material = new MaterialData();
                material.configure(color.getTextTrim(), values, Integer.parseInt(color.getAttributeValue("group").trim()));
                colors.add(material);
            } catch (RuntimeException e) {
                System.out.println("Wrong " + element + " " + color.getTextTrim());
            }
        }
        return (MaterialData[]) colors.toArray(new MaterialData[colors.size()]);
    }

    /**
     * Adds the contact points of the body ("x,y,z") and their normals
     * (attribute <code>normal</code>, upwards if missing).
     */
    public final void readHookPositions(Vector points, Vector normals) {
        List elements = this.root.getChildren("HookPosition");
        for (int i = 0; i < elements.size(); i++) {
            Element hook = (Element) elements.get(i);
            float[] point = parseFloats(hook.getTextTrim(), ",");
            String normal = hook.getAttributeValue("normal");
            // Without a normal attribute the point gets the upward normal 0,1,0.
            float[] direction = (normal != null) ? parseFloats(normal, ",") : new float[] { 0.0f, 1.0f, 0.0f };
            // The point and its normal are dropped together, so both vectors keep the same length
            // and index i of one matches index i of the other.
            if (point.length < 3 || direction.length < 3) {
                System.out.println("Wrong HookPosition " + hook.getTextTrim());
                continue;
            }
            points.add(toVector(point));
            normals.add(toVector(direction));
        }
    }

    /**
     * StringTokenizer skips empty parts, so "1,,2" gives two values. Any bad number gives an empty
     * array instead of a partial one.
     */
    private static float[] parseFloats(String text, String separator) {
        StringTokenizer tokens = new StringTokenizer(text, separator);
        float[] values = new float[tokens.countTokens()];
        try {
            for (int i = 0; i < values.length; i++) {
                values[i] = Float.parseFloat(tokens.nextToken().trim());
            }
        } catch (NumberFormatException e) {
            System.out.println("Wrong numbers " + text);
            return new float[0];
        }
        return values;
    }

    /**
     * Returns the faces listed in the tag, or null if the file lacks it.
     */
    public final Face[] getFaceList(String tag, boolean required) {
        Element list = this.root.getChild(tag);
        // A missing list gives null rather than an empty array, so callers can tell a missing list
        // from an empty one. The message is printed only when the list is required.
        if (list == null) {
            if (required) {
                System.out.println("Missing value " + tag);
            }
            return null;
        }
        return readFaces(list);
    }

    /**
     * Returns the faces given directly in the file.
     */
    public final Face[] getFaces() {
        // Only the Face children directly under the root; faces inside a list tag are not
        // included.
        return readFaces(this.root);
    }

    /**
     * Reads the <code>Face</code> children: "x,y,z,nx,ny,nz,area" each, the
     * centre, the normal and the area of the face.
     */
    private static Face[] readFaces(Element parent) {
        List elements = parent.getChildren("Face");
        Vector faces = new Vector();
        for (int i = 0; i < elements.size(); i++) {
            String text = ((Element) elements.get(i)).getTextTrim();
            float[] values = parseFloats(text, ",");
            // Fewer than seven numbers skip this face, and numbers after the seventh are ignored.
            if (values.length < 7) {
                System.out.println("Wrong Face " + text);
                continue;
            }
            faces.add(new Face(new Vector3f(values[0], values[1], values[2]), new Vector3f(values[3], values[4], values[5]), values[6]));
        }
        return (Face[]) faces.toArray(new Face[faces.size()]);
    }

    /**
     * Reads the stabilisation registers of an imported parameter file: the
     * <code>Register</code> elements in file order, as many as fit.
     */
    public final void readRegisters(int[] registers) {
        List elements = this.root.getChildren("Register");
        // Stops at whichever runs out first. Registers past the element count keep their old
        // values, and a bad value leaves only its own register unchanged.
        for (int i = 0; i < registers.length && i < elements.size(); i++) {
            try {
                registers[i] = Integer.parseInt(((Element) elements.get(i)).getTextTrim());
            } catch (NumberFormatException e) {
                System.out.println("Wrong Register " + ((Element) elements.get(i)).getTextTrim());
            }
        }
    }
}
