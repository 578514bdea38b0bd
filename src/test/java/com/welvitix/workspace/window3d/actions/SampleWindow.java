package com.welvitix.workspace.window3d.actions;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.UndoableEdit;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.ChemicalSampleView;

/**
 * A new sample document shown in a child window without a main frame, for calling the model
 * window's actions beneath their menus; the edits they register are kept for undo.
 */
class SampleWindow {

	final ChemicalSampleDocument m_document = new ChemicalSampleDocument();
	final ChemicalSampleChildWindow m_window;
	final CACheUndoManager m_undoManager = new CACheUndoManager();
	final List<UndoableEdit> m_edits = new ArrayList<UndoableEdit>();

	SampleWindow() {
		m_document.createNew();
		m_window = new ChemicalSampleChildWindow(new ChemicalSampleView(m_document), null) {
			private static final long serialVersionUID = 1L;

			@Override
			public void updateStatusLine() {
				// no main frame, so no status bar
			}
		};
		m_undoManager.addUndoableEditListener(e -> m_edits.add(e.getEdit()));
	}

	ChemicalSample sample() {
		return m_document.getChemicalSample();
	}

	/** @return the action, acting on this window */
	<T extends WorkspaceUndoableAction> T on(T action) {
		action.m_chemicalSampleWindow = m_window;
		return action;
	}
}
