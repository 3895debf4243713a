package app.settings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jdom.Element;

import app.joystick.AnalogButton;
import app.joystick.Joystick;
import app.ui.config.ServoSetting;

/**
 * The configuration file of one controller: the calibration of every
 * analog axis, which axis drives pitch, roll, nick and yaw, the functions
 * of the buttons, the key bindings and the analog buttons (mixes).
 */
public final class XmlConfigStore extends XmlSettings {

    /**
     * @param path the file
     * @param load whether to read the stored configuration, or to start empty
     */
    public XmlConfigStore(String path, boolean load) {
        super(path);
        // With load false the store is reset, so it starts empty instead of holding the file's
        // content.
        if (!load) {
            this.reset();
        }
    }

    /**
     * Stores the calibration of the axis.
     */
    public final void putServo(ServoSetting servo) {
        // The keys carry the axis name, as "ServoPlus" + name, so axes that share a name also
        // share a calibration.
        this.setValue("ServoPlus" + servo.getName(), String.valueOf(servo.getPlus()));
        this.setValue("ServoMinus" + servo.getName(), String.valueOf(servo.getMinus()));
        this.setValue("Offset" + servo.getName(), String.valueOf(servo.getOffset()));
    }

    /**
     * Stores which axis drives the function ("Pitch", "Roll", "Nick" or "Yaw").
     */
    public final void putStick(String function, String servoName, boolean inverted) {
        this.setValue("Stick" + function, servoName);
        this.setBoolean("Stick" + function + "Inverted", inverted);
    }

    public final ServoSetting getPitchServo(Joystick joystick) {
        // Pitch, roll, nick and yaw fall back to the axes 0 to 3 when nothing is stored for them.
        return this.getServo(joystick, "Pitch", 0);
    }

    public final ServoSetting getRollServo(Joystick joystick) {
        return this.getServo(joystick, "Roll", 1);
    }

    public final ServoSetting getNickServo(Joystick joystick) {
        return this.getServo(joystick, "Nick", 2);
    }

    public final ServoSetting getYawServo(Joystick joystick) {
        return this.getServo(joystick, "Yaw", 3);
    }

    public final boolean isPitchInverted() {
        return this.getFlag("StickPitchInverted", false);
    }

    public final boolean isRollInverted() {
        return this.getFlag("StickRollInverted", false);
    }

    public final boolean isNickInverted() {
        return this.getFlag("StickNickInverted", false);
    }

    public final boolean isYawInverted() {
        return this.getFlag("StickYawInverted", false);
    }

    /**
     * Returns the axis stored for the function with its calibration; if none
     * is stored or the controller lacks it, the axis at the default index.
     */
    private ServoSetting getServo(Joystick joystick, String function, int defaultIndex) {
        String name = this.getStringOrDefault("Stick" + function, false, null);
        int count = joystick.getAnalogCount();
        int index = -1;
        // There is no break, so if several axes carry the stored name the last one wins. A name
        // that is not stored is null and never matches.
        for (int i = 0; i < count; i++) {
            if (joystick.getAnalogName(i).equals(name)) {
                index = i;
            }
        }
        if (index < 0) {
            // Clamped to the axes present: with 2 axes the yaw default 3 becomes 1. With no axes
            // the index is 0 and the name is "".
            index = Math.max(0, Math.min(defaultIndex, count - 1));
            name = (count > 0) ? joystick.getAnalogName(index) : "";
        }
        ServoSetting servo = new ServoSetting(name, index);
        // The calibration is looked up by the resolved name, so a fallback axis gets its own
        // stored values or the defaults 0.01, 0.01 and 0.
        servo.setPlus(this.getFloat("ServoPlus" + name, false, 0.01f));
        servo.setMinus(this.getFloat("ServoMinus" + name, false, 0.01f));
        servo.setOffset(this.getFloat("Offset" + name, false, 0.0f));
        servo.setInverted(this.getFlag("Stick" + function + "Inverted", false));
        return servo;
    }

    /**
     * Stores the function of a button.
     *
     * @param button the button, counted from 1
     * @param function the name of the function, "none" for none
     */
    public final void putButtonBinding(int button, String function) {
        this.setValue("Button" + button, function);
    }

    /**
     * @param button the button, counted from 1
     */
    public final void putButtonInverted(int button, boolean inverted) {
        this.setBoolean("ButtonInverted" + button, inverted);
    }

    /**
     * Fills in the function name of every button, "none" where none is stored.
     */
    public final void readButtonBindings(String[] functions) {
        for (int i = 0; i < functions.length; i++) {
            // Buttons are counted from 1, so array index i is button i + 1.
            functions[i] = this.getStringOrDefault("Button" + (i + 1), false, "none");
        }
    }

    /**
     * Fills in whether every button is inverted.
     */
    public final void readButtonInverted(boolean[] inverted) {
        for (int i = 0; i < inverted.length; i++) {
            inverted[i] = this.getFlag("ButtonInverted" + (i + 1), false);
        }
    }

    /**
     * Stores the key bindings: key code to function index.
     */
    public final void putKeyBindings(HashMap bindings) {
        // Every stored binding is replaced. Elements are written in the map's iteration order,
        // which a HashMap does not fix.
        this.root.removeChildren("KeyBinding");
        Iterator iter = bindings.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Element element = new Element("KeyBinding");
            // Only integer keys and values read back; getKeyBindings drops any other entry with a
            // message.
            element.setAttribute("key", String.valueOf(entry.getKey()));
            element.setText(String.valueOf(entry.getValue()));
            this.root.addContent(element);
        }
    }

    /**
     * Returns the key bindings: key code to function index.
     */
    public final HashMap getKeyBindings() {
        HashMap bindings = new HashMap();
        List elements = this.root.getChildren("KeyBinding");
        for (int i = 0; i < elements.size(); i++) {
            Element element = (Element) elements.get(i);
            try {
                // A missing key attribute or text that is not a number skips only this binding.
                // For a duplicate key the later element wins.
                bindings.put(Integer.valueOf(element.getAttributeValue("key").trim()), Integer.valueOf(element.getTextTrim()));
            } catch (RuntimeException e) {
                System.out.println("Wrong key binding " + element.getTextTrim());
            }
        }
        return bindings;
    }

    /**
     * Stores the analog buttons.
     */
    public final void putMixes(Vector mixes) {
        // Every stored mix is replaced, and the order of the vector is kept.
        this.root.removeChildren("Mix");
        for (int i = 0; i < mixes.size(); i++) {
            Element element = new Element("Mix");
            element.setText(((AnalogButton) mixes.get(i)).serialize());
            this.root.addContent(element);
        }
    }

    /**
     * Returns the analog buttons.
     */
    public final Vector getMixes() {
        Vector mixes = new Vector();
        List elements = this.root.getChildren("Mix");
        for (int i = 0; i < elements.size(); i++) {
            AnalogButton mix = new AnalogButton();
            // Only mixes for which parse returns true are kept; the others are left out without a
            // message.
            if (mix.parse(((Element) elements.get(i)).getTextTrim())) {
                mixes.add(mix);
            }
        }
        return mixes;
    }
}
