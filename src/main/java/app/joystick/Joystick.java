package app.joystick;

import app.paths.AppPaths;
import app.heli.control.ControlState;
import app.input.AxisProvider;
import app.input.binding.ActionBinding;
import app.input.binding.ChannelRegistry;
import app.core.AppContext;
import app.plasma.world.PauseManager;
import app.plasma.world.CameraMode;
import app.plasma.world.HeliRenderLoop;
import app.settings.ControllerSelectDialog;
import app.settings.XmlConfigStore;
import app.ui.config.ServoSetting;
import app.util.FileNames;
import app.util.MessageDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;

/**
 * Joystick input handling. Wraps a {@link StickDevice} to provide axis
 * scaling, controller selection, configuration loading, and key binding
 * dispatch.
 *
 * <p>Implements {@link AxisProvider} so that the joystick axes can be read
 * like any other axis source.</p>
 */
public final class Joystick implements AxisProvider {
    /** Scaled pitch axis value. */
    private float pitchValue;
    /** Index into the analog component array for the pitch axis. */
    private int pitchIndex;
    /** Whether the pitch axis is inverted. */
    private boolean pitchInverted;
    /** Sign multiplier derived from the inversion flag (-1 or +1). */
    private int pitchSign;
    /** Scale factor for pitch values above the center offset. */
    private float pitchPlus;
    /** Scale factor for pitch values not above the center offset. */
    private float pitchMinus;
    /** Center offset of the pitch axis. */
    private float pitchOffset;

    /** Scaled roll axis value. */
    private float rollValue;
    /** Index into the analog component array for the roll axis. */
    private int rollIndex;
    /** Whether the roll axis is inverted. */
    private boolean rollInverted;
    /** Sign multiplier derived from the inversion flag (-1 or +1). */
    private int rollSign;
    /** Scale factor for roll values above the center offset. */
    private float rollPlus;
    /** Scale factor for roll values not above the center offset. */
    private float rollMinus;
    /** Center offset of the roll axis. */
    private float rollOffset;

    /** Scaled nick axis value. */
    private float nickValue;
    /** Index into the analog component array for the nick axis. */
    private int nickIndex;
    /** Whether the nick axis is inverted. */
    private boolean nickInverted;
    /** Sign multiplier derived from the inversion flag (-1 or +1). */
    private int nickSign;
    /** Scale factor for nick values above the center offset. */
    private float nickPlus;
    /** Scale factor for nick values not above the center offset. */
    private float nickMinus;
    /** Center offset of the nick axis. */
    private float nickOffset;

    /** Scaled yaw axis value. */
    private float yawValue;
    /** Index into the analog component array for the yaw axis. */
    private int yawIndex;
    /** Whether the yaw axis is inverted. */
    private boolean yawInverted;
    /** Sign multiplier derived from the inversion flag (-1 or +1). */
    private int yawSign;
    /** Scale factor for yaw values above the center offset. */
    private float yawPlus;
    /** Scale factor for yaw values not above the center offset. */
    private float yawMinus;
    /** Center offset of the yaw axis. */
    private float yawOffset;

    /** Per-button key binding names from the configuration file. */
    private String[] buttonBindings;
    /** Resolved key channel indices for each digital button. */
    private int[] buttonActionIndex;

    /** Name for each analog (potentiometer) axis. */
    private String[] analogNames;
    /** Name for each digital button. */
    private String[] digitalNames;
    /** The active JInput joystick device, or null if no stick is present. */
    private StickDevice stick;
    /** Parent render loop providing access to settings and platform. */
    private HeliRenderLoop renderLoop;
    /** Mapping from key codes to key channel binding indices. */
    private HashMap keyMap;
    /** JInput digital (button) components. */
    private Component[] digitalComponents;
    /** JInput analog (potentiometer) components. */
    private Component[] analogComponents;
    /** Whether each digital button is inverted. */
    private boolean[] buttonInverted;
    /** Whether to use numbered component names (fallback for name clashes). */
    private boolean useNumberedNames = false;
    /** Analog-to-digital button conversions for axis-based key binding. */
    private Vector analogButtons;
    /** XML configuration file reader for the selected controller. */
    private XmlConfigStore configFile;
    /** All discovered controllers, keyed by name. */
    private HashMap controllers;

