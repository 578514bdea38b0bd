package com.welvitix.workspace.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.md.dialog.LAMMPSChargesDialog;
import com.welvitix.workspace.window3d.actions.MDMEActionTool;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * <p>
 * LAMMPSChargesAction groups the atoms of the active Chemical Sample, which
 * must have an MD cell, and sets up the MD charges.
 * </p>
 * <p>
 * When the action is invoked, a dialog will appear asking for user input for
 * charge calculations.
 * </p>
 * <p>
 * When the user presses the cancel button on the dialog, the {@link ChemicalSample}
 * stored in ChemicalSampleDocument will be reset to the state it had before
 * the charges were set.
 * </p>
 * 
 * @see com.commonplatform.framework.mdi.ActiveDocumentType 
 */

public class LAMMPSChargesAction extends CACheAction {

    private static final long serialVersionUID = 1L;
    
    /**
     * Action constructor that delegates construction of parent class. 
     */
    public LAMMPSChargesAction(String label, String unSelectedIconName,
            String selectedIconName, String toolTip) {
        super(label, unSelectedIconName, selectedIconName, toolTip);
        setDisableWhenLocked( true );
    }

    /**
     *{@inheritDoc}
     *
     */
	@Override
	public void actionPerformed(ActionEvent e) {
		 
		JFrame owner = Workspace.getInstance().getFrame();
		Document document = Workspace.getInstance().getActiveDocument();

		if (!(document instanceof ChemicalSampleDocument csDoc)) {
			MDMEActionTool.showErrorOfActiveDocClass(owner, document);
			return;
		}

		ChemicalSample cs = csDoc.getChemicalSample();
		
		// an MD cell is required
		MDBox currentMDBox = cs.getMDBoxPart().getBox();
		if (currentMDBox == null) {
			    MDMEActionTool.showErrorOfMDCellPresence(owner, ResourceManager.getString( "PROCEDURE_LAMMPS_CHRG" ));
			return;
		}

		Groupper groupper = new Groupper(cs);
		boolean success = groupper.groupAtoms();
		// Grouping can change the sample even when it fails, so the modified flag is set before
		// success is checked.
		if ( groupper.isCSModified()) {
			cs.setIsModified( true );
		}
		
		if ( success ) {
			MDMEActionTool.showInfoOfGroupingResults(owner, groupper);
			
			// now, the core of charges calculation
			ChemicalSample copyForUndo = CACheUndoManager.copyAll(cs);
			
			// The undo copy was taken after grouping. Cancel or undo therefore restores the
			// grouped sample without the new charges, not the sample from before grouping.
			boolean sampleModified = cs.getAtomsTable().setMDCharge();
			if ( sampleModified ) {
				cs.setIsModified( true );
			}
			
            LAMMPSChargesDialog dialog = new LAMMPSChargesDialog(owner, cs );
            dialog.setVisible(true);
            
            // Undo is registered only for a changed sample whose dialog was not cancelled. Cancel
            // restores the copy instead. An unchanged, confirmed sample records nothing.
            if (cs.isModified() && !dialog.isCancelled()) {
            	MDMEActionTool.registerUndoableEvent( this, copyForUndo, ResourceManager.getString( "PROCEDURE_LAMMPS_CHRG" ) );
            } else if (dialog.isCancelled()) {
            	csDoc.undoChemicalSample( copyForUndo );
            }
				
		} else {
			// On grouping failure no charges are set. Grouping changes already flagged above stay
			// in place.
			JOptionPane.showMessageDialog(owner, ResourceManager.getString( "PROCEDURE_LAMMPS_GROUPPING_FAILED" ),
					ResourceManager.getString( "PROCEDURE_LAMMPS_CHRG" ),
					JOptionPane.WARNING_MESSAGE);
		}
		
	}

}
