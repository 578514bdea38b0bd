/*
 * Callbacks for mouse clicks and file double-clicks in the model explorer, each receiving a
 * ModelExplorerEvent.
 */
package com.welvitix.workspace.Explorers.ui;

public interface ModelExplorerListener {

	void mouseClicked(ModelExplorerEvent ee);
	
	void fileDoubleClicked(ModelExplorerEvent ee);
}
