/*
 * Extends the selection to atoms near the current selection, using the parameters chosen in a
 * SelectNeighbors dialog. The atoms can be chosen by distance, atom count or bond count, and the
 * result can be widened to whole residues or molecules. setSelection first copies the USELECT
 * flags of atoms and bonds into TSELECT2 as a marker of the original selection. selectAtoms then
 * runs the chosen search, and the optional residue or molecule extension follows. includeSelected
 * then uses the marker to drop the original selection unless the dialog asks to keep it. The undo
 * edit, built from the selection saved at the start, is posted whether the dialog was confirmed or
 * cancelled.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SavedSelection;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceSelectionUndoableEdit;
import com.welvitix.workspace.dialog.SelectNeighbors;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class W3DEditSelectNeighborsAction.
 */
public class W3DEditSelectNeighborsAction extends WorkspaceUndoableAction {

	private SelectNeighbors dialog;
	
	
	/** Logger object for this class. */
	private static Logger m_log = LogManager.getLogger(W3DEditSelectNeighborsAction.class);
	
	/**
	 * Instantiates a new select neighbors action.
	 *
	 * @param parentWindow the parent window
	 * @param labelKey the label key
	 * @param tooltipKey the tooltip key
	 */
	public W3DEditSelectNeighborsAction(WorkspaceMainFrame parentWindow, String labelKey,
			String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	/* (non-Javadoc)
	 * @see com.welvitix.workspace.actions.WorkspaceUndoableAction#performAction(java.awt.event.ActionEvent, com.welvitix.chemicalsample.ChemicalSample, com.welvitix.workspace.CACheUndoManager)
	 */
	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um)
			throws Exception {
		// A local variable despite its field-style name, taken before the dialog so undo restores
		// the selection as it was.
		SavedSelection m_savedSelection = chemicalSample.saveSelection();
		
		dialog = new SelectNeighbors(m_chemicalSampleWindow);
		dialog.setLocationRelativeTo(m_parentWindow);
		dialog.setVisible(true);
		if (!dialog.isCancelled()) {
			String radioChoice = dialog.getSelectedParameter();
			String paramValue = dialog.getSelectedParameterValue();
			m_log.debug("the selected parameter was " + radioChoice + " and the value is " + paramValue);
			// Type 0 keeps atoms only, 1 widens to residues and 2 widens to molecules. For any
			// other value every step is skipped, but tables are still notified.
			switch (dialog.getNeighborType() ) {
			case 0:
				// Must run before selectAtoms, because the search rewrites USELECT while TSELECT2
				// still has to hold the original selection for includeSelected.
				this.setSelection(chemicalSample);
				this.selectAtoms(radioChoice, paramValue);
				this.includeSelected(chemicalSample);
				break;
			case 1:
				this.setSelection(chemicalSample);
				this.selectAtoms(radioChoice, paramValue);
				// Widening happens before includeSelected. When the originals are excluded, a
				// residue that holds original atoms keeps its other atoms, but the original ones
				// are still deselected.
				chemicalSample.extendSelectionToResidues(SelFlag.USELECT, SelFlag.USELECT);
				this.includeSelected(chemicalSample);
				break;
			case 2:
				this.setSelection(chemicalSample);
				this.selectAtoms(radioChoice, paramValue);
				chemicalSample.extendSelectionToMolecules(SelFlag.USELECT);
				this.includeSelected(chemicalSample);
				break;
			}
			chemicalSample.fireAllTablesDataChanged();
		} else {
			m_log.debug("the dialog was cancelled - doing nothing...");
		}

		um.undoableEditHappened(new UndoableEditEvent(e.getSource(), 
				new WorkspaceSelectionUndoableEdit(m_savedSelection, super.getLabel(), 
						m_chemicalSampleWindow))); 
	}
	/**
	 * Select atoms.
	 *
	 * @param radioChoice the radio choice
	 * @param paramValue the param value
	 */
	private void selectAtoms(String radioChoice, String paramValue) {
		// The dialog's choice is compared with the literal strings "radius", "atoms" and "bonds".
		if (radioChoice.equals("radius")) {
			// A value that does not parse throws NumberFormatException, which leaves performAction
			// before the undo edit is posted.
			m_chemicalSampleWindow.getChemicalSample().selectClosestAtomsByDistance(Double.parseDouble(paramValue));
			m_chemicalSampleWindow.getChemicalSample().fireAllTablesDataChanged();
		} 
		else if (radioChoice.equals("atoms")) {
			m_chemicalSampleWindow.getChemicalSample().selectClosestAtomsByAtomCount(Integer.parseInt(paramValue));
			m_chemicalSampleWindow.getChemicalSample().fireAllTablesDataChanged();
		} 
		else if (radioChoice.equals("bonds")) {
			m_chemicalSampleWindow.getChemicalSample().selectClosestAtomsByBondCount(Integer.parseInt(paramValue));
			m_chemicalSampleWindow.getChemicalSample().fireAllTablesDataChanged();
		} 
		else {
			// An unknown choice is only logged, and the selection is left as the search found it.
			m_log.error("Invalid radio choice: " + radioChoice);
		}
	}
	/**
	 * Deselects the previously selected atoms and bonds unless the dialog asks to include them.
	 *
	 * @param chemicalSample the chemical sample
	 */
	private void includeSelected (ChemicalSample chemicalSample) {

		if (!dialog.isIncludeSelectedMolecule()) {
			// Clears USELECT on atoms and bonds that still carry the TSELECT2 marker, removing the
			// original selection and keeping only the new neighbours.
			chemicalSample.getAtomsTable().getDFlagProperty().clearAllSelectionFlagIfSelected(SelFlag.USELECT.getSelFlag(), SelFlag.TSELECT2.getSelFlag());
			chemicalSample.getBondsTable().getDFlagProperty().clearAllSelectionFlagIfSelected(SelFlag.USELECT.getSelFlag(), SelFlag.TSELECT2.getSelFlag());
			// The marker is reset only on this path, so when the originals are kept, TSELECT2
			// stays set until the next setSelection clears it.
			chemicalSample.clearAllSelectionFlag(SelFlag.TSELECT2);
		}
	}
	/**
	 * Sets the selection.
	 *
	 * @param chemicalSample the new selection
	 */
	private void setSelection(ChemicalSample chemicalSample) {
		// Clearing TSELECT2 first ensures the marker holds only the current selection and no
		// leftovers from an earlier run.
		chemicalSample.clearAllSelectionFlag(SelFlag.TSELECT2);
		chemicalSample.getAtomsTable().getDFlagProperty().setAllSelectionFlagIfSelected(SelFlag.TSELECT2, SelFlag.USELECT);
		chemicalSample.getBondsTable().getDFlagProperty().setAllSelectionFlagIfSelected(SelFlag.TSELECT2, SelFlag.USELECT);
	}
}
