/*
 * Lets the user pick one polymer chain and replaces the user selection with that chain's residues,
 * recording the change for undo. performAction saves the current selection first, then gathers
 * chain names with getProteinChains and shows them in a SelectChain dialog. If the user confirms a
 * chain, selectChain clears every USELECT flag and sets it again on each matching residue's group.
 * The undo edit wraps the selection saved before any change. It is posted whether the dialog was
 * confirmed or cancelled, but not when the sample has no chains.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.Residue;
import com.welvitix.chemicalsample.SavedSelection;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceSelectionUndoableEdit;
import com.welvitix.workspace.dialog.SelectChain;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class W3DEditSelectChainAction.
 */
public class W3DEditSelectChainAction extends WorkspaceUndoableAction {

	/** Logger object. */
	private static Logger m_log = LogManager.getLogger(W3DEditSelectBackboneAction.class);
	
	private SelectChain dialog;

	/**
	 * Instantiates a new select chain action.
	 *
	 * @param parentWindow the parent window
	 * @param labelKey the label key
	 * @param tooltipKey the tooltip key
	 */
	public W3DEditSelectChainAction(WorkspaceMainFrame parentWindow, String labelKey,
			String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	/* (non-Javadoc)
	 * @see com.welvitix.workspace.actions.WorkspaceUndoableAction#performAction(java.awt.event.ActionEvent, com.welvitix.chemicalsample.ChemicalSample, com.welvitix.workspace.CACheUndoManager)
	 */
	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um)
			throws Exception {
		// Saved before the dialog opens so undo can return to the selection as it was, even though
		// selectChain clears it later.
		SavedSelection m_savedSelection = chemicalSample.saveSelection();
		
        String[] chainNames = this.getProteinChains(chemicalSample);
        // With no chains, only a message is shown: no dialog opens and no undo edit is posted.
        if (chainNames.length == 0) {
        	JOptionPane.showMessageDialog(m_parentWindow,
        			"This chemical sample doesn't contain any chains.",
        			"WELVITIX",JOptionPane.INFORMATION_MESSAGE);
        }
        else {
        	// A new dialog is built on every invocation, and its result is read as soon as
        	// setVisible returns.
        	dialog = new SelectChain(m_chemicalSampleWindow, chainNames);
        	dialog.setLocationRelativeTo(m_parentWindow);
        	dialog.setVisible(true);
        	if (!dialog.isCancelled()) {
        		String chain = dialog.getSelectedChain();
        		m_log.debug("the selected chain was " + chain);
        		this.selectChain(chemicalSample, chain);
        	}
            else {
            	m_log.debug("the dialog was cancelled");
            }
        	// Posted on cancel as well, so a cancelled dialog still leaves an undo entry that
        	// restores the unchanged selection.
        	um.undoableEditHappened(new UndoableEditEvent(e.getSource(), 
            		new WorkspaceSelectionUndoableEdit(m_savedSelection, super.getLabel(), m_chemicalSampleWindow))); 
        }
	}
	/**
     * Gets the protein chains.
     *
     * @param chemicalSample the chemical sample
     * @return the protein chains
     */
	private String[] getProteinChains(ChemicalSample chemicalSample) {
        // A list with a contains check keeps the chains in first-seen order without duplicates:
        // residues in chains A, A, B, A give {"A", "B"}.
        ArrayList<String> chains = new ArrayList<String>();
		SequenceInterface sequenceInterface = chemicalSample
				.fetchSequence();
		Groups groups = chemicalSample.getGroups();

		Residue residue;
		for (int indexSequenceInterface = 0; indexSequenceInterface < sequenceInterface
				.size(); indexSequenceInterface++) {
			residue = sequenceInterface.get(indexSequenceInterface);
			// Residues that are not real residues are skipped and never add a chain name.
			if (residue.isRealResidue()) {
				PartRef residuePartRef = residue.getGroupPartRef();
				// Nucleic-acid residues count as well as amino acids, so a DNA chain appears in
				// the list too.
				if (groups.getGroupType(residuePartRef) == GroupType.AA
						|| groups.getGroupType(residuePartRef) == GroupType.NA) {
					if (!chains.contains(residue.getChain())) {
						chains.add(residue.getChain());
					}
				}
			}
		}
		// Returns an empty array when no residue qualifies, which performAction treats as "no
		// chains".
		return chains.toArray(new String[chains.size()]); 
	}
    /**
     * Select chain.
     *
     * @param chemicalSample the chemical sample
     * @param chainToSelect the chain to select
     */
    private void selectChain(ChemicalSample chemicalSample, String chainToSelect) {
		SequenceInterface sequenceInterface = chemicalSample
				.fetchSequence();
		Groups groups = chemicalSample.getGroups();

		Residue residue;

		SelFlag selFlag = SelFlag.USELECT;

		// Clearing USELECT across the sample first makes the chain replace the selection rather
		// than add to it.
		chemicalSample.clearAllSelectionFlag(selFlag.getSelFlag());
		for (int indexSequenceInterface = 0; indexSequenceInterface < sequenceInterface
				.size(); indexSequenceInterface++) {
			residue = sequenceInterface.get(indexSequenceInterface);
			if (residue.isRealResidue()) {
				PartRef residuePartRef = residue.getGroupPartRef();
				// Uses the same residue test as getProteinChains, so every name offered in the
				// dialog matches at least one residue here.
				if (groups.getGroupType(residuePartRef) == GroupType.AA
						|| groups.getGroupType(residuePartRef) == GroupType.NA) {
					String chainName = residue.getChain();
					// Calling equals on the chosen name means a residue whose chain is null simply
					// does not match.
					if (chainToSelect.equals(chainName)) {
						// The residue's whole group part is selected, not just a single atom.
						chemicalSample.selectPartRef(residuePartRef,
								selFlag.getSelFlag());
					}
				}
			}
		}

		// Fired once after the loop so listeners see the finished selection.
		chemicalSample.fireAllTablesDataChanged();
	}
}
