package app.ui.config;

import app.heli.control.ControlState;
import app.input.binding.ActionBinding;
import app.input.binding.ChannelRegistry;
import app.joystick.AnalogButton;
import app.joystick.Joystick;
import app.joystick.MixDialog;
import app.paths.AppPaths;
import app.core.AppContext;
import app.plasma.world.PauseManager;
import app.plasma.world.HeliRenderLoop;
import app.util.FileUtil;
import app.settings.XmlConfigStore;
import app.util.FileNames;
import app.util.MessageDialog;
import app.util.XmlFileFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * Dialog for configuration of joystick/keyboard.<br>
 * Automatic configuration allows easy setup of joystick.<br>
 * Advanced features allow you using your keyboard and/or button of the
 * joystick/keyboard for activating/deactivating functions (for example
 * autorotation).<br><br>
 *
 */
/**
 * De configuratie dialog voor joystick/keyboard instellingen.
 */
public final class ControllerConfigDialog extends JDialog implements ActionListener, WindowListener {

    private ResourceBundle bundle;

    // labels
    private JPanel northPanel;
    private JPanel centerPanel;
    private JPanel southPanel;
    private JLabel collectivePitchLabel;
    private JLabel cyclicRollLabel;
    private JLabel cyclicNickLabel;
    private JLabel rudderLabel;
    private JLabel functionLabel;
    private JLabel invertLabel;
    private JLabel stickLabel;
    private JLabel yawValueLabel;
    private JLabel nickValueLabel;
    private JLabel pitchValueLabel;
    private JLabel rollValueLabel;

    // buttons
    private JButton okButton;
    private JButton cancelButton;
    private JButton autoConfigButton;
    private JButton loadButton;
    private JButton saveButton;
    private JButton keysConfigButton;
    private JButton buttonConfigButton;

    // String controls
    private JComboBox yawCombo;
    private JComboBox nickCombo;
    private JComboBox pitchCombo;
    private JComboBox rollCombo;

    // boolean controls
    private JCheckBox yawInvertBox;
    private JCheckBox nickInvertBox;
    private JCheckBox pitchInvertBox;
    private JCheckBox rollInvertBox;

    // int controls
    private JProgressBar yawBar;
    private JProgressBar nickBar;
    private JProgressBar pitchBar;
    private JProgressBar rollBar;

    // config settings
    private ServoSetting yawServo;
    private ServoSetting nickServo;
    private ServoSetting pitchServo;
    private ServoSetting rollServo;
    /**
     * One entry per analog axis, where the array position equals the axis index.
     */
    private ServoSetting[] servos;
    private ServoSetting[] servoCopy;
    private ServoSetting[] servosBackup;
    /**
     * Holds AnalogButton mixes, each with an action index where negative means none.
     */
    private Vector mixes;
    private boolean yawInverted;
    private boolean nickInverted;
    private boolean pitchInverted;
    private boolean rollInverted;
    private String[] buttonBindings;
    private int[] buttonActions;
    private boolean[] buttonInverted;
    /**
     * Values are Integer action indices into ChannelRegistry's binding list.
     */
    private HashMap keyBindings;

    // rest
    private Joystick model;
    private RefreshThread refreshThread;
    private CurveEditor[] curveEditors;
    private CurveEditor yawCurve;
    private CurveEditor nickCurve;
    private CurveEditor pitchCurve;
    private CurveEditor rollCurve;

    private Component owner;
    private XmlConfigStore configStore;

    private HeliRenderLoop host;

