/*
 * Opens a SelectRandomlyDialog on the active chemical-sample document and keeps a full copy of the
 * sample so the dialog's changes can be rolled back or undone. performAction first checks that the
 * active document is a ChemicalSampleDocument and that the active window is a
 * ChemicalSampleChildWindow. If either check fails, it shows a message and returns. The copy is
 * taken before the dialog opens. After the dialog closes, the copy is either restored at once or
 * posted as an undo edit, depending on what the dialog reports. If the dialog reports neither,
 * nothing is recorded.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.Window;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.SelectRandomlyDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

public class W3DEditSelectRandomlyAction extends WorkspaceUndoableAction {


	/**
	 * Default serial version ID
	 */
	private static final long serialVersionUID = 1L;
	
	public W3DEditSelectRandomlyAction(
			WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample,
			CACheUndoManager um) throws Exception {
		Util.setWaitCursor(m_parentWindow, true);
		
		JFrame owner = Workspace.getInstance().getFrame();
		Document document = Workspace.getInstance().getActiveDocument();
		ChemicalSampleDocument csDoc = null;

		// A null active document also fails this instanceof test and takes the message path.
		if (document instanceof ChemicalSampleDocument) {
			csDoc = (ChemicalSampleDocument)document;
		} else {
			JOptionPane.showMessageDialog(owner, "Active document is not a valid cell.", ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		Window activeWindow = Workspace.getInstance().getActiveView().getWindow();
		ChemicalSampleChildWindow ownerWindow;

		if (activeWindow instanceof ChemicalSampleChildWindow) {
			ownerWindow = (ChemicalSampleChildWindow)activeWindow;
		} else {
			JOptionPane.showMessageDialog(owner, "Internal error: unexpected active window class:\n" + activeWindow.getClass().getName(), ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		ChemicalSample copyForUndo = null;

		// Copied before the dialog opens, so the copy reflects the sample before any change the
		// dialog makes.
		copyForUndo = CACheUndoManager.copyAll(chemicalSample); 
			
		// The dialog works on the document's sample, while the undo copy was taken from the sample
		// passed to performAction.
		SelectRandomlyDialog dialog = new SelectRandomlyDialog(owner, ownerWindow, csDoc.getChemicalSample());
		dialog.setVisible(true);

		// isUndoNeeded is checked first, so an immediate restore takes precedence over submitting
		// an undo entry.
		if ( dialog.isUndoNeeded() ) {
		
			csDoc.undoChemicalSample(copyForUndo);

		} else  if ( dialog.isSubmitUndo() && (activeWindow instanceof ChemicalSampleChildWindow)) {

			// The event source is the Boolean value true rather than the triggering component.
			um.undoableEditHappened(new UndoableEditEvent(true, 
					new WorkspaceUndoableEdit(copyForUndo,
							ResourceManager.getResource("EDIT_SELECT_RANDOMLY"),
							(ChemicalSampleChildWindow)activeWindow)));

		}
	}

}
