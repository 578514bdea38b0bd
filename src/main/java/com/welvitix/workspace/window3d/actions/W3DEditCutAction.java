/*
 * Cuts the selection of the current sample: it is copied into the workspace clip sample, then
 * deleted from the sample as one undoable step. Only the workspace clip sample is set; the system
 * clipboard is not written. Write-locked samples are left untouched, and that return happens
 * before the wait cursor is set, so no cursor reset is needed.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DEditCutAction extends WorkspaceUndoableAction {

	
	private static Logger m_log = LogManager.getLogger(W3DEditCutAction.class);

	/**
	 * Old clip sample
	 */
	private ChemicalSample m_undoClipSample;

	/**
	 * Old content of the clipboard
	 */
	private Transferable m_undoClipContents;

	/**
	 * New content of the clipboard
	 */
	private Transferable m_redoClipContents;
	
	
	
	/**
	 * Constructor
	 * 
	 * @param parentWindow
	 */
	public W3DEditCutAction(WorkspaceMainFrame parentWindow,
							String labelKey,
                             String iconName,
                             String iconPressedName,
                             String tooltipKey,
                             char accelerator)
	{
		super(parentWindow, labelKey ,  iconName,  iconPressedName,  tooltipKey,  accelerator);
		setDisableWhenLocked(true);
	}

	
	/**
	 * performAction
	 * 
	 * @param e
	 * @throws Exception
	 */
	@Override
	protected void performAction(ActionEvent e, ChemicalSample cs, CACheUndoManager um) throws Exception {
		
		if (cs.isWriteLocked())
			return;
		 Util.setWaitCursor( m_parentWindow, true);
		 
		 SelFlag selFlag = SelFlag.USELECT;
		 
		 if( WELVITIXPreferences.isSuppressHydrogens()) {
			 cs.extendSelectionForSuppressedHydrogens(true, false, SelFlag.TSELECT1, selFlag);
			 selFlag = SelFlag.TSELECT1;
		 }
		 
		 ChemicalSample clipSample = cs.copy( m_chemicalSampleWindow.getWindowPartRef(), selFlag);
		 // setClipSample returns the clip sample it replaces, which is kept in m_undoClipSample.
		 m_undoClipSample = Workspace.setClipSample(clipSample);

		// The snapshot is taken after the selection was extended and before deletion, so undo
		// restores the deleted objects.
		m_copyForUndo = CACheUndoManager.copyAll(cs);
		// Deletes by the same flag used for the copy, so what is removed matches what was put into
		// the clip sample.
		cs.deleteSelectedObjects(selFlag);
		m_chemicalSampleWindow.updateStatusLine();
		
		um.undoableEditHappened(
				new UndoableEditEvent(e.getSource(),
						new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
		cs.fireAllTablesDataChanged();
		Util.setWaitCursor( m_parentWindow, false);
	}
}