    /**
     * Creates a Joystick instance, initializing JInput controllers and
     * loading the configuration file for the selected device.
     *
     * @param renderLoop the parent render loop
     */
    public Joystick(HeliRenderLoop renderLoop) {
	super();
	// This must be assigned before initControllers, which reads the main frame from it.
	this.renderLoop = renderLoop;

	initControllers();
    }

    /**
     * Enumerates all JInput controllers, selects the default stick,
     * and loads the configuration file.
     */
    private void initControllers() {

	Controller[] allControllers = ControllerEnvironment.getDefaultEnvironment().getControllers();
	controllers = new HashMap();

	int count = allControllers.length;

	for (int i = 0; i < count; i++) {
	    // Only stick, fingerstick and gamepad controllers are kept; other device types are
	    // ignored.
	    if (allControllers[i].getType() == Controller.Type.FINGERSTICK
		    || allControllers[i].getType() == Controller.Type.STICK
		    || allControllers[i].getType() == Controller.Type.GAMEPAD) {

		StickDevice stick = new StickDevice(allControllers[i]);
		String name = stick.getName();
		// A duplicate name gets "X" appended until it is unique, e.g. two "Pad" devices become
		// "Pad" and "PadX". Which device gets which name follows the enumeration order.
		while (controllers.containsKey(name))
		    name = name + "X";

		System.out.println("Controller found: Name: " + stick.getName() + "(" + name + ")");

		controllers.put(name, stick);
	    }
	}

	// A single controller is used directly, without checking the stored default.
	if (controllers.size() == 1) {
	    Map.Entry winner = (Map.Entry) controllers.entrySet().iterator().next();

	    stick = (StickDevice) winner.getValue();
	} else if (controllers.size() > 1) {
	    String defaultController = renderLoop.getMainFrame().getDefaultController();
	    stick = null;
	    Iterator iter = controllers.keySet().iterator();
	    String name;

	    while (iter.hasNext()) {
		name = (String) iter.next();
		// The default is stored in its file-name form, so each name is converted before the
		// comparison.
		String safeName = FileNames.toFileName(name);

		if (safeName.equals(defaultController)) {
		    stick = (StickDevice) controllers.get(name);
		    break;
		}
	    }

	    // The stick takes whatever the dialog returns. Only a confirmed choice is saved as the new
	    // default.
	    if (stick == null) {
		ControllerSelectDialog dialog = new ControllerSelectDialog(renderLoop.getMainFrame(), controllers);
		dialog.setVisible(true);
		stick = dialog.getSelectedStick();

		if (dialog.isConfirmed()) {
		    renderLoop.getMainFrame().setDefaultController(FileNames.toFileName(dialog.getSelectedName()));
		}
	    }

	} else {
	    stick = null;
	    ResourceBundle bundle = AppContext.getInstance().getBundle();

	    new MessageDialog(renderLoop.getMainFrame().getProgress(), bundle.getString("noControllerFound"));
	}

	// On this path analogNames, digitalNames, buttonBindings, buttonInverted and buttonActionIndex
	// stay null. The component arrays, key map and analog button vector are empty but not null.
	if (stick == null) {
	    System.out.println("No Joystick found");
	    digitalComponents = new Component[0];
	    analogComponents = new Component[0];
	    this.keyMap = new HashMap();
	    this.analogButtons = new Vector();

	    return;
	}

	System.out.println("Using Stick " + stick.getName());
	// The order matters. initDefaults sizes its arrays from digitalComponents, and loadConfig
	// fills the arrays that initDefaults creates.
	initComponents();
	initDefaults();
	loadConfig();
    }

