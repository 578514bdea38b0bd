package com.welvitix.modelbuilders;

import java.util.EventListener;

/**
 * Listens to model builders: told when a builder has made a new item (a sample, a cell, a
 * spreadsheet) so that the item can be shown in the project and opened.
 */
public interface ModelBuilderListener extends EventListener {

	/**
	 * Called when a builder has written a new item.
	 *
	 * @param event names the new item and the project location it went into
	 */
	void modelBuilt(ModelBuilderEvent event);
}
