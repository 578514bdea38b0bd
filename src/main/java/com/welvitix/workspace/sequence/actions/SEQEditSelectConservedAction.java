/*
 * Lets the user pick two sequences in a dialog, then, in the second sequence's sample, selects
 * each residue whose one-letter amino acid code equals the code at the same position in the first
 * sequence and unselects the others. Before matchConserved changes anything, actionPerformed
 * copies the whole second sample. After the match it registers that copy with the workspace undo
 * manager as a WorkspaceUndoableEdit tied to the sample's 3D window. Failures of the application's
 * exception type are shown through their own modal, and any other exception is shown in a plain
 * error box.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.Residue;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.SelectConserved;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SEQEditSelectConservedAction extends
		UndoableCACheAction {

	private static Logger m_log =
	           LogManager.getLogger(SEQEditSelectConservedAction.class);

	private SequenceWindow m_parentWindow;
	/**
	 * Holds the pre-change copy of the target sample during one run; it is cleared after the undo
	 * edit is registered, and also by destroy.
	 */
	private ChemicalSample m_copyForUndo;

	/**
	 * @param parentWindow
	 * @param labelKey
	 * @param tooltipKey
	 */
	public SEQEditSelectConservedAction(SequenceWindow parentWindow,
			String labelKey,
			String tooltipKey) {
		
		super(labelKey, tooltipKey);
		
		m_parentWindow = parentWindow;
		
	}

	@Override
	public void destroy() {
		
		m_parentWindow = null;
		m_copyForUndo = null;
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		m_log.trace("actionPerformed() --> Start");

		CACheUndoManager um = Workspace.getInstance().getUndoManager();
		
		try {
			SelectConserved dialog = new SelectConserved(m_parentWindow);
			dialog.setLocationRelativeTo(Workspace.getInstance().getMainFrame());
			// The dialog's choices are read right after this call returns, so they are expected to
			// be set by the time it does.
			dialog.setVisible(true);
			if (!dialog.wasCancelled()) {
		        ChemicalSample chemsamp = dialog.getSecondSequence().getChemicalSample();
		        // The copy must come before matchConserved, so that undo restores the selection as
		        // it was before this run.
		        m_copyForUndo = CACheUndoManager.copyAll(chemsamp);
				SequenceInterface ppSeq =
						dialog.getFirstSequence().getChemicalSample().fetchSequence();
				SequenceInterface ptSeq =
						dialog.getSecondSequence().getChemicalSample().fetchSequence();
				matchConserved(ppSeq, ptSeq);
				// The 3D window is looked up by the path of the second sample, the same sample
				// that was copied, so the undo edit and the window match.
				Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(chemsamp.getPath());
				um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), window)));
				m_copyForUndo = null;
			}
		}
		catch (CACheException cre) {
			// If an exception is thrown after the copy is taken, no undo edit is registered and
			// m_copyForUndo keeps the copy until the next successful run or destroy.
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		}
		catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
				cee.getMessage(),
				ResourceManager.getResource("ERROR_TITLE_KEY"),
				JOptionPane.ERROR_MESSAGE);
		}
		
		m_log.trace("actionPerformed() --> End");
		
	}
	/**
	 * @param ppSeq
	 * @param ptSeq
	 */
	private void matchConserved(SequenceInterface ppSeq, SequenceInterface ptSeq) {
		/* match the protein target sequence residues with the master probe
		 * sequence residues and select them in the sequence window if they
		 * are conserved
		 */
		int j;

		// Residues are compared strictly by index, so residue j of the first sequence is only ever
		// compared with residue j of the second; no alignment is done.
		int numMasterResidues = ppSeq.size();
		int numTargetResidues = ptSeq.size();
		ChemicalSample targetChemicalSample = ptSeq.getChemicalSample();
		Groups targetGroups = targetChemicalSample.getGroups();
		PartRef targetRef = null;
		// An empty target is left untouched, while a non-empty target always has its selection
		// cleared and its tables refreshed, even when the first sequence is empty.
		if (numTargetResidues > 0) {
			targetChemicalSample.emptySelection();
			if (numMasterResidues > 0) {
				// Only the overlap is compared. With 120 residues in the first sequence and 95 in
				// the second, limit is 95, and with the counts reversed target residues 95 to 119
				// stay as emptySelection left them.
				int limit = ((numMasterResidues < numTargetResidues) ? numMasterResidues : numTargetResidues);
				for (j=0; j<limit; j++) {
					Residue masterRes = ppSeq.get(j);
					Residue targetRes = ptSeq.get(j);
					targetRef = targetRes.getGroupPartRef();
					// A residue with no group part ref is skipped entirely, including the copy of
					// the selection state below.
					if (targetRef != null) {
						if (masterRes.getAACodeAsChar() == targetRes.getAACodeAsChar()) {
							// residues match. Select the residue
							targetGroups.selectObjectsInGroup(targetRef, SelFlag.USELECT, SelFlag.USELECT);
							// After the group's objects are selected, the group itself is marked
							// selected if all of its atoms now are.
							targetGroups.selectGroupIfAllAtomsSelected(targetRef, SelFlag.USELECT, SelFlag.USELECT);
						} else {
							// Unselect this residue
							targetGroups.unSelectObjectsInGroup(targetRef, SelFlag.USELECT, SelFlag.USELECT);
						}
						/* copy over the selection state to the target residue
						 */
						targetRes.setSelectionState(masterRes.getselectionState());
					}
				}
			}
			// Runs once after the whole loop rather than once per residue.
			targetChemicalSample.fireAllTablesDataChanged();
		}
	}

}
