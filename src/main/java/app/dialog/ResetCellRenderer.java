package app.dialog;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows the "reset" cell of a statistics row as a button.
 */
final class ResetCellRenderer extends JButton implements TableCellRenderer {

    ResetCellRenderer(final StatsDialog dialog) {
        this.setOpaque(true);
    }

    /**
     * One button paints every reset cell. Its text is set on each call, and a null value shows as
     * an empty label.
     */
    public final Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        this.setText((value == null) ? "" : value.toString());
        return this;
    }
}
