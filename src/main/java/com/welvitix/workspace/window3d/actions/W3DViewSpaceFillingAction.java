package com.welvitix.workspace.window3d.actions;

import com.commonplatform.visualization.ChemicalSampleDisplayTypeSetter;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/******************************************************************************
 * An action for changing a chemical sample to space filling.
 ******************************************************************************
 */
public class W3DViewSpaceFillingAction extends WorkspaceUndoableAction {

	/** log4j logger.*/
	private static Logger m_log = LogManager.getLogger(W3DViewSpaceFillingAction.class);
		
	/****************************************************************
	 * Creates a space filling action.
	 * @param parentWindow parent Welvitix main window
	 * @param labelKey name of action
	 * @param iconName name of icon to use when unpressed
	 * @param iconPressedName name of icon to use when pressed
	 * @param tooltipKey tooltip for action
	 ****************************************************************
	 */
	public W3DViewSpaceFillingAction(WorkspaceMainFrame parentWindow, String labelKey, String iconName, String iconPressedName, String tooltipKey) {
		super(parentWindow, labelKey, iconName, iconPressedName, tooltipKey);
	}
		
	/********************************************************************
	 * Perform a space filling action.
	 * @param e action that fired the event
	 * @param chemicalSample chemical sample being operated on
	 * @param um undo manager used
	 * @throws Exception on any general error condition
	 ********************************************************************
	 */
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {
		
		Util.setWaitCursor(m_parentWindow, true);		
		// The full copy must be taken before the display type changes, so that the undo edit holds
		// the earlier state.
		m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);				
		// Only this window's part reference is switched to space filling.
		ChemicalSampleDisplayTypeSetter.displayAsSpaceFilling(chemicalSample, m_chemicalSampleWindow.getWindowPartRef());				
		chemicalSample.setIsModified(true);
		m_chemicalSampleWindow.repaint();
		m_chemicalSampleWindow.updateStatusLine();

		//Construct an undoable edit and let it know about the edit.
		um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));			
		// Skipped on an exception, but the base class resets the cursor in that case.
		Util.setWaitCursor(m_parentWindow, false);						
	}
	
}/* End W3DViewSpaceFillingAction */
