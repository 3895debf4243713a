package app.dialog;

import java.util.Calendar;

import javax.swing.table.AbstractTableModel;

import app.core.AppContext;
import app.settings.FlightStatistics;

/**
 * Permite crear las estadísticas del usuario para el tiempo transcurrido total.
 */
final class TimesTableModel extends AbstractTableModel {
    
    /**
     * There are four columns: action, time, since, and the unnamed column of reset buttons (index
     * 3).
     */
    private String[] columnNames = {AppContext.getInstance().getBundle().getString("statAction"), AppContext.getInstance().getBundle().getString("statTimes"), AppContext.getInstance().getBundle().getString("statSince"), ""};
    /**
     * The five rows keep a fixed order: total, hover, promenade, cage, online. saveChanges maps
     * rows to statistics by this index.
     */
    private Object[][] cells = new Object[5][4];
    /**
     * These flags mark the rows reset in the dialog. The statistics change only in saveChanges, so
     * leaving without saving keeps them as they were.
     */
    private boolean[] rowUpdated = new boolean[5];
    private StatsDialog owner;

    /**
     * Constructor de la tabla de estadísticas.
     */
    public TimesTableModel(StatsDialog owner) {
        super();
        this.owner = owner;
        
        cells[0][0] = AppContext.getInstance().getBundle().getString("statTotalTime");
        cells[1][0] = AppContext.getInstance().getBundle().getString("statHoverTime");
        cells[2][0] = AppContext.getInstance().getBundle().getString("statPromenadeTime");
        cells[3][0] = AppContext.getInstance().getBundle().getString("statCage");
        cells[4][0] = AppContext.getInstance().getBundle().getString("statOnline");
        
        for (int i = 0; i < 5; i++) {
            cells[i][3] = AppContext.getInstance().getBundle().getString("statReset");
        }

        // Concatenating with "" makes each time cell a String.
        cells[0][1] = "" + AppContext.formatDuration(FlightStatistics.getInstance().getTotalSeconds());
        cells[1][1] = "" + AppContext.formatDuration(FlightStatistics.getInstance().getHoverSeconds());
        cells[2][1] = "" + AppContext.formatDuration(FlightStatistics.getInstance().getPromenadeSeconds());
        cells[3][1] = "" + AppContext.formatDuration(FlightStatistics.getInstance().getCageSeconds());
        cells[4][1] = "" + AppContext.formatDuration(FlightStatistics.getInstance().getOnlineSeconds());

        cells[0][2] = AppContext.getInstance().formatDate(FlightStatistics.getInstance().getTotalSince());
        cells[1][2] = AppContext.getInstance().formatDate(FlightStatistics.getInstance().getHoverSince());
        cells[2][2] = AppContext.getInstance().formatDate(FlightStatistics.getInstance().getPromenadeSince());
        cells[3][2] = AppContext.getInstance().formatDate(FlightStatistics.getInstance().getCageSince());
        cells[4][2] = AppContext.getInstance().formatDate(FlightStatistics.getInstance().getOnlineSince());
    }

    /**
     * Refresca la fila con el índice indicado con datos limpios.
     * @param int índice de fila a refrescar.
     */
    public final void resetRow(int row) {
        // A reset changes only the table: it shows a zero time and "since now" until saveChanges
        // runs.
        cells[row][1] = AppContext.formatDuration(0L);
        cells[row][2] = AppContext.getInstance().formatDate(Calendar.getInstance().getTime());
        rowUpdated[row] = true;
        // The owner is repainted at once, so the reset row shows its new values.
        owner.update(owner.getGraphics());
    }

    /**
     * Graba los cambios de la tabla en los datos.
     */
    public final void saveChanges() {
        if (rowUpdated[0]) {
            FlightStatistics.getInstance().resetTotal();
        }
        if (rowUpdated[1]) {
            FlightStatistics.getInstance().resetHover();
        }
        if (rowUpdated[2]) {
            FlightStatistics.getInstance().resetPromenade();
        }
        if (rowUpdated[3]) {
            FlightStatistics.getInstance().resetCage();
        }
        if (rowUpdated[4]) {
            FlightStatistics.getInstance().resetOnline();
        }
    }

    /**
     * Devuelve el número de columnas de la tabla.
     * @return int número de columnas de la tabla.
     */
    public final int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Devuelve el número de filas de la tabla.
     * @return int número de filas de la tabla.
     */
    public final int getRowCount() {
        return cells.length;
    }

    /**
     * Devuelve el nombre de la columna indicada por el índice.
     * @param int índice de la columna.
     * @return nombre de la columna.
     */
    @Override
    public final String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Devuelve el valor de la celda indicada por los índices.
     * @param int fila de la celda.
     * @param int columna de la celda.
     * @return valor de la celda con los índices indicados.
     */
    public final Object getValueAt(int row, int column) {
        return cells[row][column];
    }

    /**
     * Devuelve el tipo de dato de la columna indicado por el índice.
     * @param int índice de la columna.
     * @return tipo de dato de la columna indicada.
     */
    @Override
    public final Class getColumnClass(int column) {
        // The class comes from row 0, so each column must hold values of the class found in row 0.
        // A null in row 0 throws here.
        return getValueAt(0, column).getClass();
    }

    /**
     * Comprueba si es una celda editable de la tabla o no.
     * @param int fila de la celda a evaluar.
     * @param int columna de la celda a evaluar.
     * @return TRUE si es editable, FALSE si no es editable.
     */
    @Override
    public final boolean isCellEditable(int row, int column) {
        // Only the reset column can be edited, so only the reset buttons receive edits.
        if (column == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asigna un valor a la celda indicada por la fila y columna.
     * @param Object valor a asignar.
     * @param int fila de la celda.
     * @param int columna de la celda.
     */
    @Override
    public final void setValueAt(Object value, int row, int column) {
        // The reset column stores what the editor returns, which is its label, so the button keeps
        // its text.
        cells[row][column] = value;
        fireTableCellUpdated(row, column);
    }
}
