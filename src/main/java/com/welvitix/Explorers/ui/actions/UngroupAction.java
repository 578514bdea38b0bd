package com.welvitix.Explorers.ui.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.CACheUndoManager;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dissolves the groups chosen in the Model Explorer: the groups go, their atoms and bonds stay.
 * Undo and redo swap the sample of its shared container with a copy taken before (undo) or after
 * (redo) the change.
 */
public class UngroupAction extends UndoableCACheAction {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(UngroupAction.class);

	private final ChemicalSample m_chemicalSample;

	private final ArrayList<PartRef> m_partRefs;

	private final UndoManager m_undoManager;

	/** The sample swapped in by the next undo or redo. */
	private ChemicalSample m_swap;

	/**
	 * @param chemicalSample the sample
	 * @param partRefs the groups to dissolve
	 * @param undoManager the undo manager that gets the change
	 * @param label the label, already translated
	 * @param toolTip the tool tip, already translated
	 */
	public UngroupAction(ChemicalSample chemicalSample, ArrayList<PartRef> partRefs, UndoManager undoManager,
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
		for (PartRef ref : m_partRefs) {
			if (ref.isTable(DataDictionary.MOLGROUPID)) {
				m_chemicalSample.getGroups().removeAtomsFromGroup(ref);
				m_chemicalSample.delete(ref);
			}
		}
		m_chemicalSample.setIsModified(true);
		m_chemicalSample.fireAllTablesDataChanged();
		m_swap = before;
		if (m_undoManager != null) {
			m_undoManager.undoableEditHappened(new UndoableEditEvent(this, this));
		}
		logger.debug("actionPerformed() --> ungrouped " + m_partRefs.size() + " group(s)");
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
		m_swap = DeletePartRefAction.swap(m_chemicalSample, m_swap);
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		m_swap = DeletePartRefAction.swap(m_chemicalSample, m_swap);
	}

	@Override
	public void die() {
		super.die();
		m_swap = null;
	}
}
