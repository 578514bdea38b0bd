package com.welvitix.workspace.window3d.actions;

import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/********************************************************************************
 * An action for toggling showing selected atom(s) only.
 ********************************************************************************
 */
public class W3DViewShowSelectionOnlyAction extends WorkspaceUndoableAction {
	
	/** log4j logger.*/
	private static Logger m_log = LogManager.getLogger(W3DViewShowSelectionOnlyAction.class);
	
	/********************************************************************
	 * Creates a show selection only action.
	 * @param parentWindow parent CACheChem main window
	 * @param labelKey name of action
	 * @param tooltipKey tooltip for action
	 ********************************************************************
	 */
	public W3DViewShowSelectionOnlyAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}
		
	/********************************************************************
	 * Perform the action of toggling whether or not to show selected
	 *  atom(s) only for the active chemical sample view
	 * @param e action determining what is performed
	 * @param chemicalSample chemical sample being operated on
	 * @param um the undo manager used
	 * @throws Exception on any general error condition
	 ********************************************************************
	 */
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {
		
		// If the toggle throws, the base class's finally block still clears the wait cursor.
		Util.setWaitCursor(m_parentWindow, true);		
		// The toggle is made on the main frame's active view, which is looked up again here rather
		// than taken from the chemicalSample argument.
		m_parentWindow.getActiveChemicalSampleView().toggleShowSelectionOnly();
		// Table listeners are told so other views of the sample refresh. No undoable edit is
		// recorded.
		chemicalSample.fireAllTablesDataChanged();		
		Util.setWaitCursor(m_parentWindow, false);
	}
	
}/* End W3DViewShowSelectionOnlyAction */
