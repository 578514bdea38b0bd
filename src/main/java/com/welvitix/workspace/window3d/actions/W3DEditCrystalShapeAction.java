package com.welvitix.workspace.window3d.actions;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.CrystalShape;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <h1>W3DEditCrystalShapeAction</h1>
 * This action provides the functionality to modify the crystal shape.
 */
public class W3DEditCrystalShapeAction extends WorkspaceUndoableAction {

	/////////////////////////////////////
	// VARIABLES
	/////////////////////////////////////
	private static Logger m_log = LogManager.getLogger(W3DEditCrystalShapeAction.class);

	/////////////////////////////////////
	// CONSTRUCTOR
	/////////////////////////////////////
	public W3DEditCrystalShapeAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow,  labelKey, tooltipKey);
		
		setDisableWhenLocked(true);
	}


	
	//////////////////////////////////////////
	// PERFORM ACTION
	//////////////////////////////////////////
	@Override
	protected void performAction(ActionEvent e, ChemicalSample cs, CACheUndoManager um) throws Exception {
		// Pending part-sheet edits are cleared first, even when the window is not a 3D window and
		// nothing else happens.
		Workspace.getInstance().getUndoManager().clearPartSheetEdits();
		
		if (this.m_chemicalSampleWindow instanceof Workspace3DChildWindow) {
			
			// The dialog receives this copy. On cancel the document is restored from it, and on
			// accept it becomes the undo state.
			m_copyForUndo = CACheUndoManager.copyAll(cs);
			
			CrystalShape dialog = new CrystalShape((Workspace3DChildWindow) this.m_chemicalSampleWindow, m_copyForUndo);
			dialog.setLocationRelativeTo(Workspace.getInstance().getMainFrame());
			
			// Restore cursor here because the following dialog is modal and 
			// wouldn't allow it to be set to the default back automatically
			Util.setWaitCursor( Workspace.getInstance().getMainFrame(), false );
			
			//show
			dialog.setVisible(true);
			
			if (dialog.wasCancelled()) {
				//chemical sample is just set back to the original values since, nothing is done if the 
				//dialog is cancelled
				
				this.m_chemicalSampleWindow.getDocument().undoChemicalSample(m_copyForUndo);
				cs.fireAllTablesDataChanged();	
				
				// Dropped after a cancel, so no snapshot is kept for an edit that was never
				// registered.
				m_copyForUndo = null;
			}
			else {				
				
				um.undoableEditHappened(
						new UndoableEditEvent(e.getSource(),
								new WorkspaceUndoableEdit(m_copyForUndo, ResourceManager.getResource("EDIT_CRYSTAL_SHAPE"), m_chemicalSampleWindow)));

			}
		}

	}




	
	
	/**
	 * canUndo
	 * 
	 */
	public boolean canUndo() 
	{
		// undo and redo here only log. The restore goes through the WorkspaceUndoableEdit
		// registered in performAction.
		return true;
	}
	
	/**
	 * undo
	 * 
	 */
	public void undo() 
	{
		m_log.trace("undo() --> Start");
		
		m_log.trace("undo() --> End");
	}
	
	/**
	 * canRedo
	 * 
	 */
	public boolean canRedo() 
	{
		return true;
	}
	
	/**
	 * redo
	 * 
	 */
	public void redo() 
	{
		m_log.trace("redo() --> Start");
		
		m_log.trace("redo() --> End");
		
	}

}
