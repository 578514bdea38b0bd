/*
 * Opens the graph attributes dialog for the 3D map view of the active conformation window. The
 * superclass finds the view and calls performAction. performAction builds a GraphAttributes dialog
 * for that view, places it relative to the main frame and makes it visible. Errors are logged and
 * shown to the user instead of being thrown.
 */
package com.welvitix.workspace.map3d.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.dialog.GraphAttributes;
import com.welvitix.workspace.map3d.Map3DView;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class M3DViewGraphAttributesAction extends M3DUndoableAction {

	private static Logger m_log = LogManager.getLogger(M3DViewGraphAttributesAction.class);

	/**
	 * The constructor puts in text values (given property keys)
	 */
	public M3DViewGraphAttributesAction(WorkspaceMainFrame parentWindow, 
			String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);		
	}
	
	@Override
	protected void performAction(ActionEvent e, Map3DView map3dView, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {
		// The trace text says actionPerformed even though the method is performAction, so search
		// the logs for that string.
		m_log.trace("actionPerformed() --> Start");

		// A CACheException shows its own error dialog. Any other Exception appears in a message
		// box titled from the ERROR_TITLE_KEY resource. Neither one reaches the caller.
		try {
			try {
				GraphAttributes dialog = new GraphAttributes(map3dView);
				// Positioning comes before setVisible, so the dialog first appears at the place
				// set relative to the main frame.
				dialog.setLocationRelativeTo(Workspace.getInstance().getMainFrame());
				dialog.setVisible(true);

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
