package com.welvitix.workspace.conformation3d.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.conformation3d.Conformation3D;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Undoable action on a Conformation3D window, keeping that window from construction until
 * destroy() sets the field to null. Its three operations, actionPerformed, undo and redo, each
 * emit a start trace and an end trace. Both availability checks, canUndo and canRedo, answer true.
 */
public class C3DViewColorbyMoleculeAction extends UndoableCACheAction {
	
	private static Logger m_log = LogManager.getLogger(C3DViewColorbyMoleculeAction.class);

	private Conformation3D m_parentWindow;
	
    public C3DViewColorbyMoleculeAction(Conformation3D parentWindow, String label, String tooltips){
        super(label, tooltips);
        m_parentWindow = parentWindow;
    }
    
	public void destroy() {
		
		m_parentWindow = null;
	}
	
    public void actionPerformed(ActionEvent e) {
    	m_log.trace("actionPerformed() --> Start");
    	// Obtains the undo manager through Workspace.getInstance() between the two trace calls and
    	// then drops the returned value.
    	Workspace.getInstance().getUndoManager();
    	m_log.trace("actionPerformed() --> End");
    }
    
    /**
     * Constant true; it does not depend on whether actionPerformed has run.
     */
    public boolean canUndo(){
    	
    	return true;
    }
    
    public void undo() {
    	m_log.trace("undo() --> Start");
		m_log.trace("undo() --> End");
	}
	
	
	public boolean canRedo(){
		
		return true;
	}
	
	public void redo() {
		m_log.trace("redo() --> Start");
		m_log.trace("redo() --> End");
	}
}
