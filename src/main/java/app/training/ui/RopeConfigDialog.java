package app.training.ui;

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
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JPanel;

import app.core.AppContext;
import app.core.LocaleListener;
import app.physics.rope.PointProvider;
import app.plasma.world.HeliRenderLoop;
import app.settings.AppSettings;

/**
 * Dialogo de configuración de la cuerda de entrenamiento.
 */
public final class RopeConfigDialog extends JDialog implements LocaleListener, ActionListener, WindowListener {
    
    private Component owner;
    private boolean confirmed;
    private TrainingButtonPanel buttons;
    RopePanel ropeFields;
    RopeObjectPanel objectFields;
    RopeExtraPanel heliportFields;
    private ResourceBundle messages;
    
    /**
     * Modal dialog. lengthChoices goes to the rope panel, and isActive later reports whether
     * training was started.
     */
    public RopeConfigDialog(Frame owner, HeliRenderLoop loop, String[] lengthChoices) {
        super(owner);
        this.owner = owner;
        this.confirmed = false;
        AppContext.getInstance().addListener(this);

        // Build dialog.
        setModal(true);

        getContentPane().setLayout(new GridBagLayout());
        JPanel box = new JPanel();
        box.setLayout(new GridBagLayout());       

        ropeFields = new RopePanel(true, lengthChoices);
        objectFields = new RopeObjectPanel(4, true);
        heliportFields = new RopeExtraPanel();
        // The buttons show continue and stop when cargo mode is already active.
        buttons = new TrainingButtonPanel(this, ControlManager.getInstance().isModeActive(ControlManager.MODE_CARGO));

        box.add(ropeFields, constraintsFor(0, 0, GridBagConstraints.BOTH));
        box.add(objectFields, constraintsFor(0, 1, GridBagConstraints.BOTH));
        box.add(heliportFields, constraintsFor(0, 2, GridBagConstraints.BOTH));
        box.add(buttons, constraintsFor(0, 3, GridBagConstraints.BOTH));
        add(box, constraintsFor(0, 0, GridBagConstraints.HORIZONTAL));

        // Sets the title and button texts before the size is measured for centering.
        loadRope(null);

        getRootPane().setDefaultButton(buttons.startButton);

        // Centers the dialog on the owner using preferred sizes. For example, an owner at (100,
        // 50) sized 800x600 with a 300x200 dialog gives (350, 250).
        Point ownerPos = this.owner.getLocation();
        Dimension ownerSize = this.owner.getPreferredSize();
        setLocationRelativeTo(this.owner);
        setLocation(ownerPos.x + ((ownerSize.width / 2) - getPreferredSize().width / 2),
                ownerPos.y + ((ownerSize.height / 2) - getPreferredSize().height / 2));

        // Restores every saved selection. The setters take the same indices that actionPerformed
        // stores.
        ropeFields.setHookPositionIndex(AppSettings.getInstance().getRopeHookPosition());
        ropeFields.setLengthIndex(AppSettings.getInstance().getRopeLength());
        ropeFields.setDifficultyIndex(AppSettings.getInstance().getRopeDifficulty());
        ropeFields.setGradeIndex(AppSettings.getInstance().getRopeGrade());

        objectFields.setNumberIndex(AppSettings.getInstance().getRopeNumber());
        objectFields.setAreaIndex(AppSettings.getInstance().getRopeArea());
        objectFields.setObjectIndex(AppSettings.getInstance().getRopeObject());

        heliportFields.setCountIndex(AppSettings.getInstance().getHeliportCount());
        heliportFields.setDistanceIndex(AppSettings.getInstance().getHeliportDistance());
        heliportFields.setTypeIndex(AppSettings.getInstance().getHeliportType());

        pack();
    }

    /**
     * Carga la configuración de la cuerda y refresca el dialog.
     * @param PointProvider proveedor del punto de la cuerda.
     */
    protected final void loadRope(PointProvider hookPoints) {
        // Clears a previous confirmation, so each load requires a new start click.
        this.confirmed = false;
        messages = AppContext.getInstance().getBundle();
        setTitle(messages.getString("ropeConfiguration"));
        // Both construction and locale changes pass a null provider here.
        ropeFields.setHookPoints(hookPoints);
        buttons.setContinueMode(ControlManager.getInstance().isModeActive(ControlManager.MODE_CARGO));
        buttons.refreshTexts();
    }

