package com.welvitix.workspace.actions;

import com.welvitix.CACheException;
import com.welvitix.actions.SelectionUndoableEdit;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.sequence.SequenceWindow;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Encapsulates an undoable edit for a change in the color scheme for the residues in a sequence.
 * 
 *
 */
public class WorkspaceResidueColorsUndoableEdit extends SelectionUndoableEdit{

	private static Logger m_log=LogManager.getLogger(WorkspaceResidueColorsUndoableEdit.class);
	
	/**
	 * These fields hold the scheme applied on the next undo or redo. Each call swaps them with the
	 * window's current values, so undo and redo share the same steps.
	 */
	private int resBoxColor;
	private int resTypeMethod;
	private int seqProtocol;
	private int windowSize;	
	
	private SequenceWindow m_parentWindow;
	
	/**
	 * @param resBoxColor the color for drawing a residue using tiles
	 * @param resTypeMethod the method for drawing a residue
	 * @param seqProtocol the protocol for determining the specific color for drawing a residue
	 * @param windowSize the window size used in drawing a sequence
	 * @param label the name of the action corresponding to this undoable edit
	 * @param parentWindow the sequence window whose colors are changed
	 */
	public WorkspaceResidueColorsUndoableEdit(int resBoxColor, int resTypeMethod, int seqProtocol, 
			int windowSize, String label, SequenceWindow parentWindow) {
		super(label);
		this.resBoxColor = resBoxColor;
		this.resTypeMethod = resTypeMethod;
		this.seqProtocol = seqProtocol;
		this.windowSize = windowSize;
		m_parentWindow = parentWindow;
	}
	
	 public void undo() {		
		m_log.trace("undo() --> Start");

		   try {
			int textColorTemp = m_parentWindow.getResBoxColor();
			int protocolTemp = m_parentWindow.getResTypeMethod();
			int resColorSchemeTemp = m_parentWindow.getSeqProtocol();
			int windowSizeTemp = m_parentWindow.getSeqWindow();
			
			// The new scheme is applied before the fields are overwritten with the captured
			// values. Reversing the order would lose the scheme being replaced.
			m_parentWindow.setResidueColorScheme(resBoxColor, resTypeMethod, seqProtocol, windowSize);
			m_parentWindow.getChemicalSample().fireAllTablesDataChanged();
			
			resBoxColor = textColorTemp;
			resTypeMethod = protocolTemp;
			seqProtocol = resColorSchemeTemp;
			windowSize = windowSizeTemp;
			
	    	} catch (CACheException cre) {
	    		// When applying fails, the error is shown on the window and the fields keep their
	    		// previous values.
	    		cre.showErrorModal(m_parentWindow);
	   	} 

		m_log.trace("undo() --> End");
	}

 	public void redo(){
 		m_log.trace("redo() --> Start");
 		
 		int textColorTemp = m_parentWindow.getResBoxColor();
		int protocolTemp = m_parentWindow.getResTypeMethod();
		int resColorSchemeTemp = m_parentWindow.getSeqProtocol();
		int windowSizeTemp = m_parentWindow.getSeqWindow();
 		
		m_parentWindow.setResidueColorScheme(resBoxColor, resTypeMethod, seqProtocol, windowSize);
		m_parentWindow.getChemicalSample().fireAllTablesDataChanged();
		
		resBoxColor = textColorTemp;
		resTypeMethod = protocolTemp;
		seqProtocol = resColorSchemeTemp;
		windowSize = windowSizeTemp;
		
 		m_log.trace("redo() --> End");
	}
 	
	public void die() {
		super.die();
		// Dropping the window reference keeps a dead edit from holding the window reachable.
		m_parentWindow = null;
	}
	
	public boolean canUndo() {
		// Undo and redo are allowed only while the workspace still holds a shared container for
		// this window.
		return Workspace.getInstance().hasChemicalSampleSharedContainer(
					m_parentWindow);
	}

	public boolean canRedo() {
		return Workspace.getInstance().hasChemicalSampleSharedContainer(
				m_parentWindow);
	}	
}