    /**
     * Constructs a ControllerConfigDialog.<br>
     *
     * @param owner the frame that owns this dialog.
     * @param host provides the joystick data for this dialog.
     */
    public ControllerConfigDialog(Frame owner, HeliRenderLoop host) {
        super(owner);
        this.owner = owner;
        this.host = host;
        bundle = AppContext.getInstance().getBundle();
        model = host.getJoystick();

        // Load must come first: copyServos needs servos, and syncControls needs pitchServo,
        // rollServo, nickServo and yawServo with their invert flags.
        loadConfig(null);
        copyServos();

        // The UI must exist before syncControls and before the curve editors, which take the bars,
        // value labels and invert boxes created here.
        buildUi();
        syncControls();

        // het thread zorgt ervoor dat op het scherm de status van de balletjes wordt weergegeven
        refreshThread = new RefreshThread(model);
        refreshThread.start();

        // maak even de nodig curve editoren aan.
        pitchCurve = new CurveEditor(model, pitchServo, pitchBar, pitchValueLabel, pitchInvertBox, 10);
        rollCurve = new CurveEditor(model, rollServo, rollBar, rollValueLabel, rollInvertBox, 10);
        nickCurve = new CurveEditor(model, nickServo, nickBar, nickValueLabel, nickInvertBox, 10);
        yawCurve = new CurveEditor(model, yawServo, yawBar, yawValueLabel, yawInvertBox, 10);

        // hier geeft ik aan welke listener luistert naar de acties
        ServoComboListener listener = new ServoComboListener(servos, pitchCombo, pitchCurve);
        // Listeners are attached only after syncControls, so the first selection fires none of
        // them. A later Load calls syncControls with them attached, and then they do fire.
        pitchCombo.addActionListener(listener);
        pitchInvertBox.addActionListener(listener);
        listener = new ServoComboListener(servos, rollCombo, rollCurve);
        rollCombo.addActionListener(listener);
        rollInvertBox.addActionListener(listener);
        listener = new ServoComboListener(servos, nickCombo, nickCurve);
        nickCombo.addActionListener(listener);
        nickInvertBox.addActionListener(listener);
        listener = new ServoComboListener(servos, yawCombo, yawCurve);
        yawCombo.addActionListener(listener);
        yawInvertBox.addActionListener(listener);

        // dit is de lijst van de curve editors
        curveEditors = new CurveEditor[4];
        // Only closeDialog reads this array, to stop each editor.
        curveEditors[0] = pitchCurve;
        curveEditors[1] = rollCurve;
        curveEditors[2] = nickCurve;
        curveEditors[3] = yawCurve;

        // maak deze pagina zichtbaar
        setVisible(true);
    }

    /*
     * This method makes a copy of the servos.
     */
    /**
     * Deze methode maakt een kopie van de servo instellingen.
     */
    private void copyServos() {
        // Only references are copied. A later loadConfig stores new ServoSetting objects in
        // servos, while servoCopy keeps the ones from the first load.
        servoCopy = new ServoSetting[servos.length];
        for (int index = 0; index < servos.length; index++) {
            servoCopy[index] = servos[index];
        }
    }

