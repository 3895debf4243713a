package app.dialog;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * The "reset" button of a statistics row: pressing it resets the row of its
 * table in the statistics dialog.
 */
final class ResetCellEditor extends DefaultCellEditor {

    private StatsDialog owner;
    private JButton button;
    private String label;
    private int tableId;
    private int row;
    private boolean pushed;

    /**
     * @param dialog
     *            the dialog the table is shown in
     * @param checkBox
     *            the component the editor starts with
     * @param table
     *            the table edited
     * @param owner
     *            the dialog whose rows are reset
     * @param tableId
     *            0 times, 1 numbers, 2 helicopters, 3 news
     */
    ResetCellEditor(final StatsDialog dialog, final JCheckBox checkBox, final JTable table, final StatsDialog owner, final int tableId) {
        super(checkBox);
        this.owner = owner;
        this.tableId = tableId;
        this.button = new JButton();
        this.button.setOpaque(true);
        this.button.addActionListener(new StopEditingListener(this));
    }

    @Override
    public final Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row,
            final int column) {
        this.label = (value == null) ? "" : value.toString();
        this.button.setText(this.label);
        this.row = row;
        // Every edit that starts here arms the reset, so fireEditingStopped resets a row only
        // after this cell was pressed.
        this.pushed = true;
        return this.button;
    }

    @Override
    public final Object getCellEditorValue() {
        return this.label;
    }

    /**
     * Ends editing; if the button was pressed, the row is reset.
     */
    @Override
    public final void fireEditingStopped() {
        if (this.pushed) {
            // The flag is cleared before the reset, so a second stop of the same edit does not
            // reset the row again.
            this.pushed = false;
            switch (this.tableId) {
                case 0:
                    this.owner.resetTimesRow(this.row);
                    break;
                case 1:
                    this.owner.resetNumbersRow(this.row);
                    break;
                case 2:
                    this.owner.resetHelisRow(this.row);
                    break;
                // Any table id other than 0, 1 or 2 resets a news row.
                default:
                    this.owner.resetNewsRow(this.row);
                    break;
            }
        }
        super.fireEditingStopped();
    }

    @Override
    public final boolean stopCellEditing() {
        // The flag is cleared before the stop is fired, so a stop that comes through this method
        // never resets a row.
        this.pushed = false;
        return super.stopCellEditing();
    }
}
