package app.dialog;

import java.io.File;
import java.util.Date;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import app.content.selection.CurveInfo;
import app.core.AppContext;
import app.plasma.world.HeliRenderLoop;
import app.ui.menu.CurveCatalog;
import app.ui.menu.MainFrame;
import app.ui.menu.NameFilterSettings;

/**
 * The news: the helicopters, airports, scenes, flights and utility objects
 * that have been added since the pilot last marked them as read. Columns:
 * date of the file, name, and the button that marks the row as read.
 */
final class NewsTableModel extends AbstractTableModel {

    private StatsDialog owner;
    private String[] columnNames;
    /**
     * rows, keys and stores are parallel: index i is one row, the key of its entry and the store
     * that marks it as read.
     */
    private Vector rows;
    private Vector keys;
    private Vector stores;

    NewsTableModel(final StatsDialog owner, final HeliRenderLoop engine) {
        this.owner = owner;
        this.columnNames = new String[]{AppContext.getInstance().getBundle().getString("statSince"),
                AppContext.getInstance().getBundle().getString("statNews"), ""};
        this.rows = new Vector();
        this.keys = new Vector();
        this.stores = new Vector();
        MainFrame frame = engine.getMainFrame();
        this.addNews(frame.getHelicopterFiles(), frame.getAirportStore());
        this.addNews(frame.getAirportFiles(), frame.getHelicopterStore());
        this.addNews(frame.getSceneFiles(), frame.getRecordStore());
        this.addNews(frame.getFlightFiles(), frame.getFlightStore());
        this.addNews(frame.getObjectFiles(), frame.getSceneStore());
    }

    private void addNews(final CurveCatalog catalog, final NameFilterSettings store) {
        // A missing catalog or store adds no rows.
        if (catalog == null || store == null) {
            return;
        }
        CurveInfo[] entries = catalog.getEntries();
        for (int i = 0; i < entries.length; i++) {
            if (store.isNew(entries[i].getKey())) {
                Object[] row = new Object[3];
                // A missing file has lastModified 0, so its date shows as the start of the epoch.
                row[0] = AppContext.getInstance().formatDate(new Date(new File(entries[i].getPath()).lastModified()));
                row[1] = entries[i].getName();
                row[2] = AppContext.getInstance().getBundle().getString("statReset");
                this.rows.add(row);
                this.keys.add(entries[i].getKey());
                this.stores.add(store);
            }
        }
    }

    /**
     * Marks the row as read.
     */
    public final void resetRow(final int row) {
        // Out-of-range rows are ignored.
        if (row < 0 || row >= this.rows.size()) {
            return;
        }
        Object[] cells = (Object[]) this.rows.get(row);
        ((NameFilterSettings) this.stores.get(row)).setSeen((String) this.keys.get(row), true);
        // Clearing the button text shows the row as read; the row stays in the table.
        cells[2] = "";
        this.fireTableRowsUpdated(row, row);
        this.owner.repaint();
    }

    public final int getColumnCount() {
        return this.columnNames.length;
    }

    public final int getRowCount() {
        return this.rows.size();
    }

    @Override
    public final String getColumnName(final int column) {
        return this.columnNames[column];
    }

    public final Object getValueAt(final int row, final int column) {
        return ((Object[]) this.rows.get(row))[column];
    }

    @Override
    public final boolean isCellEditable(final int row, final int column) {
        // Only the button column is editable, so its cell editor can receive the click.
        return column == 2;
    }
}
