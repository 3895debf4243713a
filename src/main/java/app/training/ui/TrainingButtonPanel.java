package app.training.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import app.core.AppContext;
import app.core.LocaleListener;

/**
 * Panel con botones de control de entrenamiento.
 */
public final class TrainingButtonPanel extends JPanel implements LocaleListener {
   
    /**
     * The dialogs read these two buttons and compare the event source against them.
     */
    protected JButton stopButton;
    protected JButton startButton;
    private ResourceBundle messages;
    private boolean continueMode;

    /**
     * Constructores del panel con programación de botones.
     */
    TrainingButtonPanel(ActionListener listener, boolean continueMode) {
        super();
        
        // Chooses the labels: continue and stop while training runs, start and close otherwise.
        this.continueMode = continueMode;
        AppContext.getInstance().addListener(this);

        // Build panel.
        setLayout(new GridBagLayout());

        stopButton = new JButton();
        startButton = new JButton();

        stopButton.setMinimumSize(new Dimension(140, 23));
        stopButton.setPreferredSize(new Dimension(140, 23));
        // Both buttons notify the same listener, which tells them apart by event source.
        stopButton.addActionListener(listener);

        startButton.setMinimumSize(new Dimension(140, 23));
        startButton.setPreferredSize(new Dimension(140, 23));
        startButton.addActionListener(listener);

        refreshTexts();

        add(startButton, constraintsFor(0, 0));
        add(stopButton, constraintsFor(1, 0));
    }
    
    /**
     * Establece el modo en el que se encuentra el modo de entrenamiento.
     * @param boolean TRUE si se está cargando el modo, FALSE si no se está cargando el modo.
     */
    public final void setContinueMode(boolean continueMode) {
        // Takes effect only on the next refreshTexts, which the dialogs call right after.
        this.continueMode = continueMode;
    }

    /**
     * Asigna los textos de la aplicacion al panel.
     */
    public final void refreshTexts() {
        messages = AppContext.getInstance().getBundle();
        setBorder(BorderFactory.createTitledBorder(messages.getString("startStopTraining")));

        if (continueMode) {
            startButton.setText(messages.getString("continueTraining"));
            stopButton.setText(messages.getString("stopTraining"));
        } else {
            startButton.setText(messages.getString("startTraining"));
            stopButton.setText(messages.getString("close"));
        }
    }

    /**
     * Devuelve las restricciones para un componente dentro del grid utilizada
     * para la posición el panel principal del dialog y los paneles aninados.
     * @param int posición x en el grid.
     * @param int posición y en el grid (no se usa, la fila es siempre 0).
     * @return constraints para el componente indicado.
     */
    private static GridBagConstraints constraintsFor(int x, int y) {
        GridBagConstraints cs = new GridBagConstraints();
        cs.gridx = x;
        // The row is always 0, so the buttons sit side by side, ordered by column.
        cs.gridy = 0;
        cs.anchor = GridBagConstraints.LINE_START;
        cs.insets = new Insets(5, 2, 5, 2);
        cs.fill = GridBagConstraints.HORIZONTAL;
        return cs;
    }
    
    /* INTERFACE LOCALEUPDATE */

    /**
     * Refresca el panel con los datos necesarios.
     */
    public final void refresh() {
        refreshTexts();
    }
    
}
