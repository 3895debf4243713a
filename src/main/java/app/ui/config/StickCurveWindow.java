/*
 * Modal, always-on-top dialog for editing three sets of stick settings, one per tab, each with
 * expo, dual rate and dead band for nick, roll and yaw, five-point pitch and throttle curves, and
 * a low/high limit slider. A caller fills the backing arrays with setStickValues, setCurves and
 * setLimits, calls applyValues to push them into the widgets, then shows the dialog, and
 * setVisible(true) blocks until it is disposed because the dialog is modal. OK and OK+Save copy
 * widget state back through readValues, and the caller then reads it with the getters and
 * isSaveRequested. Cancel or closing the window leaves the arrays unchanged.
 */
package app.ui.config;

import app.core.AppContext;
import app.plasma.world.HeliRenderLoop;
import app.settings.XmlSettings;
import app.curves.CurveConfigurable;
import app.file.chooser.CurveChooser;
import app.content.selection.CurveSelectionDialog;
import app.file.chooser.CurveType;
import app.paths.AppPaths;
import app.util.FileNames;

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
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The dialog is its own listener for all five buttons and for window events, and only
 * windowClosing among the window callbacks does any work.
 */
public final class StickCurveWindow extends JDialog implements CurveConfigurable, ActionListener, WindowListener {

    /**
     * Backing values for the nick axis. Every per-axis array here has one slot per tab, 0, 1 and 2
     * in tab order, and is written only by the setters and by readValues, never by the widgets
     * directly.
     */
    private int[] nickExpo = new int[3];
    private int[] nickDualRate = new int[3];
    private int[] nickDeadBand = new int[3];
    private int[] rollExpo = new int[3];
    private int[] rollDualRate = new int[3];
    private int[] rollDeadBand = new int[3];
    private int[] yawExpo = new int[3];
    private int[] yawDualRate = new int[3];
    private int[] yawDeadBand = new int[3];
    /**
     * Pitch and throttle curves laid out as [tab][point], with five points per tab to match each
     * editor's values array.
     */
    private int[][] pitchCurves = new int[3][5];
    private int[][] throttleCurves = new int[3][5];
    /**
     * Per-tab slider limits, pushed to the sliders in applyValues and read back from them in
     * readValues.
     */
    private float[] lowLimits = new float[3];
    private float[] highLimits = new float[3];
    /**
     * Given to every pitch or throttle editor when it is built and not changed afterwards.
     */
    private float throttleLimit;
    private float pitchLimit;
    /**
     * Set only by the OK, OK+Save and Cancel buttons, and true only when OK+Save was the last of
     * these pressed.
     */
    private boolean saveRequested = false;

    private Frame parentFrame;
    private ResourceBundle strings;
    private HeliRenderLoop model;

    /**
     * Widgets per tab, indexed like the backing arrays, created once in buildUi, so they already
     * exist before any setter or applyValues call.
     */
    private FivePointCurveEditor[] pitchEditors = new FivePointCurveEditor[3];
    private FivePointCurveEditor[] throttleEditors = new FivePointCurveEditor[3];
    private ExpoRateField[] nickFields = new ExpoRateField[3];
    private ExpoRateField[] rollFields = new ExpoRateField[3];
    private ExpoRateField[] yawFields = new ExpoRateField[3];
    private ValueSlider[] sliders = new ValueSlider[3];
    private JButton okButton, okSaveButton, cancelButton,
            saveCurveButton, loadCurveButton;

    /**
     * The widgets are built here, but the backing arrays stay all zero until the setters are
     * called.
     */
    public StickCurveWindow(Frame parentFrame, HeliRenderLoop model, float throttleLimit, float pitchLimit) {
        super(parentFrame);
        this.parentFrame = parentFrame;
        this.strings = AppContext.getInstance().getBundle();
        this.throttleLimit = throttleLimit;
        this.pitchLimit = pitchLimit;
        this.model = model;

        buildUi();
    }