    /**
     * Segregates JInput components into analog and digital arrays and
     * resolves their names.
     */
    private void initComponents() {
	Component[] comp = stick.getComponents();
	int countAnalog = 0, countDigital = 0;

	// The first pass only counts; the second fills both arrays in enumeration order. Component
	// indices in the configuration refer to that order.
	for (int i = 0; i < comp.length; i++) {
	    if (comp[i].isAnalog()) {
		countAnalog++;
		System.out.println("Analog component found:" + comp[i].getName());
	    } else {
		countDigital++;
		System.out.println("Digital component found:" + comp[i].getName());
	    }
	}

	analogComponents = new Component[countAnalog];
	digitalComponents = new Component[countDigital];
	countAnalog = 0;
	countDigital = 0;

	for (int i = 0; i < comp.length; i++) {
	    if (comp[i].isAnalog())
		analogComponents[countAnalog++] = comp[i];
	    else
		digitalComponents[countDigital++] = comp[i];
	}

	// If either list has a name clash, both lists switch to numbered names. Numbering restarts per
	// list, so an analog and a digital "Comp_0" can both exist.
	useNumberedNames = false;
	boolean analogOk = !hasDuplicateNames(analogComponents);
	if (!analogOk)
	    System.out.println("Name conflict found for sticks. Using numbers.");

	boolean digitalOk = !hasDuplicateNames(digitalComponents);
	if (!digitalOk)
	    System.out.println("Name conflict found for buttons. Using numbers.");

	if (!analogOk || !digitalOk)
	    useNumberedNames = true;

	analogNames = new String[analogComponents.length];
	for (int i = 0; i < analogComponents.length; i++) {
	    analogNames[i] = componentName(analogComponents[i], i);
	}

	digitalNames = new String[digitalComponents.length];
	for (int i = 0; i < digitalComponents.length; i++) {
	    digitalNames[i] = componentName(digitalComponents[i], i);
	}
    }

    /**
     * Returns the name of the analog component at the given index.
     *
     * @param index component index
     * @return the name
     */
    public final String getAnalogName(int index) {
	return analogNames[index];
    }

    /**
     * Returns the array of digital component names.
     *
     * @return array of names
     */
    public final String[] getDigitalNames() {
	// Callers get the internal array, so writing to it changes this object.
	return digitalNames;
    }

    /**
     * Returns the button-inversion flags.
     *
     * @return array of boolean inversion flags
     */
    public final boolean[] getButtonInverted() {
	return buttonInverted;
    }

    /**
     * Returns the number of analog (potentiometer) components.
     *
     * @return analog count
     */
    public final int getAnalogCount() {
	return analogComponents.length;
    }

    /**
     * Returns the number of digital (button) components.
     *
     * @return digital count
     */
    public final int getDigitalCount() {
	return digitalComponents.length;
    }

    /**
     * Returns the active StickDevice.
     *
     * @return the stick device
     */
    public final StickDevice getStick() {
	return stick;
    }

    /**
     * Returns the i-th analog (potentiometer) component.
     *
     * @param i component index
     * @return the component
     */
    public final Component getAnalogComponent(int i) {
	return analogComponents[i];
    }

    /**
     * Returns the array of all digital (button) components.
     *
     * @return array of components
     */
    public final Component[] getDigitalComponents() {
	return digitalComponents;
    }

    /**
     * Loads the controller-specific XML configuration file. Reads axis
     * mappings, axis scaling parameters, button bindings and key
     * assignments.
     */
    private void loadConfig() {
	// Without this file, the axis fields keep their earlier values. Before the first load the
	// scales and signs are 0, so every axis yields 0.
	String filename = AppPaths.getUserDir() + FileNames.toFileName(stick.getName()) + ".xml";

	File f = new File(filename);
	if (!f.exists()) {
	    System.out.println("Controller configuration file not found: " + filename);
	    return;
	}

	System.out.println("Controller configuration file found: " + filename);
	this.configFile = new XmlConfigStore(filename, true);

	ServoSetting servoData = configFile.getPitchServo(this);
	pitchIndex = servoData.getIndex();
	pitchInverted = configFile.isPitchInverted();

	// The sign is applied after scaling, in poll.
	if (pitchInverted)
	    pitchSign = -1;
	else
	    pitchSign = 1;

	pitchPlus = servoData.getPlus();
	pitchMinus = servoData.getMinus();
	pitchOffset = servoData.getOffset();

	servoData = configFile.getRollServo(this);
	rollIndex = servoData.getIndex();
	rollInverted = configFile.isRollInverted();

	if (rollInverted)
	    rollSign = -1;
	else
	    rollSign = 1;

	rollPlus = servoData.getPlus();
	rollMinus = servoData.getMinus();
	rollOffset = servoData.getOffset();

	servoData = configFile.getNickServo(this);
	nickIndex = servoData.getIndex();
	nickInverted = configFile.isNickInverted();

	if (nickInverted)
	    nickSign = -1;
	else
	    nickSign = 1;

	nickPlus = servoData.getPlus();
	nickMinus = servoData.getMinus();
	nickOffset = servoData.getOffset();

	servoData = configFile.getYawServo(this);
	yawIndex = servoData.getIndex();
	yawInverted = configFile.isYawInverted();

	if (yawInverted)
	    yawSign = -1;
	else
	    yawSign = 1;

	yawPlus = servoData.getPlus();
	yawMinus = servoData.getMinus();
	yawOffset = servoData.getOffset();

	// These calls pass the arrays from initDefaults and keep no return value. Their length is the
	// digital component count.
	configFile.readButtonBindings(buttonBindings);
	configFile.readButtonInverted(buttonInverted);

	// Action indices are resolved from the binding names again on every load.
	for (int i = 0; i < buttonBindings.length; i++)
	    buttonActionIndex[i] = ChannelRegistry.getInstance().indexOf(buttonBindings[i]);

	System.out.println("Controller configuration file " + filename + " read");

	// The key map and analog buttons are replaced only when a file was read; otherwise reload
	// leaves them as they were.
	this.keyMap = configFile.getKeyBindings();
	this.analogButtons = configFile.getMixes();
    }

