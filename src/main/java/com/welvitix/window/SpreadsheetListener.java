package com.welvitix.window;

import java.util.EventListener;

/**
 * Listener told when a spreadsheet document changes its modified state.
 */
public interface SpreadsheetListener extends EventListener {

	/**
	 * @param e the file of the spreadsheet and its modified state
	 */
	void spreadsheetChanged(SpreadsheetModifiedEvent e);
}
