package app.heli.control;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows the folders and the parameter files (XML) the importer reads.
 */
public final class ParameterFileFilter extends FileFilter
{
	private ConfigImporter importer;

	public ParameterFileFilter(ConfigImporter importer)
	{
		this.importer = importer;
	}

	public final boolean accept(File file)
	{
		// Folders are accepted so the chooser can move through them. The extension test ignores
		// case.
		return file.isDirectory() || file.getName().toLowerCase().endsWith(".xml");
	}

	public final String getDescription()
	{
		return "Parameter files (*.xml)";
	}
}
