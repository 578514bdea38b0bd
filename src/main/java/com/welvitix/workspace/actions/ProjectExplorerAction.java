/*
 * Builds its label and tooltip from resource keys. Each activation flips whether the
 * ProjectExplorer singleton's frame is shown.
 */
package com.welvitix.workspace.actions;

import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ProjectExplorerAction extends AbstractAction{

	private static final long serialVersionUID = 1L;

	public ProjectExplorerAction() {
		super(ResourceManager.getResource( "PROJECT_EXPLORER_ITEM" ));
		putValue(SHORT_DESCRIPTION, ResourceManager.getResource( "PROJECT_EXPLORER_ITEM_TT" ));
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		// As with the procedure explorer, showFrame receives the inverse of the current shown
		// state.
		boolean visible = !ProjectExplorer.getInstance().isHidden();
		ProjectExplorer.getInstance().showFrame(!visible);
	}



}