    /**
     * Reloads the configuration file for the selected controller.
     */
    public final void reload() {
	loadConfig();
    }

    /**
     * Polls the stick, updates the scaled axis values and fires the actions
     * bound to pressed buttons and active analog buttons.
     */
    public final void poll() {
	// When there is no stick or the poll fails, the axis values keep their last values and no
	// actions fire.
	if (stick == null || !stick.poll())
	    return;

	// Example: raw 0.6, offset 0.1, plus 2 gives 1.0, and an inverted axis turns that into -1.0.
	this.pitchValue = AxisScaler.scaleAxis(analogComponents[pitchIndex].getPollData(), pitchPlus,
		pitchMinus, pitchOffset)
		* pitchSign;
	this.rollValue = AxisScaler.scaleAxis(analogComponents[rollIndex].getPollData(), rollPlus, rollMinus,
		rollOffset)
		* rollSign;
	this.nickValue = AxisScaler.scaleAxis(analogComponents[nickIndex].getPollData(), nickPlus, nickMinus,
		nickOffset)
		* nickSign;
	this.yawValue = AxisScaler.scaleAxis(analogComponents[yawIndex].getPollData(), yawPlus,
		yawMinus, yawOffset)
		* yawSign;

	// These resets run on every successful poll, before any bound action executes.
	ControlState state = ControlState.getInstance(this);
	state.resetIdle();
	CameraMode.getInstance().reset();
	PauseManager.getInstance().reset();

	for (int i = 0; i < digitalComponents.length; i++) {
	    // -1 marks an unbound button, the default set in initDefaults.
	    if (buttonActionIndex[i] < 0)
		continue;

	    // A button fires when pressed and not inverted, or when released and inverted. The action
	    // runs on every poll while that holds, not once per press.
	    if ((digitalComponents[i].getPollData() != 0.0f) ^ buttonInverted[i]) {
		((ActionBinding) ChannelRegistry.getInstance().getBindings().get(buttonActionIndex[i])).execute(0);
	    }
	}

	// getMixes is stored as returned, so the vector may be null after a load.
	if (analogButtons == null)
	    return;

	for (int i = 0; i < analogButtons.size(); i++) {
	    AnalogButton ab = (AnalogButton) analogButtons.get(i);

	    // The action index is checked only after the button counts as firing; negative indices are
	    // skipped.
	    if (ab.isInverted() ^ ab.isActive(this)) {
		int actionIndex = ab.getActionIndex();
		if (actionIndex < 0)
		    continue;

		((ActionBinding) ChannelRegistry.getInstance().getBindings().get(actionIndex)).execute(0);
	    }
	}
    }

    /**
     * Returns the current pitch value.
     *
     * @return pitch joystick value
     */
    public final float getPitch() {
	return this.pitchValue;
    }

    /**
     * Returns the current yaw value.
     *
     * @return yaw joystick value
     */
    public final float getYaw() {
	return this.yawValue;
    }

    /**
     * Returns the current roll value.
     *
     * @return roll joystick value
     */
    public final float getRoll() {
	return this.rollValue;
    }

    /**
     * Returns the current nick value.
     *
     * @return nick joystick value
     */
    public final float getNick() {
	return this.nickValue;
    }

    /**
     * Sets the pitch joystick value.
     *
     * @param pitch pitch joystick value
     */
    public final void setPitch(float pitch) {
	// The next successful poll overwrites this value.
	this.pitchValue = pitch;
    }

    /**
     * Sets the nick joystick value.
     *
     * @param nick nick joystick value
     */
    public final void setNick(float nick) {
	this.nickValue = nick;
    }

