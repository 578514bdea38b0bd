/*
 * Opens an animation dialog for the first conformation 3D view of the document shown in the
 * action's window. The dialog is chosen by how many independent axes the document's map processor
 * reports, and a count of zero or less opens nothing. The view lookup walks the document's views
 * in order and returns the first Conformation3DView's window, or null. Exceptions raised while
 * building the dialogs are caught inside performAction and shown to the user, so they do not
 * propagate to the undoable-action base class.
 */
package com.welvitix.workspace.conformation3d.actions;

import com.commonplatform.framework.mdi.View;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.MapProcessor;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.conformation3d.Conformation3DView;
import com.welvitix.workspace.dialog.AnimateAllConformations;
import com.welvitix.workspace.dialog.AnimateAlongAxis;
import com.welvitix.workspace.window3d.actions.WorkspaceUndoableAction;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class C3DEditAnimateAllConformationsAction  extends WorkspaceUndoableAction {

	private static Logger m_log = LogManager.getLogger(C3DEditAnimateAllConformationsAction.class);

	
	/**
	 * Default Constructor
	 * 
	 * @param parentWindow
	 */
	public C3DEditAnimateAllConformationsAction(WorkspaceMainFrame parentWindow,
			String labelKey, String tooltipKey) {

		super(parentWindow,labelKey,tooltipKey);
		
	}

	
	@Override
	public void destroy() {
		// Releases the frame reference so that the action keeps no link to the main frame after
		// teardown.
		m_parentWindow = null;
	}
	
	Conformation3DChildWindow getConformationWindow(ChemicalSampleDocument document) {
		
		// Returns the window of the first matching view, so any later conformation views in the
		// same document are never chosen. If the document has none, the result is null.
		for (View view : document.getViewIterator()) {
			if (view instanceof Conformation3DView)
				return (Conformation3DChildWindow) view.getWindow();
		}

		return null;
	}
	
	/**
	 * Opens an animation dialog for the conformation window: all conformations
	 * when the map has more than one independent axis, along the axis when it
	 * has exactly one
	 * 
	 * @param e -
	 *            An ActionEvent object
	 * @throws Exception 
	 */
	@Override
	protected void performAction(ActionEvent e,ChemicalSample chemicalSample, 
			CACheUndoManager um) throws Exception {
		try {
			try {

				MapProcessor mapProcessor = m_chemicalSampleWindow.getDocument().getMapProcessor();

				// For example, a count of 2 takes this branch and a count of 1 takes the next one.
				// A count of 0 matches neither, and the method only logs its end.
				if (mapProcessor.independentCount() > 1) {
				Conformation3DChildWindow confWindow = getConformationWindow(m_chemicalSampleWindow.getDocument());
				// When the document has no conformation view, this branch creates no dialog.
				if (confWindow != null) {
					AnimateAllConformations dialog =
							new AnimateAllConformations(confWindow);
					dialog.setLocationRelativeTo(m_parentWindow);
					dialog.setVisible(true);
					dialog.toFront();
				}
				}
				else if (mapProcessor.independentCount() == 1) {			
					Conformation3DChildWindow confWindow = getConformationWindow(m_chemicalSampleWindow.getDocument());
					AnimateAlongAxis dialog = new AnimateAlongAxis(confWindow);
					// This dialog is centred on the workspace main frame, while the
					// all-conformations dialog is centred on the action's own frame reference.
					dialog.setLocationRelativeTo(Workspace.getInstance().getMainFrame());
					dialog.setVisible(true);
					dialog.toFront();

				}
			} catch (CACheException cre) {
				m_log.error("actionPerformed() --> Caught an exception: ", cre);
				cre.showErrorModal(Workspace.getInstance().getMainFrame());
			} catch (Exception cee) {
				m_log.error("actionPerformed() --> Caught an exception: ", cee);
				// Unlike the CACheException path, this dialog has no parent component.
				JOptionPane.showMessageDialog(null, cee
						.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			}
		} finally {
			;
		}
		// Logged for every outcome, including the zero-axis case and caught exceptions.
		m_log.trace("actionPerformed() --> End");
	}
}
