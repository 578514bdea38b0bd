/*
 * Extends the selection of a workbook's chemical sample to atoms near the current selection, as
 * chosen in a SelectNeighbors dialog, and registers the change for undo. actionPerformed saves the
 * current selection, shows the dialog, and on confirmation passes the chosen criterion and value
 * to selectAtoms, then for the residue or molecule modes widens that selection further. The saved
 * selection goes to the undo manager inside a WorkspaceSelectionUndoableEdit.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SavedSelection;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceSelectionUndoableEdit;
import com.welvitix.workspace.dialog.SelectNeighbors;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEditSelectNeighborsAction extends UndoableCACheAction {
	private static Logger m_log = LogManager.getLogger( WBEditSelectNeighborsAction.class );
	
	private WorkbookWindow m_parentWindow;
	/* used to undo select neighbors */
	private SavedSelection m_savedSelection;
	
	/**
	 * Set at the start of each run; selectAtoms reads it, so it must be called only after
	 * actionPerformed has set it.
	 */
	private ChemicalSample m_cs;
	
	public WBEditSelectNeighborsAction(WorkbookWindow parentWindow, String labelKey, String tooltipKey){
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}
	
	/* (non-Javadoc)
	 * @see com.welvitix.actions.UndoableCACheAction#destroy()
	 */
	@Override
	public void destroy() {
		m_parentWindow = null;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace(  "actionPerformed() --> Start"  );
		CACheUndoManager um = Workspace.getInstance().getUndoManager();
		
		try {
			m_cs = m_parentWindow.getChemicalSample();
			/* first get the current selection so we can undo the select neighbors */
			m_savedSelection = m_parentWindow.getChemicalSample().saveSelection();
			// After setVisible returns, the dialog's cancel flag, parameter name and parameter
			// value drive the selection.
			SelectNeighbors dialog = new SelectNeighbors(m_parentWindow);
			dialog.setVisible(true);

			
			if (!dialog.isCancelled()){
				String radioChoice = dialog.getSelectedParameter();
				String paramValue = dialog.getSelectedParameterValue();
				m_log.debug("the selected parameter was " + radioChoice + " and the value is " + paramValue);
				
				// Each mode first selects atoms through selectAtoms; RESIDUES_WATERS_HETS then
				// extends to residues and MOLECULES to molecules, both with SelFlag.USELECT. Any
				// other neighbor type changes nothing.
				switch(dialog.getNeighborType()){
				    case SelectNeighbors.ATOMS_ONLY:
					selectAtoms(radioChoice, paramValue);
					break;
				    case SelectNeighbors.RESIDUES_WATERS_HETS:
					m_log.debug("Waters, Residues, and HET's are to be selected");
					selectAtoms(radioChoice, paramValue); 
					m_cs.extendSelectionToResidues(SelFlag.USELECT, SelFlag.USELECT);
					m_cs.fireAllTablesDataChanged();
					break;
				    case SelectNeighbors.MOLECULES:
					selectAtoms(radioChoice, paramValue); 
					m_cs.extendSelectionToMolecules(SelFlag.USELECT);
					m_cs.fireAllTablesDataChanged();
					break;
				}
			}else{
				m_log.debug("the dialog was cancelled - doing nothing...");
			}		
			
			um.undoableEditHappened(
				new UndoableEditEvent(
					e.getSource(),
					new WorkspaceSelectionUndoableEdit(m_savedSelection, super.getLabel(),m_parentWindow )
				)
			);
		}
		catch( CACheException cre ) {
			m_log.error( "actionPerformed() --> Caught an exception: ", cre );
			cre.showErrorModal( Workspace.getInstance().getMainFrame() );
		}
		catch (Exception cee) {
			m_log.error( "actionPerformed() --> Caught an exception: ", cee );
			JOptionPane.showMessageDialog( Workspace.getInstance().getMainFrame(),
				cee.getMessage(),
				ResourceManager.getResource( "ERROR_TITLE_KEY" ),
				JOptionPane.ERROR_MESSAGE );
		}
		
		m_log.trace(  "actionPerformed() --> End"  );
	}
	
	/**
	 * Maps the dialog's choice to a selection call: "radius" parses the value as a double
	 * distance, "atoms" and "bonds" parse it as an integer count. A value that fails to parse
	 * throws NumberFormatException up to actionPerformed; an unknown choice is only logged and
	 * changes nothing.
	 */
	private void selectAtoms(String radioChoice, String paramValue){
		if(radioChoice.equals("radius")){
			m_cs.selectClosestAtomsByDistance(Double.parseDouble(paramValue));
			m_cs.fireAllTablesDataChanged();
		}else if (radioChoice.equals("atoms")){
			m_cs.selectClosestAtomsByAtomCount(Integer.parseInt(paramValue));
			m_cs.fireAllTablesDataChanged();
		}else if (radioChoice.equals("bonds")){
			m_cs.selectClosestAtomsByBondCount(Integer.parseInt(paramValue));
			m_cs.fireAllTablesDataChanged();
		}else{
			m_log.error("Invalid radio choice: " + radioChoice);
		}
	}
}
