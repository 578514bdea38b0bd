/*
 * Builds its menu label and tooltip from resource keys. Each activation flips whether the
 * ProcedureExplorer singleton's frame is shown.
 */
package com.welvitix.workspace.actions;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.Explorers.ui.ProcedureExplorer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action for opening or closing Procedure explorer
 *
 */
public class ProcedureExplorerAction extends AbstractAction{

	private static final long serialVersionUID = 1L;

	public ProcedureExplorerAction() {
		super(ResourceManager.getResource( "PROCEDURE_EXPLORER_ITEM" ));
		putValue(SHORT_DESCRIPTION, ResourceManager.getResource( "SHOW_PROCEDURE_EXPLORER_TOOLTIP" ));
	}

	/**
	 * Toggles the visibility of the Procedure explorer
	 *
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// visible is derived from isHidden(), so showFrame(!visible) shows a hidden frame and
		// hides a shown one.
		boolean visible = !ProcedureExplorer.getInstance().isHidden();
		ProcedureExplorer.getInstance().showFrame(!visible);
	}



}