    /**
     * Sets the roll joystick value.
     *
     * @param roll roll joystick value
     */
    public final void setRoll(float roll) {
	this.rollValue = roll;
    }

    /**
     * Sets the yaw joystick value.
     *
     * @param yaw yaw joystick value
     */
    public final void setYaw(float yaw) {
	this.yawValue = yaw;
    }

    /**
     * Returns the current key mapping.
     *
     * @return the key map
     */
    public final HashMap getKeyMap() {
	return keyMap;
    }

    /**
     * Returns the vector of analog-to-digital button conversions.
     *
     * @return the vector of analog buttons
     */
    public final Vector getAnalogButtons() {
	return analogButtons;
    }

    /**
     * Returns the button key bindings array.
     *
     * @return array of binding name strings
     */
    public final String[] getButtonBindings() {
	return buttonBindings;
    }

    /**
     * Checks whether any component names are duplicated.
     */
    private static boolean hasDuplicateNames(Component[] comp) {
	boolean found = false;

	for (int i = 0; i < comp.length; i++) {
	    for (int j = i + 1; j < comp.length; j++) {
		// break leaves only the inner loop; the result is the same either way.
		if (comp[i].getName().equals(comp[j].getName())) {
		    found = true;
		    break;
		}
	    }
	}

	return found;
    }

    /**
     * Returns the numbered name or the file-system-safe component name.
     */
    private String componentName(Component c, int index) {
	if (useNumberedNames)
	    return new String("Comp_" + index);
	else
	    return FileNames.toFileName(c.getName());
    }

    /**
     * Initializes default button bindings (all "none").
     */
    private void initDefaults() {
	this.keyMap = new HashMap();

	int count = digitalComponents.length;
	buttonBindings = new String[count];
	buttonActionIndex = new int[count];
	buttonInverted = new boolean[count];

	for (int i = 0; i < count; i++) {
	    // Every button starts unbound and not inverted until a configuration file sets it.
	    buttonBindings[i] = "none";
	    buttonActionIndex[i] = -1;
	    buttonInverted[i] = false;
	}

    }

    /**
     * Checks whether any button or keyboard mapping is bound to idleUp.
     *
     * @return true if idleUp is bound
     */
    public final boolean hasIdleUp() {
	// Returns true if "idleUp1" or "idleUp2" is bound through the key map, a digital button or an
	// analog button. keyMap is non-null on every initialization path.
	boolean inButtonBindings = false;
	boolean inKeyMap = false;
	boolean inButtonBindings2 = false;
	boolean inKeyMap2 = false;

	Iterator iter = keyMap.entrySet().iterator();
	while (iter.hasNext()) {
	    Map.Entry entry = (Map.Entry) iter.next();
	    int actionIndex = ((Integer) entry.getValue()).intValue();
	    if (((ActionBinding) ChannelRegistry.getInstance().getBindings().get(actionIndex)).getName().equals("idleUp1"))
		inKeyMap = true;
	    if (((ActionBinding) ChannelRegistry.getInstance().getBindings().get(actionIndex)).getName().equals("idleUp2"))
		inKeyMap2 = true;
	}

	// This is null when no stick was found.
	if (buttonActionIndex != null) {
	    for (int i = 0; i < buttonActionIndex.length; i++) {
		int index = buttonActionIndex[i];
		if (index < 0)
		    continue;

		if (((ActionBinding) ChannelRegistry.getInstance().getBindings().get(index)).getName()
			.equals("idleUp1"))
		    inButtonBindings = true;

		if (((ActionBinding) ChannelRegistry.getInstance().getBindings().get(index)).getName()
			.equals("idleUp2"))
		    inButtonBindings2 = true;
	    }
	}

	if (analogButtons != null) {
	    for (int i = 0; i < analogButtons.size(); i++) {
		int index = ((AnalogButton) analogButtons.get(i)).getActionIndex();
		if (index < 0)
		    continue;

		if (((ActionBinding) ChannelRegistry.getInstance().getBindings().get(index)).getName()
			.equals("idleUp1"))
		    inButtonBindings = true;

		if (((ActionBinding) ChannelRegistry.getInstance().getBindings().get(index)).getName()
			.equals("idleUp2"))
		    inButtonBindings2 = true;
	    }
	}

	if (inKeyMap == false && inButtonBindings == false && inKeyMap2 == false && inButtonBindings2 == false)
	    return false;
	else
	    return true;
    }
}
