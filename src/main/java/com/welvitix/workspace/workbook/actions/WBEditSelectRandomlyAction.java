/*
 * Runs the select-randomly command for a workbook. It first checks that the active document is a
 * ChemicalSampleDocument and that the active view's window is a WorkbookWindow, and it snapshots
 * the whole sample. It then shows SelectRandomlyDialog on the live sample. Once setVisible
 * returns, the dialog's flags decide the outcome: the snapshot is either restored into the
 * document at once, or wrapped in an undoable edit for the workspace undo manager. The wait cursor
 * goes on at entry and is cleared on every path before any dialog or message appears.
 */
package com.welvitix.workspace.workbook.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.Window;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.SelectRandomlyDialog;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

public class WBEditSelectRandomlyAction extends UndoableCACheAction {

	/**
	 * Only used to switch the wait cursor on and off. The window the dialog works on comes from
	 * the active view instead.
	 */
	private WorkbookWindow m_parentWindow;

	public WBEditSelectRandomlyAction(WorkbookWindow parentWindow, String labelKey, String tooltipKey) {

		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Both early returns below clear this cursor before showing their message, and the normal
		// path clears it just before the dialog opens.
		Util.setWaitCursor(m_parentWindow, true);

		JFrame owner = Workspace.getInstance().getFrame();
		Document document = Workspace.getInstance().getActiveDocument();
		ChemicalSampleDocument csDoc = null;

		// check for correct document

		if (!(document instanceof ChemicalSampleDocument)) {
			Util.setWaitCursor(m_parentWindow, false);
			JOptionPane.showMessageDialog(owner, "Active document is not a valid cell.",
					ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// cast the document

		csDoc = (ChemicalSampleDocument) document;

		// check for correct window

		Window activeWindow = Workspace.getInstance().getActiveView().getWindow();
		WorkbookWindow ownerWindow;
		if (activeWindow instanceof WorkbookWindow) {
			ownerWindow = (WorkbookWindow) activeWindow;
		} else {
			Util.setWaitCursor(m_parentWindow, false);
			JOptionPane.showMessageDialog(owner,
					"Internal error: unexpected active window class:\n" + activeWindow.getClass().getName(),
					ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// copy for undo here

		ChemicalSample copyForUndo = null;
		// The snapshot must exist before the dialog gets the live sample, or later changes would
		// leave nothing to restore or to record for undo.
		copyForUndo = CACheUndoManager.copyAll(csDoc.getChemicalSample());

		// do the work

		SelectRandomlyDialog dialog = new SelectRandomlyDialog(owner, ownerWindow, csDoc.getChemicalSample());
		// Cleared before setVisible so the user works the dialog with a normal pointer.
		Util.setWaitCursor(m_parentWindow, false);
		dialog.setVisible(true);

		// When the dialog asks for its changes to be rolled back, the snapshot replaces the sample
		// directly and nothing goes into the undo history.
		if (dialog.isUndoNeeded()) {
			csDoc.undoChemicalSample(copyForUndo);
		} else {
			// An undo entry is added only when the dialog asks for one and the active window is
			// also a ChemicalSampleChildWindow, the type the edit is built with. Otherwise the
			// change stays with no undo entry.
			if ((dialog.isSubmitUndo()) && (activeWindow instanceof ChemicalSampleChildWindow)) {
				CACheUndoManager um = Workspace.getInstance().getUndoManager();
				um.undoableEditHappened(new UndoableEditEvent(true, new WorkspaceUndoableEdit(copyForUndo,
						ResourceManager.getResource("EDIT_SELECT_RANDOMLY"), (ChemicalSampleChildWindow) activeWindow)));
			}
		}

	}

}
