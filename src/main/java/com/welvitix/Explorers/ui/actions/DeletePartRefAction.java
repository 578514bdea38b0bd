package com.welvitix.Explorers.ui.actions;

import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.CACheUndoManager;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Deletes the parts chosen in the Model Explorer (atoms, bonds, groups with their atoms, labels,
 * surfaces); with hydrogens suppressed, the hydrogens bonded to the chosen atoms go too. Undo
 * and redo swap the sample of its shared container with a copy taken before (undo) or after
 * (redo) the deletion.
 */
public class DeletePartRefAction extends UndoableCACheAction {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(DeletePartRefAction.class);

	private final ChemicalSample m_chemicalSample;

	private final ArrayList<PartRef> m_partRefs;

	private final UndoManager m_undoManager;

	/** The sample swapped in by the next undo or redo. */
	private ChemicalSample m_swap;

	/**
	 * @param chemicalSample the sample
	 * @param partRefs the parts to delete
	 * @param undoManager the undo manager that gets the deletion
	 * @param label the label, already translated
	 * @param toolTip the tool tip, already translated
	 */
	public DeletePartRefAction(ChemicalSample chemicalSample, ArrayList<PartRef> partRefs, UndoManager undoManager,
			String label, String toolTip) {
		super(label, toolTip);
		m_chemicalSample = chemicalSample;
		m_partRefs = new ArrayList<PartRef>(partRefs);
		m_undoManager = undoManager;
		setDisableWhenLocked(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (m_chemicalSample.isWriteLocked() || m_partRefs.isEmpty()) {
			return;
		}
		ChemicalSample before = CACheUndoManager.copyAll(m_chemicalSample);
		ArrayList<PartRef> refs = new ArrayList<PartRef>(m_partRefs);
		if (WELVITIXPreferences.isSuppressHydrogens()) {
			// the chosen parts (a group with its atoms) flagged TSELECT2, extended into TSELECT1
			m_chemicalSample.clearAllSelectionFlag(SelFlag.TSELECT2);
			m_chemicalSample.selectPartRefs(refs.toArray(new PartRef[0]), SelFlag.TSELECT2.getSelFlag());
			m_chemicalSample.extendSelectionForSuppressedHydrogens(true, false, SelFlag.TSELECT1, SelFlag.TSELECT2);
			refs.addAll(Arrays.asList(m_chemicalSample.getAtomsTable().getSelectedPartRefs(SelFlag.TSELECT1)));
		}
		for (PartRef ref : refs) {
			if (ref.isTable(DataDictionary.MOLGROUPID)) {
				for (PartRef atom : m_chemicalSample.getGroups().getGroupAtoms(ref)) {
					m_chemicalSample.delete(atom);
				}
			}
			m_chemicalSample.delete(ref);
		}
		m_chemicalSample.setIsModified(true);
		m_chemicalSample.fireAllTablesDataChanged();
		m_swap = before;
		if (m_undoManager != null) {
			m_undoManager.undoableEditHappened(new UndoableEditEvent(this, this));
		}
		logger.debug("actionPerformed() --> deleted " + m_partRefs.size() + " part(s)");
	}

	/**
	 * Swaps the sample of the shared container with the kept copy.
	 */
	static ChemicalSample swap(ChemicalSample sample, ChemicalSample copy) {
		ChemSampSharedContainer container = ChemSampSharedContainer.getChemSampSharedContainer(sample.getPath());
		if (container == null || copy == null) {
			return null;
		}
		ChemicalSample current = container.getChemicalSample();
		container.setChemicalSample(copy);
		copy.setIsModified(true);
		copy.fireAllTablesDataChanged();
		return current;
	}

	@Override
	public boolean canUndo() {
		return m_alive && m_swap != null && ChemSampSharedContainer.getChemicalSample(m_chemicalSample.getPath()) != null;
	}

	@Override
	public boolean canRedo() {
		return canUndo();
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		m_swap = swap(m_chemicalSample, m_swap);
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		m_swap = swap(m_chemicalSample, m_swap);
	}

	@Override
	public void die() {
		super.die();
		m_swap = null;
	}
}
