package app.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and XML files.
 */
public final class XmlFileFilter extends FileFilter {

	@Override
	public final boolean accept(File f) {
		// Folders stay listed so the user can still navigate. The ending is compared in lower
		// case, so "A.XML" is shown too.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
	}

	@Override
	public final String getDescription() {
		return "XML (*.xml)";
	}
}