    private void buildUi() {
        setTitle(strings.getString("stickCurvesConfiguration"));
        setAlwaysOnTop(true);
        setModal(true);
        getContentPane().setLayout(new GridBagLayout());
        addWindowListener(this);

        JTabbedPane tabPane = new JTabbedPane();
        tabPane.setFocusable(false);

        // The loop index ties each tab's widgets to the same slot of the backing arrays and to the
        // key suffix used when saving a curve file: none for 0, "2" for 1, "A" for 2.
        for (int i = 0; i < 3; i++) {
            JPanel stickPanel = new JPanel();
            stickPanel.setLayout(new GridBagLayout());

            JPanel topPanel = new JPanel();
            topPanel.setLayout(new GridBagLayout());
            JPanel bottomPanel = new JPanel();
            bottomPanel.setLayout(new GridBagLayout());

            nickFields[i] = new ExpoRateField(strings.getString("cyclicNick"));
            topPanel.add(nickFields[i], constraints(0, 0));

            rollFields[i] = new ExpoRateField(strings.getString("cyclicRoll"));
            topPanel.add(rollFields[i], constraints(1, 0));

            yawFields[i] = new ExpoRateField(strings.getString("rudder"));
            topPanel.add(yawFields[i], constraints(2, 0));

            pitchEditors[i] = new FivePointCurveEditor(strings.getString("collectivePitch"), 125, pitchLimit, true);
            bottomPanel.add(pitchEditors[i], constraints(0, 1));

            throttleEditors[i] = new FivePointCurveEditor(strings.getString("throttle"), 100, throttleLimit, false);
            bottomPanel.add(throttleEditors[i], constraints(1, 1));

            sliders[i] = new ValueSlider();
            bottomPanel.add(sliders[i], constraints(2, 1));

            stickPanel.add(topPanel, constraints(0, 0));
            stickPanel.add(bottomPanel, constraints(0, 1));

            // The tab title is looked up by index, using the bundle keys exactly as written.
            String tabName = null;
            switch (i) {
                case 0:
                    tabName = strings.getString("ildeUp1");
                    break;
                case 1:
                    tabName = strings.getString("ildeUp2");
                    break;
                case 2:
                    tabName = strings.getString("arIdleUp");
                    break;
            }
            tabPane.addTab(tabName, stickPanel);
        }

        getContentPane().add(tabPane, constraints(0, 0));

        // Button row placed below the tabs in the second grid row of the content pane.
        JPanel bottomPanel = new JPanel();

        okButton = new JButton();
        okButton.setText(strings.getString("buttonOK"));
        okButton.addActionListener(this);
        // All five buttons share a 140 by 23 minimum and preferred size so the row lines up
        // evenly.
        okButton.setMinimumSize(new Dimension(140, 23));
        okButton.setPreferredSize(new Dimension(140, 23));
        bottomPanel.add(okButton);

        okSaveButton = new JButton();
        okSaveButton.setText(strings.getString("buttonOKSave"));
        okSaveButton.addActionListener(this);
        okSaveButton.setMinimumSize(new Dimension(140, 23));
        okSaveButton.setPreferredSize(new Dimension(140, 23));
        bottomPanel.add(okSaveButton);

        loadCurveButton = new JButton();
        loadCurveButton.setText(strings.getString("buttonLoadCurve"));
        loadCurveButton.addActionListener(this);
        loadCurveButton.setMinimumSize(new Dimension(140, 23));
        loadCurveButton.setPreferredSize(new Dimension(140, 23));
        bottomPanel.add(loadCurveButton);

        saveCurveButton = new JButton();
        saveCurveButton.setText(strings.getString("buttonSaveCurve"));
        saveCurveButton.addActionListener(this);
        saveCurveButton.setMinimumSize(new Dimension(140, 23));
        saveCurveButton.setPreferredSize(new Dimension(140, 23));
        bottomPanel.add(saveCurveButton);

        cancelButton = new JButton();
        cancelButton.setText(strings.getString("buttonCancel"));
        cancelButton.addActionListener(this);
        cancelButton.setMinimumSize(new Dimension(140, 23));
        cancelButton.setPreferredSize(new Dimension(140, 23));
        bottomPanel.add(cancelButton);

        getContentPane().add(bottomPanel, constraints(0, 1));

        // Pressing Enter triggers OK, which reads back and keeps the edited values.
        getRootPane().setDefaultButton(okButton);

        // The editors' views are refreshed only after pack() has sized the dialog.
        pack();

        for (int i = 0; i < 3; i++) {
            pitchEditors[i].updateView();
            throttleEditors[i].updateView();
        }

        // The final position comes from setLocation below, which centres the dialog on the
        // parent's location and preferred size; with the parent at (100, 50), preferred 800x600,
        // and the dialog 700x500, x = 100 + 400 - 350 = 150 and y = 50 + 300 - 250 = 100.
        Point parentLoc = parentFrame.getLocation();
        Dimension screenSize = parentFrame.getPreferredSize();
        setLocationRelativeTo(parentFrame);

        setLocation(parentLoc.x + screenSize.width / 2 - getPreferredSize().width / 2,
                parentLoc.y + screenSize.height / 2 - getPreferredSize().height / 2);
    }

