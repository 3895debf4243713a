package app.training.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.core.AppContext;
import app.core.LocaleListener;

/**
 * Panel de configuración de los globos utilizados en el entrenamiento de la aplicacion.
 */
public final class BalloonConfigPanel extends JPanel implements LocaleListener {
    
    private JLabel numberLabel;
    private JLabel areaLabel;
    private JLabel sizeLabel;
    private JComboBox numberCombo;
    private JComboBox areaCombo;
    private JComboBox sizeCombo;
    private String[] choices;
    private ResourceBundle messages;
    
    /**
     * Constructor de la clase de configuración de globos.
     */
    BalloonConfigPanel(BalloonOptions balloonOptions) {
        // Registered so that refresh relabels the panel when the locale changes.
        AppContext.getInstance().addListener(this);
        // Each choice must parse as an integer for getNumber. There must be at least five choices
        // for the default selection.
        choices = balloonOptions.numbers;

        // Build
        setLayout(new GridBagLayout());
        
        numberLabel = new JLabel();
        areaLabel = new JLabel();
        sizeLabel = new JLabel();
        numberCombo = new JComboBox();
        areaCombo = new JComboBox();
        sizeCombo = new JComboBox();
        
        // Fills the combo models, which the default selections below need.
        refreshTexts();

        numberCombo.setSelectedIndex(4);
        add(numberLabel, constraintsFor(0, 0));
        add(numberCombo, constraintsFor(1, 0));

        areaCombo.setSelectedIndex(1);
        add(areaLabel, constraintsFor(0, 1));
        add(areaCombo, constraintsFor(1, 1));

        sizeCombo.setSelectedIndex(2);
        add(sizeLabel, constraintsFor(0, 2));
        add(sizeCombo, constraintsFor(1, 2));

        numberCombo.setPreferredSize(new Dimension(100, 24));
        areaCombo.setPreferredSize(new Dimension(100, 24));
        sizeCombo.setPreferredSize(new Dimension(100, 24));
    }
    
    /**
     * Refresca todos los textos de la interfaz.
     */
    private void refreshTexts() {
        messages = AppContext.getInstance().getBundle();
        setBorder(BorderFactory.createTitledBorder(messages.getString("balloonDetails")));
        
        numberLabel.setText(messages.getString("bpNumber"));
        areaLabel.setText(messages.getString("bpArea"));
        sizeLabel.setText(messages.getString("bpSize"));
        
        // Each combo keeps its selected index across the model swap, so a language change keeps
        // the user's choices. On the first call nothing is selected yet and the index is -1.
        int numberIndex = numberCombo.getSelectedIndex();
        numberCombo.setModel(new DefaultComboBoxModel(choices));
        numberCombo.setSelectedIndex(numberIndex);
        String[] areas = new String[]{messages.getString("bpAreaSmall"), messages.getString("bpAreaMiddle"), messages.getString("bpAreaLarge")};
        int areaIndex = areaCombo.getSelectedIndex();
        areaCombo.setModel(new DefaultComboBoxModel(areas));
        areaCombo.setSelectedIndex(areaIndex);
        // Eight entries: 0 is random, 1 to 5 are fixed diameters, and 6 and 7 are the two
        // area-based options that getSizeIndex maps to -1 and -2.
        String[] diameters = {messages.getString("bpRandom"), "0.2 m", "0.4 m", "0.6 m", "0.8 m", "1.0 m", messages.getString("bpAreaSmall"), messages.getString("bpAreaLarge")};
        int sizeIndex = sizeCombo.getSelectedIndex();
        sizeCombo.setModel(new DefaultComboBoxModel(diameters));
        sizeCombo.setSelectedIndex(sizeIndex);
        
    }

    /**
     * Devuelve las restricciones para un componente dentro del grid utilizada
     * para la posición el panel principal del dialog y los paneles aninados.
     * @param int posición x en el grid.
     * @param int posición y en el grid.
     * @return constraints para el componente indicado.
     */
    private static GridBagConstraints constraintsFor(int x, int y) {
        GridBagConstraints cs = new GridBagConstraints();

        cs.gridx = x;
        cs.gridy = y;
        cs.anchor = GridBagConstraints.LINE_START;
        cs.insets = new Insets(5, 20, 5, 20);
        cs.fill = GridBagConstraints.BOTH;

        return cs;
    }
    
    /**
     * Obtiene el número de globos desde la interfaz grafica.
     * @return int numero de globos.
     */
    protected final int getNumber() {
        // Throws NumberFormatException if the selected item is not an integer string.
        return Integer.parseInt((String) numberCombo.getSelectedItem());
    }

    /**
     * Obtiene el índice del tamaño de los globos desde la interfaz gráfica.
     * @return int indice de la combobox del tamaño de los globos.
     */
    protected final int getSizeIndex() {
        // Indices 0 to 5 pass through unchanged; 6 becomes -1 and 7 becomes -2.
        int sizeIndex = sizeCombo.getSelectedIndex();
        if (sizeIndex == 6) {
            sizeIndex = -1;
        } else if (sizeIndex == 7) {
            sizeIndex = -2;
        }
        return sizeIndex;
    }

    /**
     * Obtiene el índice del area donde repartir los globos desde la interfaz gráfica.
     * @return int indice de la combobox del area donde repartir los globos.
     */
    protected final int getAreaIndex() {
        return areaCombo.getSelectedIndex();
    }

    /**
     * Obtiene el índice del número de globos desde la interfaz gráfica.
     * @return int indice de la combobox del número de globos.
     */
    protected final int getNumberIndex() {
        return numberCombo.getSelectedIndex();
    }

    /**
     * Asigna a la combobox del tamaño de los globos el indice indicado.
     * @param int indice del tamaño de los globos.
     */
    protected final void setSizeIndex(int index) {
        // Reverses getSizeIndex: -1 selects 6 and -2 selects 7. Other values are used as given.
        if (index == -1) {
            index = 6;
        } 

        if (index == -2) {
            index = 7;
        } 

        sizeCombo.setSelectedIndex(index);

    }

    /**
     * Asigna a la combobox del area donde repartir los globos el indice indicado.
     * @param int indice del area donde repartir los globos.
     */
    protected final void setAreaIndex(int index) {
        areaCombo.setSelectedIndex(index);
    }

    /**
     * Asigna a la combobox del número de globos el indice indicado.
     * @param int indice del número de globos.
     */
    protected final void setNumberIndex(int index) {
        numberCombo.setSelectedIndex(index);
    }
    
    /* INTERFACE LOCALEUPDATE */

    /**
     * Refresca el panel con los datos necesarios.
     */
    public final void refresh() {
        refreshTexts();
    }
}
