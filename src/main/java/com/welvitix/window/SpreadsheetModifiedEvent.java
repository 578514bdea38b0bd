package com.welvitix.window;

import java.io.File;
import java.util.EventObject;

/**
 * Event telling that the spreadsheet stored in a file became modified or saved.
 */
public class SpreadsheetModifiedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final boolean m_modified;

	/**
	 * @param file the spreadsheet file, also the event source
	 * @param modified true when the spreadsheet now has unsaved changes
	 */
	public SpreadsheetModifiedEvent(File file, boolean modified) {
		super(file);
		m_modified = modified;
	}

	/**
	 * @return the spreadsheet file
	 */
	public File getFile() {
		return (File) getSource();
	}

	/**
	 * @return true when the spreadsheet has unsaved changes
	 */
	public boolean isModified() {
		return m_modified;
	}
}
