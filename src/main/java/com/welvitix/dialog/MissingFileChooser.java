package com.welvitix.dialog;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * A file chooser that asks the user to locate a file that is not where it was expected. It starts
 * in the expected folder (or the nearest existing parent), shows files of the expected name, and
 * keeps a selected file only when the user approved it.
 */
public class MissingFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;

	/**
	 * @param basePath the folder where the file was looked for
	 * @param missingPath the path of the missing file
	 */
	public MissingFileChooser(String basePath, String missingPath) {
		super(existingFolder(basePath, missingPath));
		final String name = missingPath == null ? "" : new File(missingPath).getName();
		setDialogTitle("Locate " + name);
		setApproveButtonText("Select");
		setFileSelectionMode(FILES_ONLY);
		if (!name.isEmpty()) {
			FileFilter filter = new FileFilter() {
				@Override
				public boolean accept(File f) {
					return f.isDirectory() || f.getName().equalsIgnoreCase(name);
				}

				@Override
				public String getDescription() {
					return name;
				}
			};
			addChoosableFileFilter(filter);
			setFileFilter(filter);
		}
	}

	private static File existingFolder(String basePath, String missingPath) {
		File folder = missingPath == null ? null : new File(missingPath).getParentFile();
		while (folder != null && !folder.isDirectory()) {
			folder = folder.getParentFile();
		}
		if (folder == null && basePath != null && new File(basePath).isDirectory()) {
			folder = new File(basePath);
		}
		return folder;
	}

	/**
	 * Shows the chooser; when it is not approved, no file stays selected.
	 */
	@Override
	public int showDialog(Component parent, String approveButtonText) throws HeadlessException {
		int result = super.showDialog(parent, approveButtonText);
		if (result != APPROVE_OPTION) {
			setSelectedFile(null);
		}
		return result;
	}
}
