package com.commonplatform.dataio;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and zip archives (fragment libraries).
 */
public class ZipFilter extends FileFilter {

	/** Accepts folders and files ending in .zip. */
	@Override
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".zip");
	}

	/** The description shown in the chooser. */
	@Override
	public String getDescription() {
		return "Zip archives (*.zip)";
	}
}
