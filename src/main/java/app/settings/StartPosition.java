package app.settings;

import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;
import org.openmali.vecmath2.Point3f;

/**
 * The start positions of an airport: one <code>StartPosition</code> element
 * with "x,y,z" per position, the first being the default start.
 */
public final class StartPosition extends XmlSettings {

    public StartPosition(String path) {
        super(path);
    }

    /**
     * Returns the default start position for -1, the next ones for pilots 0, 1, ...; null
     * if there is no such position.
     */
    public final Point3f getPosition(short id) {
        List positions = this.root.getChildren("StartPosition");
        // Shifted by one so that -1 selects the first element; pilot 0 gets the second. The id
        // must be -1 or more, and only ids that are too large return null.
        int index = id + 1;
        if (index >= positions.size()) {
            return null;
        }
        String text = ((Element) positions.get(index)).getTextTrim();
        // Fewer than three numbers or a bad number print a message and give null. Numbers after
        // the third are ignored.
        try {
            StringTokenizer tokens = new StringTokenizer(text, ",");
            float x = Float.parseFloat(tokens.nextToken().trim());
            float y = Float.parseFloat(tokens.nextToken().trim());
            float z = Float.parseFloat(tokens.nextToken().trim());
            return new Point3f(x, y, z);
        } catch (RuntimeException e) {
            System.out.println("Wrong start position " + text);
            return null;
        }
    }
}
