/*
 * ImportAction subclass built from a main frame, label key and icon name. Its performAction,
 * openChemicalSample and queryDialog_ImportPerformed bodies are all empty, so performAction
 * returns without doing anything.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.ImportAction;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportChemFinderDBAction extends ImportAction {
	private static Logger m_log = LogManager.getLogger(ImportChemFinderDBAction.class);
	
	public ImportChemFinderDBAction(WorkspaceMainFrame parentWindow,
			String labelKey, String iconName) {		
		super(parentWindow, labelKey, iconName);
	}
	
	@Override
	protected void performAction(ActionEvent e) throws Exception {
	}
	

	protected void openChemicalSample() throws Exception {		
	}

	private void queryDialog_ImportPerformed(ActionEvent e) {

	}
}