    /*
     * This method builds all the UI for the config form.
     */
    /**
     * Deze methode bouwt alle UI zaken op voor het configuratie scherm.
     */
    private void buildUi() {

        // generic settings
        setAlwaysOnTop(true);
        // Being modal means the setVisible(true) at the end of the constructor blocks until the
        // dialog is hidden, so the constructor returns only after the dialog has closed.
        setModal(true);
        getContentPane().setLayout(new BorderLayout());
        setTitle(bundle.getString("controllerConfiguration"));
        addWindowListener(this);

        // LABELS
        collectivePitchLabel = new JLabel();
        rudderLabel = new JLabel();
        cyclicRollLabel = new JLabel();
        cyclicNickLabel = new JLabel();
        functionLabel = new JLabel();
        invertLabel = new JLabel();
        stickLabel = new JLabel();
        yawValueLabel = new JLabel();
        nickValueLabel = new JLabel();
        pitchValueLabel = new JLabel();
        rollValueLabel = new JLabel();

        // BUTTONS
        okButton = new JButton();
        okButton.addActionListener(this);
        cancelButton = new JButton();
        cancelButton.addActionListener(this);
        autoConfigButton = new JButton();
        autoConfigButton.addActionListener(this);
        loadButton = new JButton();
        loadButton.addActionListener(this);
        saveButton = new JButton();
        saveButton.addActionListener(this);
        keysConfigButton = new JButton();
        keysConfigButton.addActionListener(this);
        buttonConfigButton = new JButton();
        buttonConfigButton.addActionListener(this);

        // BOOLEAN VALUES
        pitchInvertBox = new JCheckBox();
        rollInvertBox = new JCheckBox();
        nickInvertBox = new JCheckBox();
        yawInvertBox = new JCheckBox();

        // INTEGER VALUES
        pitchCombo = new JComboBox();
        rollCombo = new JComboBox();
        nickCombo = new JComboBox();
        yawCombo = new JComboBox();

        // PROGRESS BARS - COLOURED POINTS
        pitchBar = new JProgressBar();
        rollBar = new JProgressBar();
        nickBar = new JProgressBar();
        yawBar = new JProgressBar();

        // PANELS
        centerPanel = new JPanel();
        northPanel = new JPanel();
        southPanel = new JPanel();

        // CENTER PANEL
        centerPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("sticks2")));
        centerPanel.setLayout(new GridBagLayout());

        // LABELS
        functionLabel.setText(bundle.getString("function2"));
        // Grid x is the column and y the row. Row 0 holds headers and rows 2 to 5 hold pitch,
        // roll, nick and yaw. Columns are 0 name, 1 axis combo, 2 invert, 3 bar and 4 value;
        // columns 3 and 4 have no header.
        centerPanel.add(functionLabel, gridConstraints(0, 0));
        stickLabel.setText(bundle.getString("stick2"));
        centerPanel.add(stickLabel, gridConstraints(1, 0));
        invertLabel.setText(bundle.getString("invert"));
        centerPanel.add(invertLabel, gridConstraints(2, 0));
        collectivePitchLabel.setText(bundle.getString("collectivePitch"));
        centerPanel.add(collectivePitchLabel, gridConstraints(0, 2));
        cyclicRollLabel.setText(bundle.getString("cyclicRoll"));
        centerPanel.add(cyclicRollLabel, gridConstraints(0, 3));
        cyclicNickLabel.setText(bundle.getString("cyclicNick"));
        centerPanel.add(cyclicNickLabel, gridConstraints(0, 4));
        rudderLabel.setText(bundle.getString("rudder"));
        centerPanel.add(rudderLabel, gridConstraints(0, 5));

        // STRING-VALUES
        for (int index = 0; index < model.getAnalogCount(); index++) {
            // Every combo lists the analog axes in index order, so item i is axis i. syncControls
            // and applyServos rely on this when they select a combo item by a ServoSetting's
            // index.
            pitchCombo.addItem(model.getAnalogName(index));
            rollCombo.addItem(model.getAnalogName(index));
            nickCombo.addItem(model.getAnalogName(index));
            yawCombo.addItem(model.getAnalogName(index));
        }
        centerPanel.add(pitchCombo, gridConstraints(1, 2));
        centerPanel.add(rollCombo, gridConstraints(1, 3));
        centerPanel.add(nickCombo, gridConstraints(1, 4));
        centerPanel.add(yawCombo, gridConstraints(1, 5));

        // BOOLEAN-VALUES
        centerPanel.add(pitchInvertBox, gridConstraints(2, 2));
        centerPanel.add(rollInvertBox, gridConstraints(2, 3));
        centerPanel.add(nickInvertBox, gridConstraints(2, 4));
        centerPanel.add(yawInvertBox, gridConstraints(2, 5));

        // COLORED POINTS
        pitchBar.setPreferredSize(new Dimension(166, 19));
        centerPanel.add(pitchBar, gridConstraints(3, 2));
        rollBar.setPreferredSize(new Dimension(166, 19));
        centerPanel.add(rollBar, gridConstraints(3, 3));
        nickBar.setPreferredSize(new Dimension(166, 19));
        centerPanel.add(nickBar, gridConstraints(3, 4));
        yawBar.setPreferredSize(new Dimension(166, 19));
        centerPanel.add(yawBar, gridConstraints(3, 5));

        // INTEGER-VALUES
        pitchValueLabel.setPreferredSize(new Dimension(30, 13));
        pitchValueLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        centerPanel.add(pitchValueLabel, gridConstraints(4, 2));
        rollValueLabel.setPreferredSize(new Dimension(30, 13));
        rollValueLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        centerPanel.add(rollValueLabel, gridConstraints(4, 3));
        nickValueLabel.setPreferredSize(new Dimension(30, 13));
        nickValueLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        centerPanel.add(nickValueLabel, gridConstraints(4, 4));
        yawValueLabel.setPreferredSize(new Dimension(30, 13));
        yawValueLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        centerPanel.add(yawValueLabel, gridConstraints(4, 5));

        // EINDE VAN CENTRAL PANEL (AL HET HAKEN EN ZET).
        getContentPane().add(centerPanel, BorderLayout.CENTER);

        // NORTH PANEL
        northPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("configurationTitleNorth")));
        autoConfigButton.setText(bundle.getString("buttonAutoConfiguration"));
        autoConfigButton.setPreferredSize(new Dimension(180, 23));
        northPanel.add(autoConfigButton);
        buttonConfigButton.setText(bundle.getString("buttonButtonConfiguration"));
        buttonConfigButton.setPreferredSize(new Dimension(180, 23));
        northPanel.add(buttonConfigButton);
        keysConfigButton.setText(bundle.getString("buttonKeysConfiguration"));
        keysConfigButton.setPreferredSize(new Dimension(180, 23));
        northPanel.add(keysConfigButton);

        // hier wordt het north panel aan de content pane toegevoegd.
        getContentPane().add(northPanel, BorderLayout.NORTH);

        // SOUTH PANEL (DE LAATSTE PANEL)
        okButton.setText(bundle.getString("buttonOK"));
        okButton.setPreferredSize(new Dimension(140, 23));
        southPanel.add(okButton);
        cancelButton.setText(bundle.getString("buttonCancel"));
        cancelButton.setPreferredSize(new Dimension(140, 23));
        southPanel.add(cancelButton);
        loadButton.setText(bundle.getString("buttonLoad"));
        loadButton.setPreferredSize(new Dimension(140, 23));
        southPanel.add(loadButton);
        saveButton.setText(bundle.getString("buttonSave"));
        saveButton.setPreferredSize(new Dimension(140, 23));
        southPanel.add(saveButton);

        // hier wordt het south panel aan de content pane toegevoegd.
        getContentPane().add(southPanel, BorderLayout.SOUTH);

        // zet de default knop op ok-button
        getRootPane().setDefaultButton(okButton);

        // The centre is computed from the owner's position and preferred size, overriding
        // setLocationRelativeTo. Example: owner at (100, 50) sized 800x600 and dialog preferred
        // size 600x300 gives (100 + 400 - 300, 50 + 300 - 150) = (200, 200).
        Point loc = owner.getLocation();
        Dimension size = owner.getPreferredSize();

        // pas de locatie van de controller-conig form aan
        setLocationRelativeTo(owner);
        setLocation(
                loc.x + size.width / 2 - getPreferredSize().width / 2,
                loc.y + size.height / 2 - getPreferredSize().height / 2);

        // pack de small form
        pack();
    }

    /*
     * Load servos from file
     */
    /**
     * Deze methode laad de servo instellingen die in het bestand worden
     * opgegeven.
     * <p>
     * @param filename dit veld geeft de locatie van het bestand aan dat moet
     * worden geladen.
     */
    private void loadConfig(String filename) {
        File file = null;
        if (filename == null) {
            // With no filename, the per-stick file in the user directory is used, named from the
            // stick name plus ".xml". saveConfig builds the same path.
            file = new File(AppPaths.getUserDir() + FileNames.toFileName(model.getStick().getName()) + ".xml");
        } else {
            file = new File(filename);
        }

        /**
         * als het bestand niet bestaat, wordt het aangemaakt.
         */
        boolean justCreated = false;
        // A missing file is created and then filled with defaults below, so the reads that follow
        // always have a file behind them.
        if (!file.exists()) {
            FileUtil.createFile(
                    file.getAbsoluteFile().toString());
            justCreated = true;
        }

        // create file
        if (justCreated) {
            // Defaults for a new file: one servo per analog axis, every digital button bound to
            // "none" and not inverted, and empty key bindings and mixes.
            configStore = new XmlConfigStore(file.getAbsoluteFile().toString(), false);
            for (int pos = 0; pos < model.getAnalogCount(); pos++) {
                configStore.putServo(new ServoSetting(model.getAnalogName(pos), pos));
            }
            /**
             * aantal digitale knoppen die voor het joystick zijn
             * geregistreerd.
             */
            int digitalCount = model.getDigitalCount();

            for (int pos = 0; pos < digitalCount; pos++) {
                // Button numbers in the file are 1-based, so array position 0 is written as button
                // 1. saveConfig uses the same offset.
                configStore.putButtonBinding(pos + 1, "none");
            }
            for (int pos = 0; pos < digitalCount; pos++) {
                configStore.putButtonInverted(pos + 1, false);
            }

            /**
             * de key bindings.
             */
            configStore.putKeyBindings(new HashMap());
            configStore.putMixes(new Vector());
            configStore.save();
            configStore.reload();
        } else {
            configStore = new XmlConfigStore(file.getAbsoluteFile().toString(), true);
        }

        // servo instellingen per analoge as, in de array die de listeners kennen
        if (servos == null) {
            // The array is allocated only on the first load and then reused. The
            // ServoComboListener instances built in the constructor hold this same array, so they
            // see the servos that a later Load puts in it.
            servos = new ServoSetting[model.getAnalogCount()];
        }
        for (int pos = 0; pos < servos.length; pos++) {
            String name = model.getAnalogName(pos);
            servos[pos] = new ServoSetting(name, pos);
            String property = "ServoPlus" + name;
            // Keys are the prefix plus the axis name, for example "ServoPlusX" for an axis named
            // "X". When a key is absent, plus and minus default to 0.01 and offset to 0.0.
            servos[pos].setPlus(configStore.getFloat(property, false, 0.01f));
            property = "ServoMinus" + name;
            servos[pos].setMinus(configStore.getFloat(property, false, 0.01f));
            property = "Offset" + name;
            servos[pos].setOffset(configStore.getFloat(property, false, 0.0f));
        }

        // configuration options main dialog
        pitchServo = configStore.getPitchServo(model);
        pitchInverted = configStore.isPitchInverted();
        rollServo = configStore.getRollServo(model);
        rollInverted = configStore.isRollInverted();
        nickServo = configStore.getNickServo(model);
        nickInverted = configStore.isNickInverted();
        yawServo = configStore.getYawServo(model);
        yawInverted = configStore.isYawInverted();

        // configuration options advanced key assignments + keys
        keyBindings = configStore.getKeyBindings();
        mixes = configStore.getMixes();

        // Both arrays have one entry per digital button and are filled by the store.
        buttonBindings = new String[model.getDigitalCount()];
        configStore.readButtonBindings(buttonBindings);
        // buttonActions runs parallel to buttonBindings. A negative entry is treated as unbound by
        // saveConfig and by the OK checks.
        buttonActions = ChannelRegistry.getInstance().indicesOf(buttonBindings);
        buttonInverted = new boolean[model.getDigitalCount()];
        configStore.readButtonInverted(buttonInverted);
    }

    /**
     * Deze methode zet de bediening op de geladen servo instellingen.
     */
    private void syncControls() {
        // JComboBox.setSelectedIndex throws IllegalArgumentException for an index outside 0 to
        // getAnalogCount() - 1. A stored servo index must therefore still exist on the current
        // stick.
        pitchCombo.setSelectedIndex(pitchServo.getIndex());
        pitchInvertBox.setSelected(pitchInverted);
        rollCombo.setSelectedIndex(rollServo.getIndex());
        rollInvertBox.setSelected(rollInverted);
        nickCombo.setSelectedIndex(nickServo.getIndex());
        nickInvertBox.setSelected(nickInverted);
        yawCombo.setSelectedIndex(yawServo.getIndex());
        yawInvertBox.setSelected(yawInverted);
    }

    /**
     * Deze methode slaat het bestand op met de huidige servo instellingen.
     * <p>
     * @param filename dit veld geeft de locatie en de naam die aan het
     * configuratie bestand wordt gegeven dat opgeslagen wordt.
     */
    private void saveConfig(String filename) {
        /**
         * haal de locatie die wordt opgegeven op.
         */
        if (filename == null) {
            filename = AppPaths.getUserDir() + FileNames.toFileName(model.getStick().getName()) + ".xml";
        }

        File file = new File(filename);
        if (!file.exists()) {
            FileUtil.createFile(filename);
        }

        XmlConfigStore config = new XmlConfigStore(filename, false);

        config.reset();
        // Stick names come from the curve editors' servos and the invert flags from the check
        // boxes. The pitchServo and similar fields and the *Inverted fields read by loadConfig are
        // not used here.
        config.putStick("Pitch", pitchCurve.getServo().getName(), pitchInvertBox.isSelected());
        config.putStick("Roll", rollCurve.getServo().getName(), rollInvertBox.isSelected());
        config.putStick("Nick", nickCurve.getServo().getName(), nickInvertBox.isSelected());
        config.putStick("Yaw", yawCurve.getServo().getName(), yawInvertBox.isSelected());

        for (int counter = 0; counter < servos.length; counter++) {
            config.putServo(servos[counter]);
        }

        // A negative action index means the button is unbound and is written as "none", the same
        // value that loadConfig writes for a new file.
        for (int counter = 0; counter < buttonActions.length; counter++) {
            String name = "none";
            int index = buttonActions[counter];
            if (index >= 0) {
                name = ((ActionBinding) ChannelRegistry.getInstance().getBindings().get(index)).getName();
            }
            config.putButtonBinding(counter + 1, name);
        }

        for (int counter = 0; counter < buttonInverted.length; counter++) {
            config.putButtonInverted(counter + 1, buttonInverted[counter]);
        }

        config.putKeyBindings(keyBindings);
        config.putMixes(mixes);
        config.save();

        /**
         * Refresh na opslaan.
         */
        host.reloadJoystick();
        // The host reload runs after every save, including a Save to a chosen file, not only after
        // OK.
        host.getMainFrame().reload();
    }

    /**
     * Deze methode zet de bediening op de opgegeven servo's en maakt mixes
     * voor de overige assen.
     * <p>
     * @param pitch geeft aan hoe de pitch wordt geregeld.
     * @param roll geeft aan hoe de roll wordt geregeld.
     * @param nick geeft aan hoe de nick wordt geregeld.
     * @param yaw geeft aan hoe de yaw wordt geregeld.
     */
    public final void applyServos(ServoSetting pitch, ServoSetting roll, ServoSetting nick, ServoSetting yaw) {

        /**
         * Zet de keuzes en de invert vakjes.
         */
        pitchCombo.setSelectedIndex(pitch.getIndex());
        // The combos already have listeners here, so each selection change reaches its
        // ServoComboListener.
        rollCombo.setSelectedIndex(roll.getIndex());
        nickCombo.setSelectedIndex(nick.getIndex());
        yawCombo.setSelectedIndex(yaw.getIndex());

        pitchInvertBox.setSelected(pitch.isInverted());
        rollInvertBox.setSelected(roll.isInverted());
        nickInvertBox.setSelected(nick.isInverted());
        yawInvertBox.setSelected(yaw.isInverted());

        // These are the four axes driving the sticks. Every other axis gets up to two mixes (its +
        // and - side). The old mixes Vector is replaced as a whole, so mixes on the four stick
        // axes are dropped. Example: 6 axes with plus and minus both > 0 gives 2 free axes and 4
        // mixes.
        int[] current = new int[]{pitch.getIndex(),
            roll.getIndex(),
            nick.getIndex(),
            yaw.getIndex()};

        Vector addedMixes = new Vector();

        /**
         * Zet alle standaard opties voor de knoppen.
         */
        for (int i = 0; i < servos.length; i++) {
            int servoIndex = servos[i].getIndex();

            // keuze niet eerder is gedaan
            if (!containsChannel(servoIndex, current)) {
                AnalogButton plus = createMix(servos[i], true, mixes);
                if (plus != null) {
                    addedMixes.add(plus);
                }

                AnalogButton minus = createMix(servos[i], false, mixes);
                if (minus != null) {
                    addedMixes.add(minus);
                }
            }
        }

        this.mixes = addedMixes;
    }

    /*
     * Check if already in list
     */
    /**
     * Deze methode controleerd of het kanaal al in de lijst staat.
     * <p>
     * @param value het kanaal dat wordt gezocht.
     * @param list de lijst die wordt getoets.
     * <p>
     * @return de teruggegeven waarde die is true als er match is anders false.
     */
    private static boolean containsChannel(int value, int[] list) {
        boolean result = false;
        // Only the first four entries are examined, so list must hold at least four. applyServos
        // always passes exactly pitch, roll, nick and yaw.
        for (int pos = 0; pos < 4; pos++) {
            if (list[pos] == value) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Deze methode maakt de waarden knoppen aan
     * <p>
     * @param servo de servo waarvoor de mix wordt gemaakt.
     * @param plus geeft aan of de plus kant of de min kant wordt gemaakt.
     * @param oldMixes hier worden de vorige bedieningen opgegeven.
     * <p>
     * @return de AnalogButton met de plus/min waarde, of null als die kant
     * geen waarde heeft.
     */
    private static AnalogButton createMix(ServoSetting servo, boolean plus, Vector oldMixes) {
        AnalogButton mix = null;
        // A side whose value is 0 or less gets no mix and null is returned. The loadConfig default
        // of 0.01 is above 0, so default servos produce both sides.
        if ((plus && (servo.getPlus() > 0)) || (!plus && (servo.getMinus() > 0))) {

            mix = new AnalogButton();
            if (plus) {
                mix.setButtonName(servo.getName() + "+");
                mix.setScale(servo.getPlus());
            } else {
                mix.setButtonName(servo.getName() + "-");
                // The minus side is stored as a negative scale. Minus 0.5 gives scale -0.5, while
                // plus 0.5 gives scale 0.5.
                mix.setScale(-servo.getMinus());
            }
            mix.setComponentIndex(servo.getIndex());
            mix.setCenter(servo.getOffset());
            // -1 leaves the mix without an action unless an old mix of the same name supplies one.
            mix.setActionIndex(-1);
            mix.setInverted(false);

            // Kijk of dit al eerder is geweest.
            for (int i = 0; i < oldMixes.size(); i++) {
                AnalogButton old = (AnalogButton) oldMixes.get(i);
                // A new mix is matched to an old one by button name only, for example "Z+". It
                // inherits that mix's action and invert flag, and the first match wins.
                if (old.getButtonName().equals(mix.getButtonName())) {
                    mix.setActionIndex(old.getActionIndex());
                    mix.setInverted(old.isInverted());
                    break;
                }
            }
        }

        return mix;
    }

    /*
     * Stop the threads and close dialog.
     */
    private void closeDialog() {
        // stop to draw curves
        for (int pos = 0; pos < curveEditors.length; pos++) {
            // Curve drawing and the refresh thread are stopped before dispose. OK, Cancel and
            // closing the window all end here.
            if (curveEditors[pos] != null) {
                curveEditors[pos].setStopped(true);
            }
        }

        // stop updating the balls
        if (refreshThread != null) {
            refreshThread.stopped = true;
        }

        dispose();
        // resume runs on every close path, whether or not anything was saved.
        PauseManager.getInstance().resume();
    }

    /*
     * This method handles the events for the config form
     */
    /**
     * Deze methode reageert op alle actions in dit form die uitgevoerd worden
     * door de gebruiker.
     * <p>
     * @param e de bron van de actie die wordt uitgevoerd als de actie op deze
     * methode wordt toegepast.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        /**
         * Check als de ok-knop is ingedrukt.
         * <p>
         */
        if (e.getSource() == okButton) {

            int actionIndex = 0;
            boolean idleUp1Double = false;
            boolean idleUp2Double = false;
            boolean autoRotationDouble = false;

            // Values in keyBindings are action indices into ChannelRegistry's bindings. A "Double"
            // flag marks a function reached through a key. Indices at or past the binding count
            // are skipped.
            for (Map.Entry entry : (Set<Map.Entry>) keyBindings.entrySet()) {
                actionIndex = (Integer) entry.getValue();
                if (actionIndex < ChannelRegistry.getInstance().getBindings().size()) {
                    if (((ActionBinding) ChannelRegistry.getInstance().getBindings().get(actionIndex)).getName().equals("idleUp1")) {
                        idleUp1Double = true;
                    }
                    if (((ActionBinding) ChannelRegistry.getInstance().getBindings().get(actionIndex)).getName().equals("idleUp2")) {
                        idleUp2Double = true;
                    }
                    if (((ActionBinding) ChannelRegistry.getInstance().getBindings().get(actionIndex)).getName().equals("autoRotation")) {
                        autoRotationDouble = true;
                    }
                }
            }
            boolean idleUp1 = false;
            boolean idleUp2 = false;
            boolean autoRotation = false;
            // zijn de functies aan knoppen of mixes toegewezen?
            if (buttonActions != null) {
                for (int i = 0; i < buttonActions.length; i++) {
                    actionIndex = buttonActions[i];
                    if (actionIndex >= 0) {
                        if (((ActionBinding) ChannelRegistry.getInstance().getBindings().get(actionIndex)).getName().equals("idleUp1")) {
                            idleUp1 = true;
                        }
                        if (((ActionBinding) ChannelRegistry.getInstance().getBindings().get(actionIndex)).getName().equals("idleUp2")) {
                            idleUp2 = true;
                        }
                        if (((ActionBinding) ChannelRegistry.getInstance().getBindings().get(actionIndex)).getName().equals("autoRotation")) {
                            autoRotation = true;
                        }
                    }
                }
            }
            if (mixes != null) {
                for (int pos = 0; pos < mixes.size(); pos++) {
                    actionIndex = ((AnalogButton) mixes.get(pos)).getActionIndex();
                    if (actionIndex >= 0) {
                        if (((ActionBinding) ChannelRegistry.getInstance().getBindings().get(actionIndex)).getName().equals("idleUp1")) {
                            idleUp1 = true;
                        }
                        if (((ActionBinding) ChannelRegistry.getInstance().getBindings().get(actionIndex)).getName().equals("idleUp2")) {
                            idleUp2 = true;
                        }
                        if (((ActionBinding) ChannelRegistry.getInstance().getBindings().get(actionIndex)).getName().equals("autoRotation")) {
                            autoRotation = true;
                        }
                    }
                }
            }

            // Checks run in order and only the first failure is shown. idleUp1 and idleUp2 must
            // each be assigned exactly once, either to a key or to a button/mix, but not to both.
            // autoRotation may be absent but may not be on both.
            boolean allClear = true;
            if (!idleUp1 && !idleUp1Double) {
                allClear = false;
                // leg uit wat je fout hebt ge daan
                new MessageDialog(this, bundle.getString("idleup1HasToBeDefined"), true);
            } else if (!idleUp2 && !idleUp2Double) {
                allClear = false;
                new MessageDialog(this, bundle.getString("idleup2HasToBeDefined"), true);
            } else if (idleUp1 && idleUp1Double) {
                allClear = false;
                new MessageDialog(this, bundle.getString("noIdleUp1Double"), true);
            } else if (idleUp2 && idleUp2Double) {
                allClear = false;
                new MessageDialog(this, bundle.getString("noIdleUp2Double"), true);
            } else if (autoRotation && autoRotationDouble) {
                allClear = false;
                new MessageDialog(this, bundle.getString("noAutorotationDouble"), true);
            }
            if (allClear) {
                // OK always writes to the default per-stick file, whichever file was loaded or
                // saved with the Load and Save buttons.
                saveConfig(null);
                // host.getJoystick() is fetched after saveConfig has called reloadJoystick, so the
                // bindings are loaded for the joystick that exists after that reload.
                ControlState.loadBindings(host.getJoystick());
                closeDialog();
            }
        } /**
         * Als er op cancel is gedrukt.
         */
        else if (e.getSource() == cancelButton) {
            closeDialog();
        } /**
         * Als er op auto config is gedrukt.
         */
        else if (e.getSource() == autoConfigButton) {

            /**
             * Even een back up maken van de servo's.
             */
            servosBackup = new ServoSetting[servos.length];
            // The backup copies references, not ServoSetting objects, before AutoConfigDialog
            // receives the live servos array.
            for (int pos = 0; pos < servos.length; pos++) {
                servosBackup[pos] = servos[pos];
            }

            new AutoConfigDialog(this, model, servos);
        } /**
         * Als er op load is gedrukt.
         */
        else if (e.getSource() == loadButton) {

            /**
             * Open dialoog voor het laden.
             */
            JFileChooser dialog = new JFileChooser(AppPaths.getUserDir());
            dialog.setFileFilter(new XmlFileFilter());
            int state = dialog.showOpenDialog(this);

            String filename = null;
            // If the chooser is cancelled, nothing is loaded and the controls keep their state.
            if (state == JFileChooser.APPROVE_OPTION) {
                filename = dialog.getSelectedFile().getAbsoluteFile().toString();
                loadConfig(filename);
                syncControls();
            }
        } /**
         * Hierna word afgehandeld als de save knop word ingedrukt.
         */
        else if (e.getSource() == saveButton) {
            /**
             * Open dialoog voor het saven.
             */
            JFileChooser dialog = new JFileChooser(AppPaths.getUserDir());
            dialog.setFileFilter(new XmlFileFilter());
            int state = dialog.showSaveDialog(this);

            String filename = null;
            if (state == JFileChooser.APPROVE_OPTION) {
                filename = dialog.getSelectedFile().getAbsoluteFile().toString();
                // The extension check is case-sensitive: "heli" becomes "heli.xml", and "heli.XML"
                // becomes "heli.XML.xml". A Save writes without the checks that OK applies.
                if (!filename.endsWith(".xml")) {
                    filename += ".xml";
                }
                saveConfig(filename);
            }
        } /**
         * Als er op keys config is gedrukt.
         */
        else if (e.getSource() == keysConfigButton) {
            // MixDialog receives the same keyBindings map that OK validates and saveConfig writes.
            MixDialog dialog = new MixDialog(this, keyBindings);
            dialog.setVisible(true);
        } /**
         * Als er op button config is gedrukt.
         */
        else if (e.getSource() == buttonConfigButton) {
            // The arrays and the mixes Vector passed here are the same objects that OK validates
            // and saveConfig writes.
            ButtonAssignmentDialog dialog = new ButtonAssignmentDialog(
                    this,
                    model,
                    host.getJoystick().getDigitalNames(),
                    buttonInverted,
                    buttonActions,
                    mixes);
            dialog.setVisible(true);
        }
    }

    /*
     * This method handles the events of the window
     */
    /**
     * Deze methode handelt alle commandos af die in de window van deze dialog
     * worden opgegeven.
     * <p>
     * @param e de bron van de actie die wordt uitgevoerd als de actie op deze
     * methode wordt toegepast.
     */
    @Override
    public final void windowOpened(WindowEvent e) {
    }

    /*
     * Stop the threads and close dialog.
     */
    /**
     * Dit command zorgt ervoor dat de gehele dialog wordt gesloten.
     * <p>
     * @param e de bron van de actie die wordt uitgevoerd als de actie op deze
     * methode wordt toegepast.
     */
    @Override
    public final void windowClosing(WindowEvent e) {
        // Closing the window behaves like Cancel: nothing is written.
        closeDialog();
    }

    @Override
    public final void windowClosed(WindowEvent e) {
    }

    @Override
    public final void windowIconified(WindowEvent e) {
    }

    @Override
    public final void windowDeiconified(WindowEvent e) {
    }

    @Override
    public final void windowActivated(WindowEvent e) {
    }

    @Override
    public final void windowDeactivated(WindowEvent e) {
    }

    /*
     * Helper method for creating grid bag constraints
     */
    /**
     * Deze methode maakt de constraints voor een cel van het raster waarbinnen
     * de UI van deze interface wordt opgebouwd.
     * <p>
     * @param x de kolom (horizontaal).
     * @param y de rij (verticaal).
     * <p>
     * @return de constraints voor de cel.
     */
    private static GridBagConstraints gridConstraints(int x, int y) {
        // Every cell stretches horizontally, shares spare space equally and starts at the leading
        // edge.
        GridBagConstraints grid = new GridBagConstraints();
        grid.gridx = x;
        grid.gridy = y;
        grid.weightx = 1.0;
        grid.weighty = 1.0;
        grid.insets = new Insets(5, 2, 5, 2); // boven, links, onder, rechts
        grid.fill = GridBagConstraints.HORIZONTAL; // HORZ = Uitrekken
        grid.anchor = GridBagConstraints.LINE_START;

        return grid;
    }
}
