package com.commonplatform.dataio;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and HTML files.
 */
public class HTMLFilter extends FileFilter {

	/** Accepts folders and files ending in .html or .htm. */
	@Override
	public boolean accept(File f) {
		String name = f.getName().toLowerCase();
		return f.isDirectory() || name.endsWith(".html") || name.endsWith(".htm");
	}

	/** The description shown in the chooser. */
	@Override
	public String getDescription() {
		return "HTML files (*.html, *.htm)";
	}
}