    /**
     * Each button is tested in turn; since an event has one source, at most one branch runs.
     */
    public final void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.getSource() == okButton) {
            // readValues runs before dispose so the caller sees the confirmed values as soon as
            // its blocking setVisible call returns.
            readValues();
            saveRequested = false;
            dispose();
        }

        if (actionEvent.getSource() == okSaveButton) {
            readValues();
            saveRequested = true;
            dispose();
        }

        // Cancel skips readValues, so the backing arrays keep whatever was set before the dialog
        // was shown.
        if (actionEvent.getSource() == cancelButton) {
            saveRequested = false;
            dispose();
        }

        // The file receives the widgets' current values, not the backing arrays, so edits saved
        // here reach the file even if the dialog is later cancelled.
        if (actionEvent.getSource() == saveCurveButton) {
            CurveChooser curveChooser = new CurveChooser(model.getMainFrame(),
                    model,
                    CurveType.STICK_CURVE);
            // Always-on-top is dropped so the chooser can appear above this dialog; it is raised
            // again after the chooser closes, whether or not a file is written.
            setAlwaysOnTop(false);
            curveChooser.setVisible(true);
            curveChooser.toFront();
            String path = curveChooser.getName();
            // A null name means nothing was chosen, and no file is written.
            if (path != null) {
                path = FileNames.toFileName(path);
                String comment = curveChooser.getComment();
                // The file is created in the curves directory under the converted name plus
                // ".xml", and that same converted name is stored as the Name entry.
                XmlSettings curveSettings = new XmlSettings(
                        AppPaths.getCurvesDir() + path + ".xml");
                curveSettings.setValue("WWW", "www.flightsim.example");
                curveSettings.setValue("Name", path);
                curveSettings.setValue("Comment", comment);
                // Keys follow the tab suffix scheme, with no suffix for tab 0, "2" for tab 1 and
                // "A" for tab 2; loadSettings reads back the same keys.
                curveSettings.setValue("NickExpo", "" + nickFields[0].expo);
                curveSettings.setValue("NickExpo2", "" + nickFields[1].expo);
                curveSettings.setValue("NickExpoA", "" + nickFields[2].expo);
                curveSettings.setValue("NickDualRate", "" + nickFields[0].dualRate);
                curveSettings.setValue("NickDualRate2", "" + nickFields[1].dualRate);
                curveSettings.setValue("NickDualRateA", "" + nickFields[2].dualRate);
                curveSettings.setValue("NickDeadBand", "" + nickFields[0].deadBand);
                curveSettings.setValue("NickDeadBand2", "" + nickFields[1].deadBand);
                curveSettings.setValue("NickDeadBandA", "" + nickFields[2].deadBand);
                curveSettings.setValue("RollExpo", "" + rollFields[0].expo);
                curveSettings.setValue("RollExpo2", "" + rollFields[1].expo);
                curveSettings.setValue("RollExpoA", "" + rollFields[2].expo);
                curveSettings.setValue("RollDualRate", "" + rollFields[0].dualRate);
                curveSettings.setValue("RollDualRate2", "" + rollFields[1].dualRate);
                curveSettings.setValue("RollDualRateA", "" + rollFields[2].dualRate);
                curveSettings.setValue("RollDeadBand", "" + rollFields[0].deadBand);
                curveSettings.setValue("RollDeadBand2", "" + rollFields[1].deadBand);
                curveSettings.setValue("RollDeadBandA", "" + rollFields[2].deadBand);
                curveSettings.setValue("YawExpo", "" + yawFields[0].expo);
                curveSettings.setValue("YawExpo2", "" + yawFields[1].expo);
                curveSettings.setValue("YawExpoA", "" + yawFields[2].expo);
                curveSettings.setValue("YawDualRate", "" + yawFields[0].dualRate);
                curveSettings.setValue("YawDualRate2", "" + yawFields[1].dualRate);
                curveSettings.setValue("YawDualRateA", "" + yawFields[2].dualRate);
                curveSettings.setValue("YawDeadBand", "" + yawFields[0].deadBand);
                curveSettings.setValue("YawDeadBand2", "" + yawFields[1].deadBand);
                curveSettings.setValue("YawDeadBandA", "" + yawFields[2].deadBand);

                // Each curve is stored as its five points joined by commas, e.g. "0,25,50,75,100",
                // which loadSettings splits again with getIntArray on ",".
                StringBuilder curveString = new StringBuilder();
                curveString.append(pitchEditors[0].values[0]).append(",");
                curveString.append(pitchEditors[0].values[1]).append(",");
                curveString.append(pitchEditors[0].values[2]).append(",");
                curveString.append(pitchEditors[0].values[3]).append(",");
                curveString.append(pitchEditors[0].values[4]);
                curveSettings.setValue("PitchCurve", curveString.toString());

                curveString = new StringBuilder();
                curveString.append(pitchEditors[1].values[0]).append(",");
                curveString.append(pitchEditors[1].values[1]).append(",");
                curveString.append(pitchEditors[1].values[2]).append(",");
                curveString.append(pitchEditors[1].values[3]).append(",");
                curveString.append(pitchEditors[1].values[4]);
                curveSettings.setValue("PitchCurve2", curveString.toString());

                curveString = new StringBuilder();
                curveString.append(pitchEditors[2].values[0]).append(",");
                curveString.append(pitchEditors[2].values[1]).append(",");
                curveString.append(pitchEditors[2].values[2]).append(",");
                curveString.append(pitchEditors[2].values[3]).append(",");
                curveString.append(pitchEditors[2].values[4]);
                curveSettings.setValue("PitchCurveA", curveString.toString());

                curveString = new StringBuilder();
                curveString.append(throttleEditors[0].values[0]).append(",");
                curveString.append(throttleEditors[0].values[1]).append(",");
                curveString.append(throttleEditors[0].values[2]).append(",");
                curveString.append(throttleEditors[0].values[3]).append(",");
                curveString.append(throttleEditors[0].values[4]);
                curveSettings.setValue("ThrottleCurve", curveString.toString());

                curveString = new StringBuilder();
                curveString.append(throttleEditors[1].values[0]).append(",");
                curveString.append(throttleEditors[1].values[1]).append(",");
                curveString.append(throttleEditors[1].values[2]).append(",");
                curveString.append(throttleEditors[1].values[3]).append(",");
                curveString.append(throttleEditors[1].values[4]);
                curveSettings.setValue("ThrottleCurve2", curveString.toString());

                curveString = new StringBuilder();
                curveString.append(throttleEditors[2].values[0]).append(",");
                curveString.append(throttleEditors[2].values[1]).append(",");
                curveString.append(throttleEditors[2].values[2]).append(",");
                curveString.append(throttleEditors[2].values[3]).append(",");
                curveString.append(throttleEditors[2].values[4]);
                curveSettings.setValue("ThrottleCurveA", curveString.toString());

                // Written only after every key has been set on the settings object.
                curveSettings.save();
            }
            setAlwaysOnTop(true);
        }

        if (actionEvent.getSource() == loadCurveButton) {
            // Lowered so the selection dialog is visible; loadSettings raises it again when a
            // curve is applied.
            setAlwaysOnTop(false);
            // This window is passed to the selection dialog, and it implements CurveConfigurable.
            CurveSelectionDialog curveSelectionDialog = new CurveSelectionDialog(model,
                    model.getMainFrame(),
                    this,
                    strings.getString("curveSelection"),
                    model.getMainFrame().getCurveFiles(),
                    true,
                    false,
                    null,
                    false);
            curveSelectionDialog.setVisible(true);
            // Disposed once setVisible returns, so a new selection dialog is built on each press.
            curveSelectionDialog.dispose();
        }
    }

    /**
     * Meaningful after the dialog has closed; a closed window without any button press keeps the
     * previous value.
     */
    public final boolean isSaveRequested() {
        return saveRequested;
    }

    // Stick types: 1 = roll, 2 = nick, 3 = yaw
    public final void setStickValues(int curveType, int[] expoValues, int[] dualRateValues, int[] deadBandValues) {
        // Copies the first three entries of each array, so each needs at least three elements and
        // the caller's arrays are not kept. An unknown type prints its message once per loop pass,
        // three times in all, and changes nothing.
        for (int i = 0; i < 3; i++) {
            switch (curveType) {
                case 1:
                    rollExpo[i] = expoValues[i];
                    rollDualRate[i] = dualRateValues[i];
                    rollDeadBand[i] = deadBandValues[i];
                    break;
                case 2:
                    nickExpo[i] = expoValues[i];
                    nickDualRate[i] = dualRateValues[i];
                    nickDeadBand[i] = deadBandValues[i];
                    break;
                case 3:
                    yawExpo[i] = expoValues[i];
                    yawDualRate[i] = dualRateValues[i];
                    yawDeadBand[i] = deadBandValues[i];
                    break;
                default:
                    System.out.println("Problems in StickCurveWindow");
                    break;
            }
        }
    }

    // Curve types: 4 = pitch, 5 = throttle
    public final void setCurves(int curveType, int[][] curves) {
        // Copies element by element, so curves must have at least three rows of five and the
        // caller's array is not shared. Any other type prints a message and changes nothing.
        switch (curveType) {
            case 4:
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 5; j++) {
                        pitchCurves[i][j] = curves[i][j];
                    }
                }
                break;
            case 5:
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 5; j++) {
                        throttleCurves[i][j] = curves[i][j];
                    }
                }
                break;
            default:
                System.out.println("Problems in StickCurveWindow");
                break;
        }
    }

    /**
     * Copies the first three limits of each array; the sliders see them only after applyValues.
     */
    public final void setLimits(float[] lowLimits, float[] highLimits) {
        for (int i = 0; i < 3; i++) {
            this.lowLimits[i] = lowLimits[i];
            this.highLimits[i] = highLimits[i];
        }
    }

    /**
     * Returns the internal array itself, not a copy, so a caller holding it sees later readValues
     * updates and its writes change the dialog's state. Types other than 1, 2 and 3 print a
     * message and return null.
     */
    public final int[] getExpoValues(int curveType) {
        switch (curveType) {
            case 1:
                return rollExpo;
            case 2:
                return nickExpo;
            case 3:
                return yawExpo;
        }

        System.out.println("Problems in StickCurveWindow");
        return null;
    }

    /**
     * Same lookup and sharing as getExpoValues, for dual rate.
     */
    public final int[] getDualRateValues(int curveType) {
        switch (curveType) {
            case 1:
                return rollDualRate;
            case 2:
                return nickDualRate;
            case 3:
                return yawDualRate;
        }

        System.out.println("Problems in StickCurveWindow");
        return null;
    }

    /**
     * Same lookup and sharing as getExpoValues, for dead band.
     */
    public final int[] getDeadBandValues(int curveType) {
        switch (curveType) {
            case 1:
                return rollDeadBand;
            case 2:
                return nickDeadBand;
            case 3:
                return yawDeadBand;
        }

        System.out.println("Problems in StickCurveWindow");
        return null;
    }

    /**
     * Returns the internal [tab][point] array; types other than 4 and 5 print a message and return
     * null.
     */
    public final int[][] getCurves(int curveType) {
        switch (curveType) {
            case 4:
                return pitchCurves;
            case 5:
                return throttleCurves;
        }

        System.out.println("Problems in StickCurveWindow");
        return null;
    }

    /**
     * Internal array, updated in place by readValues.
     */
    public final float[] getLowLimits() {
        return lowLimits;
    }

    public final float[] getHighLimits() {
        return highLimits;
    }

    /**
     * Must run after the setters and before the dialog is shown, because the widgets display only
     * what was last pushed to them.
     */
    public final void applyValues() {
        for (int i = 0; i < 3; i++) {
            pitchEditors[i].setValues(pitchCurves[i]);
            throttleEditors[i].setValues(throttleCurves[i]);
            nickFields[i].setValues(nickExpo[i], nickDualRate[i], nickDeadBand[i]);
            rollFields[i].setValues(rollExpo[i], rollDualRate[i], rollDeadBand[i]);
            yawFields[i].setValues(yawExpo[i], yawDualRate[i], yawDeadBand[i]);
            sliders[i].setLowLimit(lowLimits[i]);
            sliders[i].setHighLimit(highLimits[i]);
        }
    }

    /**
     * Reverse of applyValues, covering every axis field, both curves and the slider limits for all
     * three tabs.
     */
    private void readValues() {
        for (int i = 0; i < 3; i++) {
            nickExpo[i] = nickFields[i].expo;
            nickDualRate[i] = nickFields[i].dualRate;
            nickDeadBand[i] = nickFields[i].deadBand;
            rollExpo[i] = rollFields[i].expo;
            rollDualRate[i] = rollFields[i].dualRate;
            rollDeadBand[i] = rollFields[i].deadBand;
            yawExpo[i] = yawFields[i].expo;
            yawDualRate[i] = yawFields[i].dualRate;
            yawDeadBand[i] = yawFields[i].deadBand;
            lowLimits[i] = sliders[i].getLowLimit();
            highLimits[i] = sliders[i].getHighLimit();
            for (int j = 0; j < 5; j++) {
                pitchCurves[i][j] = pitchEditors[i].values[j];
                throttleCurves[i][j] = throttleEditors[i].values[j];
            }
        }
    }

    /**
     * Every cell gets equal weight, fills horizontally, anchors at the line start, and has 5
     * pixels above and below and 2 on each side.
     */
    private static GridBagConstraints constraints(int x, int y) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = x;
        gridBagConstraints.gridy = y;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.insets = new Insets(5, 2, 5, 2);
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        return gridBagConstraints;
    }

    @Override
    public final void loadSettings(String path, String platform, String transmitter) {
        // Values go into the widgets only; the backing arrays change only if the user then presses
        // OK or OK+Save.
        XmlSettings curveSettings = new XmlSettings(path);
        nickFields[0].setValues(curveSettings.getInt("NickExpo", true, 0),
                curveSettings.getInt("NickDualRate", true, 0),
                curveSettings.getInt("NickDeadBand", false, 0));
        nickFields[1].setValues(curveSettings.getInt("NickExpo2", true, 0),
                curveSettings.getInt("NickDualRate2", true, 0),
                curveSettings.getInt("NickDeadBand2", false, 0));
        nickFields[2].setValues(curveSettings.getInt("NickExpoA", true, 0),
                curveSettings.getInt("NickDualRateA", true, 0),
                curveSettings.getInt("NickDeadBandA", false, 0));
        rollFields[0].setValues(curveSettings.getInt("RollExpo", true, 0),
                curveSettings.getInt("RollDualRate", true, 0),
                curveSettings.getInt("RollDeadBand", false, 0));
        rollFields[1].setValues(curveSettings.getInt("RollExpo2", true, 0),
                curveSettings.getInt("RollDualRate2", true, 0),
                curveSettings.getInt("RollDeadBand2", false, 0));
        rollFields[2].setValues(curveSettings.getInt("RollExpoA", true, 0),
                curveSettings.getInt("RollDualRateA", true, 0),
                curveSettings.getInt("RollDeadBandA", false, 0));
        yawFields[0].setValues(curveSettings.getInt("YawExpo", true, 0),
                curveSettings.getInt("YawDualRate", true, 0),
                curveSettings.getInt("YawDeadBand", false, 0));
        yawFields[1].setValues(curveSettings.getInt("YawExpo2", true, 0),
                curveSettings.getInt("YawDualRate2", true, 0),
                curveSettings.getInt("YawDeadBand2", false, 0));
        yawFields[2].setValues(curveSettings.getInt("YawExpoA", true, 0),
                curveSettings.getInt("YawDualRateA", true, 0),
                curveSettings.getInt("YawDeadBandA", false, 0));
        // Curve keys match those written by the save branch of actionPerformed.
        pitchEditors[0].setValues(curveSettings.getIntArray("PitchCurve", ","));
        pitchEditors[1].setValues(curveSettings.getIntArray("PitchCurve2", ","));
        pitchEditors[2].setValues(curveSettings.getIntArray("PitchCurveA", ","));
        throttleEditors[0].setValues(curveSettings.getIntArray("ThrottleCurve", ","));
        throttleEditors[1].setValues(curveSettings.getIntArray("ThrottleCurve2", ","));
        throttleEditors[2].setValues(curveSettings.getIntArray("ThrottleCurveA", ","));
        // Restores the always-on-top state that the load button cleared.
        setAlwaysOnTop(true);
    }

    /**
     * Does nothing; channel values passed in are ignored by this dialog.
     */
    @Override
    public final void updateFloatValues(String platform, String transmitter, float[] channelValues) {
    }

    @Override
    public final void keepOnTop() {
        setAlwaysOnTop(true);
    }

    @Override
    public final void windowOpened(WindowEvent windowEvent) {
    }

    @Override
    public final void windowClosing(WindowEvent windowEvent) {
        // Disposes without readValues and without touching saveRequested, so for the backing
        // arrays it acts like Cancel.
        dispose();
    }

    /**
     * The remaining window events need no handling.
     */
    @Override
    public final void windowClosed(WindowEvent windowEvent) {
    }

    @Override
    public final void windowIconified(WindowEvent windowEvent) {
    }

    @Override
    public final void windowDeiconified(WindowEvent windowEvent) {
    }

    @Override
    public final void windowActivated(WindowEvent windowEvent) {
    }

    @Override
    public final void windowDeactivated(WindowEvent windowEvent) {
    }
}
