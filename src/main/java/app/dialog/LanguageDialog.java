package app.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import app.core.AppContext;

/**
 * Asked at the first start: the language of the program.
 */
public final class LanguageDialog extends JDialog implements ActionListener {

    /**
     * KEYS, LANGUAGES and COUNTRIES are parallel: index i names, language and country of one
     * entry, so all three must stay in the same order and length.
     */
    private static final String[] KEYS = {"english", "german", "french", "norwegian", "czech", "polish", "italian", "japanese", "russian"};
    private static final String[] LANGUAGES = {"en", "de", "fr", "no", "cs", "pl", "it", "ja", "ru"};
    private static final String[] COUNTRIES = {"US", "DE", "FR", "NO", "CZ", "PL", "IT", "JP", "RU"};

    private JList list;
    private JButton okButton;

    public LanguageDialog() {
        this.setModal(true);
        ResourceBundle bundle = AppContext.getInstance().getBundle();
        // Texts are read once here; a language change made by this dialog does not relabel it.
        this.setTitle(bundle.getString("language"));
        String[] names = new String[KEYS.length];
        // Falls back to the first entry, English, when the current language is not in the list.
        int selected = 0;
        for (int i = 0; i < KEYS.length; i++) {
            names[i] = bundle.getString(KEYS[i]);
            if (LANGUAGES[i].equals(AppContext.getInstance().getLanguage())) {
                selected = i;
            }
        }
        this.list = new JList(names);
        this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.list.setSelectedIndex(selected);
        this.list.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.okButton = new JButton(bundle.getString("buttonOK"));
        this.okButton.addActionListener(this);
        JPanel buttons = new JPanel();
        buttons.add(this.okButton);
        this.getContentPane().add(this.list, BorderLayout.CENTER);
        this.getContentPane().add(buttons, BorderLayout.SOUTH);
        this.getRootPane().setDefaultButton(this.okButton);
        this.pack();
        // No owner: the dialog is centred on the screen.
        this.setLocationRelativeTo(null);
    }

    public final void actionPerformed(final ActionEvent e) {
        int index = this.list.getSelectedIndex();
        // With nothing selected, OK just closes and the language stays.
        if (index >= 0) {
            AppContext.getInstance().setLocale(LANGUAGES[index], COUNTRIES[index]);
        }
        this.dispose();
    }
}
