// Stand-in device: a joystick whose axes and buttons are set by a test or a try
// instead of by hardware. JInput reports it when StandInEnvironment is enabled
// (see there). Its name and its numbers of axes and buttons come from the system
// properties "jinput.standin.name" (default "Stand-in stick"),
// "jinput.standin.axes" (default 4) and "jinput.standin.buttons" (default 8).
package net.java.games.input.standin;

import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.EventQueue;
import net.java.games.input.Rumbler;

/**
 * The stand-in joystick. {@link #setAxis(int, float)} and
 * {@link #setButton(int, boolean)} set what the stick reports; like a real
 * device, a component shows the set value after the next {@link #poll()}.
 */
public final class StandInStick implements Controller {

    private static StandInStick instance = null;

    private final String name;
    private final StandInComponent[] axes;
    private final StandInComponent[] buttons;
    private final Component[] components;
    private EventQueue eventQueue = new EventQueue(5);

    private StandInStick() {
        this.name = System.getProperty("jinput.standin.name", "Stand-in stick");
        int axisCount = Integer.getInteger("jinput.standin.axes", 4).intValue();
        int buttonCount = Integer.getInteger("jinput.standin.buttons", 8).intValue();
        this.axes = new StandInComponent[axisCount];
        this.buttons = new StandInComponent[buttonCount];
        this.components = new Component[axisCount + buttonCount];
        for (int i = 0; i < axisCount; i++) {
            this.axes[i] = new StandInComponent("Axis " + i, new Component.Identifier.Axis("axis" + i) { }, true);
            this.components[i] = this.axes[i];
        }
        for (int i = 0; i < buttonCount; i++) {
            this.buttons[i] = new StandInComponent("Button " + i, new Component.Identifier.Button("button" + i) { }, false);
            this.components[axisCount + i] = this.buttons[i];
        }
    }

    /**
     * @return the one stand-in stick
     */
    public static synchronized StandInStick getInstance() {
        if (instance == null) {
            instance = new StandInStick();
        }
        return instance;
    }

    /**
     * Sets the value an axis reports from the next poll on.
     * @param index axis index
     * @param value value, -1..1
     */
    public void setAxis(int index, float value) {
        this.axes[index].setValue(value);
    }

    /**
     * Sets whether a button is pressed from the next poll on.
     * @param index button index
     * @param pressed true for pressed
     */
    public void setButton(int index, boolean pressed) {
        this.buttons[index].setValue(pressed ? 1.0f : 0.0f);
    }

    public Controller[] getControllers() {
        return new Controller[0];
    }

    public Controller.Type getType() {
        return Controller.Type.STICK;
    }

    public Component[] getComponents() {
        return this.components;
    }

    /**
     * Identity match against this stick's own identifier objects, so standard JInput identifiers
     * such as Axis.X give null here.
     */
    public Component getComponent(Component.Identifier id) {
        for (int i = 0; i < this.components.length; i++) {
            if (this.components[i].getIdentifier() == id) {
                return this.components[i];
            }
        }
        return null;
    }

    public Rumbler[] getRumblers() {
        return new Rumbler[0];
    }

    /**
     * Unlike JInput's AbstractController, this poll puts no events on the event queue; read values
     * with getPollData.
     */
    public synchronized boolean poll() {
        for (int i = 0; i < this.components.length; i++) {
            ((StandInComponent) this.components[i]).poll();
        }
        return true;
    }

    public void setEventQueueSize(int size) {
        this.eventQueue = new EventQueue(size);
    }

    public EventQueue getEventQueue() {
        return this.eventQueue;
    }

    public Controller.PortType getPortType() {
        return Controller.PortType.UNKNOWN;
    }

    public int getPortNumber() {
        return 0;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * One axis or button of the stand-in stick.
     */
    private static final class StandInComponent implements Component {
        private final String name;
        private final Component.Identifier identifier;
        private final boolean analog;
        private volatile float value;
        private volatile float polled;

        StandInComponent(String name, Component.Identifier identifier, boolean analog) {
            this.name = name;
            this.identifier = identifier;
            this.analog = analog;
        }

        void setValue(float value) {
            this.value = value;
        }

        void poll() {
            this.polled = this.value;
        }

        public Component.Identifier getIdentifier() {
            return this.identifier;
        }

        public boolean isRelative() {
            return false;
        }

        public boolean isAnalog() {
            return this.analog;
        }

        public float getDeadZone() {
            return 0.0f;
        }

        public float getPollData() {
            return this.polled;
        }

        public String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
