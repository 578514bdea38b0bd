/*
 * Removes the periodic MD box and its MD/ME conditions from the sample in the active 3D child
 * window, as one undoable step. The sample passed to performAction is not used; the sample is
 * looked up through the active child window instead. After the removal, the views and the menu bar
 * are refreshed. A document-type-changed event then reports the document as a MOLECULE. If the
 * active window is not a 3D window, or the sample has no box, an error titled by the REMOVE_MD_BOX
 * resource is shown instead.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.ui.ApplicationEvent;
import com.welvitix.DocumentType;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

@SuppressWarnings("serial")
public class W3DActionRemovePeriodicCellAction  extends WorkspaceUndoableAction {
	private static final long serialVersionUID = 1L;
	
	public W3DActionRemovePeriodicCellAction(final WorkspaceMainFrame parentWindow, final String labelKey, final String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
		
	}

	@Override
	protected void performAction(final ActionEvent e, final ChemicalSample chemicalSample, final CACheUndoManager um) throws Exception {
		JFrame owner  = Workspace.getInstance().getFrame();
		MDIChildWindow activeWindow = Workspace.getInstance().getMainFrame().getActiveChildWindow();
		String title = ResourceManager.getString("REMOVE_MD_BOX");
		if (activeWindow instanceof Workspace3DChildWindow) {
		Workspace3DChildWindow childWindow = (Workspace3DChildWindow) activeWindow;
		ChemicalSampleDocument csDoc = childWindow.getDocument();
		final ChemicalSample cs = csDoc.getChemicalSample();
		// A null box means there is no periodic cell to remove, so the error branch runs.
		if(cs.getMDBoxPart().getBox()!=null) {
		// The full copy is registered for undo before deleteAll runs, so the snapshot still
		// contains the box and undo can bring it back.
		final ChemicalSample copyForUndo = CACheUndoManager.copyAll(cs);
				MDMEActionTool.registerUndoableEvent(this, copyForUndo, title, true);
		cs.getMDBoxPart().deleteAll();
		cs.getMEMDConditions().deleteAll();
		csDoc.updateAllViews();
		 Workspace.getInstance().getMainFrame().updateMenuBar(childWindow);
		 ApplicationEvent event = new ApplicationEvent(cs.getPath(),DocumentType.MOLECULE);
	        Workspace.getInstance().fireDocumentTypeChangedEvent(event);
		}
		else {
			MDMEActionTool.showErrorOfMDCellPresence(owner, title);
		}
		}
		else {
			MDMEActionTool.showErrorOfActiveWinClass(owner, activeWindow, title);
		}
	}

	
}
