/*
 * Toggles the axes of the 3D map view in the active conformation window. The superclass supplies
 * the view. performAction reads isAxesVisible and sets the opposite value, so shown axes become
 * hidden and hidden axes become shown. Errors are logged and reported in a dialog instead of being
 * thrown.
 */
package com.welvitix.workspace.map3d.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.map3d.Map3DView;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class M3DViewShowAxesAction extends M3DUndoableAction {

	private static Logger m_log = LogManager.getLogger(M3DViewShowAxesAction.class);

	/**
	 * The constructor puts in text values (given property keys)
	 */
	public M3DViewShowAxesAction(WorkspaceMainFrame parentWindow, 
			String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}
	
	@Override
	protected void performAction(ActionEvent e, Map3DView map3dView, ChemicalSample cs, CACheUndoManager um) throws Exception {
		m_log.trace("actionPerformed() --> Start");
		// A CACheException reports itself through showErrorModal. Any other exception shows its
		// message in a message box on the main frame.
		try {
			try {
				// The new value comes from the current one, so two calls in a row return the view
				// to its starting state.
				map3dView.setAxesVisible(!map3dView.isAxesVisible());
			} catch (CACheException cre) {
				m_log.error("actionPerformed() --> Caught an exception: ", cre);
				cre.showErrorModal(Workspace.getInstance().getMainFrame());
			} catch (Exception cee) {
				m_log.error("actionPerformed() --> Caught an exception: ", cee);
				JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
						ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			}

		} finally {

		}

		m_log.trace("actionPerformed() --> End");
	}

}
