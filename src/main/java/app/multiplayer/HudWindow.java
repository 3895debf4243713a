package app.multiplayer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import app.core.AppContext;
import app.plasma.world.HeliRenderLoop;

/**
 * The pilots of the session with their helicopters; the pilot who hosts the session can
 * remove a pilot from it.
 */
public final class HudWindow extends SessionWindow implements ActionListener {

	private static final long serialVersionUID = 1L;

	final EditableTableModel tableModel;

	private final JTable table;

	private final JCheckBox autoRaiseBox;

	/** The player id of each row. */
	private final Vector rowIds = new Vector();

	public HudWindow(final Frame owner, final boolean isServer, final int x, final int y, final int width, final int height, final HeliRenderLoop game) {
		super(owner, AppContext.getInstance().getBundle().getString("pilotsTitle"));

		final ResourceBundle bundle = AppContext.getInstance().getBundle();

		this.tableModel = new EditableTableModel(new Object[] { bundle.getString("pilotName"), bundle.getString("pilotHelicopter") }, 0);
		this.table = new JTable(this.tableModel);

		this.autoRaiseBox = new JCheckBox(bundle.getString("autoRaise"));

		final JPanel buttonPanel = new JPanel();
		buttonPanel.add(this.autoRaiseBox);

		// Only the hosting pilot gets the button to remove pilots.
		if (isServer) {
			final JButton removeButton = new JButton(bundle.getString("removePilot"));
			removeButton.addActionListener(this);
			buttonPanel.add(removeButton);
		}

		getContentPane().add(new JScrollPane(this.table), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		place(x, y, width, height);

		// Fills the table once at construction; later changes arrive through refresh().
		refresh();
	}

	public final boolean isAutoRaise() {
		return this.autoRaiseBox.isSelected();
	}

	/**
	 * Shows the own pilot and every other pilot of the session.
	 */
	public final void refresh() {
		final MultiplayerSession session = MultiplayerSession.getInstance();
		// Rows are collected on the calling thread, and the table is changed only later on the
		// event thread.
		final Vector ids = new Vector();
		final Vector rows = new Vector();

		final PlayerInfo player = session.getPlayer();
		// The own pilot, if known, is always the first row.
		if (player != null) {
			ids.add(Short.valueOf(player.getId()));
			rows.add(new Object[] { player.getPlayerName(), player.getHelicopterName() });
		}

		final HashMap pilots = session.getPilots();
		if (pilots != null) {
			// The dispatcher adds and removes pilots under this same lock.
			synchronized (pilots) {
				final Iterator entries = pilots.values().iterator();

				while (entries.hasNext()) {
					final PlayerInfo info = ((PilotEntry) entries.next()).info;

					ids.add(Short.valueOf(info.getId()));
					rows.add(new Object[] { info.getPlayerName(), info.getHelicopterName() });
				}
			}
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Ids and rows are replaced together on the event thread, so row i of the table is
				// always rowIds[i].
				HudWindow.this.rowIds.clear();
				HudWindow.this.rowIds.addAll(ids);
				HudWindow.this.tableModel.setRowCount(0);

				for (int i = 0; i < rows.size(); i++) {
					HudWindow.this.tableModel.addRow((Object[]) rows.get(i));
				}
			}
		});
	}

	/**
	 * Removes the selected pilot from the session.
	 */
	public final void actionPerformed(final ActionEvent e) {
		final int row = this.table.getSelectedRow();

		// -1 means no row is selected.
		if (row < 0 || row >= this.rowIds.size()) {
			return;
		}

		final short id = ((Short) this.rowIds.get(row)).shortValue();

		// The own pilot is never removed.
		if (id != MultiplayerSession.getInstance().getPlayer().getId()) {
			MultiplayerSession.getInstance().disconnectPlayer(id);
		}
	}
}
