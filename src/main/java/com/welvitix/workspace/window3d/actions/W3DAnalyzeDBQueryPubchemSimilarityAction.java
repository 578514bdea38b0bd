/*
 * Submits the chemical sample in the active 3D window to a PubChem similarity search. The atoms
 * are regrouped first, and only a sample forming exactly one MOLECULE group is sent; otherwise an
 * error dialog explains the refusal. A cancellable warning, suppressible through a stored
 * preference, comes before the request. Any error message returned by the query manager is
 * displayed. canUndo and canRedo return false, so undo and redo leave the sample unchanged.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.dialog.MessageDialog;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicaldatabase.PubchemQueryManager;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The action to perform the PubChem database query to find compounds similar to the
 * currently edited Chemical Sample.
 */
public class W3DAnalyzeDBQueryPubchemSimilarityAction extends WorkspaceUndoableAction {

	private static final long serialVersionUID = 1L;
	
	private static Logger m_log=        LogManager.getLogger(
			W3DViewShowDipoleAction.class);

	
	public W3DAnalyzeDBQueryPubchemSimilarityAction(WorkspaceMainFrame parentWindow,
			String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	
	@Override
	protected void performAction(ActionEvent e,
			ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {
		
		JFrame owner = Workspace.getInstance().getFrame();

		// The sample is regrouped before counting so the count reflects its current atoms.
		Groupper groupper = new Groupper(chemicalSample);
		groupper.groupAtoms();
		Groups groups = chemicalSample.getGroups();
		int numberOfGroups = groups.getAllGroupsOfType(GroupType.MOLECULE).length;
		// Zero molecules (an empty sample) or more than one both go to the error dialog.
		if (numberOfGroups == 1) {
			MessageDialog dialog = MessageDialog.showCancellableMessage(owner,
					ResourceManager.getResource("ANALYZE_DB_PUBCHEM_SIMILAR"), //title
					ResourceManager.getResource("ANALYZE_DB_PUBCHEM_WARNING_MSG"), //Message
					"DontShowWarnSubmitPubchem", //dialog preference identifier
					2 //Dialog preference parameter
					);
						
			// Only an explicit cancel stops the query. A null dialog lets it proceed.
			if (dialog != null && dialog.isCancelled()) {
				return;
			}
			
			// "similarity" selects the search mode. The rest of the flow matches the identity and
			// substructure actions.
			PubchemQueryManager pubchem = 
					new PubchemQueryManager(chemicalSample,"similarity");
			// execute reports failure through its return value. null means nothing more is shown.
			String errorMessage = pubchem.execute();
			if (errorMessage!=null) {
				JOptionPane.showMessageDialog(owner, errorMessage, 
						ResourceManager.getResource("ANALYZE_DB_PUBCHEM_SIMILAR"), JOptionPane.ERROR_MESSAGE);
				
			}
			
		} else {
			JOptionPane.showMessageDialog(
					owner,
					ResourceManager.getResource("ANALYZE_DB_PUBCHEM_ERROR_MSG"),
							ResourceManager.getResource("ANALYZE_DB_PUBCHEM_SIMILAR"),
					JOptionPane.ERROR_MESSAGE
				);
			
		}
	}
	

	/**
	 * The method called to toggle the show bond dipole.
	 **/
	private void toggle(ChemicalSample chemicalSample) {
		chemicalSample.toggleShowDipole(
				m_chemicalSampleWindow.getWindowPartRef()
				);
		chemicalSample.fireAllTablesDataChanged();
	}
	

	/**
	 * With false here, undo and redo both skip toggle, so the query leaves no undoable change.
	 */
	public boolean canUndo() {
		return false;
	}

	public void undo() {
		m_log.trace("undo() --> Start");

		try {
			if (canUndo()) {
				toggle(m_chemicalSampleWindow.getChemicalSample());
			}
			System.out.println("w3dviewshowdipoleaction_check03");

		} catch (CACheException cre) {
			// A CACheException during undo is reported modally over the main frame rather than
			// rethrown.
			cre.showErrorModal(
					Workspace.getInstance().getMainFrame()
					);
		}
		m_log.trace("undo() --> End");
	}

	public boolean canRedo() {
		return false;
	}

	public void redo() {
		m_log.trace("redo() --> Start");
		try {
			if (canRedo()) {
				toggle(m_chemicalSampleWindow.getChemicalSample());
			}
		} catch (CACheException cre) {
			cre.showErrorModal(
					Workspace.getInstance().getMainFrame()
					);
		}
		m_log.trace("redo() --> End");

	}

}
