/*
 * Expands the active sample with symmetric equivalents of its atoms and records the change for
 * undo. The action requires a ChemicalSampleView as the active view and snapshots the whole sample
 * with CACheUndoManager.copyAll before editing. It then calls
 * ChemicalSampleUtil.generateSymmetricAtoms with the view's molecule part reference. A non-null
 * result is error text shown to the user, and then no refit, undo entry or event follows. On null
 * the view is refit, an undo edit holding the snapshot is posted, the menu bar is refreshed and a
 * document-type-changed event announces the sample as CELL.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.framework.mdi.View;
import com.commonplatform.framework.ui.ApplicationEvent;
import com.welvitix.DocumentType;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleUtil;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.window3d.actions.MDMEActionTool;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

/**
 * Action generating symmetric equivalents for atoms in selected fragment or
 * fragments.
 */
public class QEGenerateSymmetricAtomsAction extends CACheAction {

	private static final long serialVersionUID = 1L;

	public QEGenerateSymmetricAtomsAction(String name,
			String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
		setDisableWhenLocked(true);
	}

	/** {@inheritDoc} */
	public void destroy() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		JFrame owner = Workspace.getInstance().getFrame();
		View activeView = Workspace.getInstance().getActiveView();
		if (!(activeView instanceof ChemicalSampleView)) {
			// Passes the view's document, or null when no view is active, so the error dialog can
			// describe what is open.
			MDMEActionTool.showErrorOfActiveDocClass(owner,
					activeView == null ? null : activeView.getDocument());
			return;
		}
		ChemicalSampleView csView = (ChemicalSampleView) activeView;
		ChemicalSampleDocument csDoc = (ChemicalSampleDocument) activeView
				.getDocument();
		ChemicalSample cs = csDoc.getChemicalSample();
		// The copy must be taken before generateSymmetricAtoms changes cs; taken afterwards, the
		// undo entry would hold the already expanded sample.
		ChemicalSample copyForUndo = CACheUndoManager.copyAll(cs);

		String errorMessage = ChemicalSampleUtil
				.generateSymmetricAtoms(cs, csView.getMoleculeViewPartRef());

		// A non-null return is the failure text, and it is shown as an information dialog titled
		// with this action's label.
		if (errorMessage != null) {
			JOptionPane.showMessageDialog(owner, errorMessage, getLabel(),
					JOptionPane.INFORMATION_MESSAGE);
		} else {
			// Repaint everything.
			csView.fitInWindow(ViewSettings.ResetViewStyle.FIT);

			// Record the editing step in the undo history.
			CACheUndoManager um = Workspace.getInstance().getUndoManager();
			// The edit carries the pre-edit copy, a localized label and the view's child window,
			// so the undo history can return that window to the snapshot.
			um.undoableEditHappened(new UndoableEditEvent(
					true,
					new WorkspaceUndoableEdit(copyForUndo, ResourceManager
							.getString("PROCEDURE_QE_GENERATE_ATOMS"), csView
							.getWindow())));

			// Menus for the window are rebuilt after the undo history changes, and the event then
			// reports the sample path with the CELL document type.
			Workspace.getInstance().getMainFrame()
					.updateMenuBar(csView.getWindow());
			ApplicationEvent event = new ApplicationEvent(cs.getPath(),
					DocumentType.CELL);
			Workspace.getInstance().fireDocumentTypeChangedEvent(event);
		}
	}

}