    /**
     * Devuelve las restricciones para un componente dentro del grid utilizada
     * para la posición el panel principal del dialog y los paneles aninados.
     * @param int posición x en el grid (no se usa, la columna es siempre 0).
     * @param int posición y en el grid.
     * @param int modo de llenado del panel.
     * @return constraints para el componente indicado.
     */
    private static GridBagConstraints constraintsFor(int x, int y, int fill) {
        GridBagConstraints cs = new GridBagConstraints();

        cs.gridx = 0;
        cs.gridy = y;
        cs.anchor = GridBagConstraints.LINE_START;
        cs.insets = new Insets(5, 2, 5, 2);
        cs.fill = fill;

        return cs;
    }

    /* INTERFAZ WINDOW LISTENER */

    /**
     * Se invoca cuando la ventana se ha abierto.
     * @param WindowEvent evento de abrir la ventana.
     */
    public final void windowOpened(WindowEvent e) {}

    /**
     * Se invoca cuando la ventana se está cerrando.
     * @param WindowEvent evento de cerrar la ventana.
     */
    public final void windowClosing(WindowEvent e) {}

    /**
     * Se invoca cuando la ventana se ha cerrado.
     * @param WindowEvent evento de cerrar la ventana.
     */
    public final void windowClosed(WindowEvent e) {
        this.confirmed = false;
    }

    /**
     * Se invoca cuando la ventana se minimiza.
     * @param WindowEvent evento de minimizar la ventana.
     */
    public final void windowIconified(WindowEvent e) {}

    /**
     * Se invoca cuando la ventana se restaura.
     * @param WindowEvent evento de restaurar la ventana.
     */
    public final void windowDeiconified(WindowEvent e) {}

    /**
     * Se invoca cuando la ventana se activa.
     * @param WindowEvent evento de activar la ventana.
     */
    public final void windowActivated(WindowEvent e) {}

    /**
     * Se invoca cuando la ventana se desactiva.
     * @param WindowEvent evento de desactivar la ventana.
     */
    public final void windowDeactivated(WindowEvent e) {}

    /* INTERFAZ ACTION LISTENER */
    
    /**
     * Funcion principal que se invoca al hacer clic sobre algun boton.
     * @param ActionEvent evento de hacer clic.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // All ten values are saved for either button, so closing also keeps them.
        AppSettings.getInstance().setRopeHookPosition(ropeFields.getHookPositionIndex());
        AppSettings.getInstance().setRopeLength(ropeFields.getLengthIndex());
        AppSettings.getInstance().setRopeDifficulty(ropeFields.getDifficultyIndex());
        AppSettings.getInstance().setRopeGrade(ropeFields.getGradeIndex());

        AppSettings.getInstance().setRopeNumber(objectFields.getNumberIndex());
        AppSettings.getInstance().setRopeArea(objectFields.getAreaIndex());
        AppSettings.getInstance().setRopeObject(objectFields.getObjectIndex());

        AppSettings.getInstance().setHeliportCount(heliportFields.getCountIndex());
        AppSettings.getInstance().setHeliportDistance(heliportFields.getDistanceIndex());
        AppSettings.getInstance().setHeliportType(heliportFields.getTypeIndex());

        // Any other source leaves confirmed unchanged.
        if (e.getSource() == buttons.startButton) {
            this.confirmed = true;
        } else if (e.getSource() == buttons.stopButton) {
            this.confirmed = false;
        }
        
        // Hiding returns control to the code that showed the modal dialog.
        setVisible(false);
    }
    
    /* INTERFAZ ACTIVABLE */
    
    /**
     * Indica si es posible ejecutar la configuracion o no.
     * @return boolean TRUE si es posible ejecuta la configuracion, FALSE si no es posible.
     */
    @Override
    public final boolean isActive() {
        return this.confirmed;
    }
    
    /* INTERFACE LOCALEUPDATE */

    /**
     * Refresca el dialogo con los datos necesarios.
     */
    public final void refresh() {
        // Goes through loadRope, so a locale change also sets hook points to null and clears the
        // confirmation.
        loadRope(null);
    }
    
}
