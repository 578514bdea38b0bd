package com.welvitix.workspace.window3d.actions;

import com.welvitix.CACheException;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/********************************************************************************
 * An action for toggling the display of electrons in a 3D structure window.
 *
 *	@todo What kind of corruption do you need to check for, if any-- either with
 *	the chemical sample as a whole, or with the display part you're modifying?
 *	It will be good to see if there are any conditions to check for elsewhere
 *	so far.
 ********************************************************************************
 */
public class W3DViewShowElectronsAction extends WorkspaceUndoableAction {

	/** log4j logger.*/
	private static Logger m_log = LogManager.getLogger(W3DViewShowElectronsAction.class);
	
	/********************************************************************
	 * Creates a show electrons action.
	 * @param parentWindow parent Welvitix main window
	 * @param labelKey name of action
	 * @param tooltipKey tooltip for action
	 ********************************************************************
	 */
	public W3DViewShowElectronsAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}
	
	/********************************************************************
	 * Perform the action of toggling whether or not to show electrons for
	 *  the active chemical sample view in a 3D structure window.
	 * @param e action determining what is performed
	 * @param chemicalSample chemical sample being operated on
	 * @param um the undo manager used
	 * @throws Exception on any general error condition
	 ********************************************************************
	 */
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {		

		// The sample comes from the window found in the base actionPerformed, which also stored
		// that window in m_chemicalSampleWindow for toggle to use.
		toggle(chemicalSample);
					
	}
	
	/********************************************************************
	 * Toggle showing electrons.
	 * @param chemicalSample chemical sample to affect
	 ********************************************************************
	 */
	private void toggle(ChemicalSample chemicalSample) {
		
		// The setting is per window part, so only this window's view changes. Toggling is its own
		// inverse, which is why undo and redo both call this.
		chemicalSample.toggleShowElectrons(m_chemicalSampleWindow.getWindowPartRef());				
		chemicalSample.setIsModified(true);
		// Notifies table listeners so every view of the sample picks up the change.
		chemicalSample.fireAllTablesDataChanged();	
	}
	
	/********************************************************************
	 * Determine whether or not this action can be undone.
	 * @return true if so, false otherwise
	 ********************************************************************
	 */
	public boolean canUndo() {
		return true;
	}
	
	/********************************************************************
	 * Undo this action.
	 ********************************************************************
	 */
	public void undo() {
		m_log.trace("undo() --> Start");
		try {
			// Acts on the window the action last ran in, as held in m_chemicalSampleWindow. A
			// second toggle restores the state from before the action. Errors are shown in a modal
			// dialog instead of being thrown to the caller.
			toggle(m_chemicalSampleWindow.getChemicalSample());
		} catch (CACheException cre) {
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		}
		m_log.trace("undo() --> End");
	}

		
	/********************************************************************
	 * Determine whether or not this action can be redone.
	 * @return true if so, false otherwise
	 ********************************************************************
	 */
	public boolean canRedo() {
		return true;
	}
	
	/********************************************************************
	 * Redo this action.
	 ********************************************************************
	 */
	public void redo() {
		m_log.trace("redo() --> Start");
		try {
			// Same toggle as undo, so redoing flips the setting back to its state after the
			// action.
			toggle(m_chemicalSampleWindow.getChemicalSample());
		} catch (CACheException cre) {
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		}
		m_log.trace("redo() --> End");
	}
	
}/* End W3DViewShowElectronsAction */
