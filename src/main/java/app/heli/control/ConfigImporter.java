/*
 * Applies settings from a user-chosen parameter file to the helicopter currently selected in the
 * main frame. One shared instance builds the file chooser and the options dialog on first use and
 * reuses them afterwards. importFile reads five integer registers from the file and shows the
 * dialog. For each option the user enabled, it converts one register into a helicopter setting,
 * and it can save the helicopter at the end.
 */
package app.heli.control;

import app.dialog.ImportSettingsDialog;
import app.settings.XmlConfig;
import app.ui.menu.MainFrame;
import app.heli.control.model.Helicopter;

import java.io.File;

import javax.swing.JFileChooser;

public final class ConfigImporter
{
	private JFileChooser fileChooser = null;
	private ImportSettingsDialog optionsDialog = null;

	private static ConfigImporter instance = null;

	private ConfigImporter()
	{
	}

	public static ConfigImporter getInstance()
	{
		if (instance == null)
		{
			instance = new ConfigImporter();
		}
		return instance;
	}

	public final void importFile(MainFrame frame)
	{
		XmlConfig xmlConfig;
		File file;
		int choice;
		String themePath;
		int[] data;

		int pitch, tsPrimary, tsPosExpo, tsNegExpo, tailGyro;

		// The frame's stored path sets the starting directory only when the chooser is first
		// built. Later imports open wherever the chooser was last left.
		if (fileChooser == null)
		{
			this.fileChooser = new JFileChooser(frame.getVBarPath());
			this.fileChooser.setFileFilter(new ParameterFileFilter(this));
			this.fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		}
		choice = this.fileChooser.showOpenDialog(frame);

		if (choice != JFileChooser.APPROVE_OPTION)
		{
			return; // Cancel was pressed or an error occurred.
		}

		file = this.fileChooser.getSelectedFile();

		// The directory in use is written back to the frame so that the frame keeps the last
		// location used.
		themePath = this.fileChooser.getCurrentDirectory().getAbsolutePath();
		frame.setVBarPath(themePath);

		xmlConfig = new XmlConfig(file.getAbsolutePath());

		// readRegisters fills the five slots in place, and the locals below take them in order
		// from index 0 to 4.
		data = new int[5];
		xmlConfig.readRegisters(data);
		pitch = data[0];
		tsPrimary = data[1];
		tsPosExpo = data[2];
		tsNegExpo = data[3];
		tailGyro = data[4];

		if (this.optionsDialog == null)
		{
			this.optionsDialog = new ImportSettingsDialog(frame);
		}
		this.optionsDialog.setVisible(true);

		if (this.optionsDialog.getAccepted())
		{
			Helicopter heli;

			heli = (Helicopter) frame.getEngine().getSelectedHelicopter().getCollider();

			if (heli == null)
			{
				System.out.println("Heli ist null");
				return;
			}

			if (this.optionsDialog.getTailExpo())
			{
				heli.setTailExpo(tsNegExpo);
			}

			if (this.optionsDialog.getTsExpo())
			{
				heli.setTsExpo(tsPosExpo);
			}

			if (this.optionsDialog.getTsSettings())
			{
				// For example, a primary value of 35 gives 6.2831855 * 0.5 ≈ 3.1416 and a value of
				// 55 gives 6.2831855. Nick and roll always get the same rate.
				heli.setNickRateMax(6.2831855f * (0.5f + 0.5f * (tsPrimary - 35) / 20.0f));
				heli.setRollRateMax(6.2831855f * (0.5f + 0.5f * (tsPrimary - 35) / 20.0f));
			}

			if (this.optionsDialog.getTailSettings())
			{
				// For example, a gyro value of 48 gives a tail gain of 11.0.
				heli.setTailGain(tailGyro * 11.0f / 48.0f);
			}

			if (this.optionsDialog.getPitchSettings())
			{
				// For example, a pitch value of 100 becomes a factor of 1.0.
				heli.setPitchFactor(0.01f * pitch);
			}

			if (this.optionsDialog.getSaveSettings())
			{
				heli.save();
			}
		}
	}
}
