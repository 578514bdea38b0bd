package com.welvitix;

/**
 * TabListCellRenderer draws the tab-separated fields of list items in columns
 * at the tab stops given with setTabs (see
 * {@link com.welvitix.ui.TabListCellRenderer}).
 */
public class TabListCellRenderer extends com.welvitix.ui.TabListCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a renderer without tab stops.
	 */
	public TabListCellRenderer() {
		super();
	}
}
