package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.chemicalsample.CalculationHistory;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/********************************************************************************
 * An action for showing or hiding a dipole drawn on the first chemical sample
 *  of a 3D Structure window.
 *
 *	@todo When you convert this to an undoable action, don't create an undoable edit
 *	if the data is not available, and remember to fire an event when the
 *	undoable edit happens.  You will need to do your own welvitix undo count
 *	checking in canUndo and canRedo.
 ********************************************************************************
 */
public class W3DViewShowDipoleAction extends WorkspaceAction {

	/********************************************************************
	 * Creates a show dipole action.
	 * @param parentWindow parent Welvitix main window
	 * @param labelKey name of action
	 * @param tooltipKey tooltip for action
	 ********************************************************************
	 */
	public W3DViewShowDipoleAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}
	
	/********************************************************************
	 * Perform the action of showing or hiding the dipole.
	 * @param e action that fired the event
	 * @throws Exception on any generic error
	 ********************************************************************
	 */
	protected void performAction(ActionEvent e) throws Exception {
		
		//Get active internal frame--if it's not of the correct type,
		//this action won't do anything
		MDIChildWindow childWindow = m_parentWindow.getActiveChildWindow();
		// Any other kind of active window, or no active window, makes this a no-op with no
		// message.
		if (childWindow != null && childWindow instanceof ChemicalSampleChildWindow) {
			ChemicalSampleChildWindow chemicalSampleWindow = (ChemicalSampleChildWindow)childWindow;				
			ChemicalSample chemicalSample = chemicalSampleWindow.getChemicalSample();				
			// The settings are per window part, so the dipole flag belongs to this window's view
			// of the sample, not to the sample as a whole.
			ViewSettings viewSettings = chemicalSample.getViewSettings(chemicalSampleWindow.getWindowPartRef());
			
			//If the show dipole is already on and we want to turn it off,
			//don't worry about the data because we can show that.
			if (viewSettings.getShowDipole()) {			
				// Turning the dipole off needs no data check, so it can always be hidden even when
				// its data is gone.
				toggle(chemicalSampleWindow, chemicalSample, viewSettings);						
			} else {
				
				//The show dipole is off and we're being requested to turn it on,
				//so make sure data is present before doing this.
				if (isDataAvailable(chemicalSample)) {					
					toggle(chemicalSampleWindow, chemicalSample, viewSettings);															
				} else {
					// A null parent centres the dialog on the screen rather than over the main
					// frame. The dipole flag is left unchanged.
					JOptionPane.showMessageDialog(null, "Calculated dipole is not present.  Execute a procedure that calculates dipole before attempting to view it.", "Warning", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}
	
	/********************************************************************
	 * Toggle whether or not the dipole is shown.
	 * @param chemicalSampleWindow chemical sample window that's being changed
	 * @param chemicalSample chemical sample to toggle
	 * @param viewSettings affected view settings
	 ********************************************************************
	 */
	private void toggle(ChemicalSampleChildWindow chemicalSampleWindow, ChemicalSample chemicalSample, ViewSettings viewSettings) {

		//Change the setting to show or hide, let the adjusters know
		//that regeneration of the view is required, and repaint the view
		chemicalSample.toggleShowDipole(chemicalSampleWindow.getWindowPartRef());									
		chemicalSample.setIsModified(true);
		// Without this flag the repaint would reuse the vertices built before the toggle, so the
		// dipole would not appear or vanish.
		viewSettings.setVertexRegenerationNeeded(true);
		chemicalSampleWindow.getView().repaint();
	}
	
	/********************************************************************
	 * Determine whether or not the dipole data is available to the chemical
	 *  sample.
	 * @param cs chemical sample to check for dipole data
	 * @return true if avaiable, false otherwise
	 ********************************************************************
	 */
	private boolean isDataAvailable(ChemicalSample cs) {
		
		// Stays false when the sample has no calculation history part or the history is empty.
		boolean dataAvailable = false;				

		//Iterate through history and look for data.  If find data, indicate
		//as present.
		CalculationHistory calcHistPart = (CalculationHistory)cs.getSamplePart(DataDictionary.CALCULATIONID);
		if (calcHistPart != null) {
			// The loop does not stop at the first hit. The result is true if any one entry has
			// both a dipole vector and a moment, so entries of (vector, no moment) and (vector,
			// moment) give true.
			for (int i = 0; i < calcHistPart.size(); i++) {
				PartRef historyPartRef = calcHistPart.getPartRef(i);
				double[] dipoleVector = calcHistPart.getDipoleVector(historyPartRef);
				Double dipoleMoment = calcHistPart.getDipoleMoment(historyPartRef);
				dataAvailable |= (dipoleVector != null) && (dipoleMoment != null);
			}
		}
		return dataAvailable;		
	}
	
}/* End W3DViewShowDipoleAction */
