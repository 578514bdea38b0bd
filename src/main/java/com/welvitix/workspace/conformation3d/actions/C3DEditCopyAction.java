package com.welvitix.workspace.conformation3d.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.conformation3d.Conformation3D;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Copy action bound to one Conformation3D window, held until destroy.
 */
public class C3DEditCopyAction extends UndoableCACheAction {

	private static Logger m_log = LogManager.getLogger(C3DEditCopyAction.class);
	
	/**
	 * Reference to the window using this action
	 */
	private Conformation3D m_parentWindow;
	
	/**
	 * Default Constructor
	 * 
	 * @param parentWindow
	 */
	public C3DEditCopyAction(Conformation3D parentWindow,
			String labelKey, String iconName, String iconPressedName, 
			String tooltipKey, char accelerator) {
		super(labelKey, iconName, iconPressedName, tooltipKey, accelerator);

		m_parentWindow = parentWindow;
	}

	@Override
	public void destroy() {
		// Drops the window reference so this action no longer holds the window after disposal.
		m_parentWindow = null;
	}
	/**
	 * This method is called when the user chooses Copy from the
	 * menu bar
	 * 
	 * @param e -
	 *            An ActionEvent object
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		Workspace.getInstance().getUndoManager();
		
		m_log.trace("actionPerformed() --> End");
	}
	
	/**
	 * Always true, so undo is reported available whatever the state.
	 */
	public boolean canUndo() {
		return true;
	}


	public void undo() {
		m_log.trace("undo() --> Start");
		
		
		m_log.trace("undo() --> End");
	}
	
	/**
	 * Always true, like canUndo.
	 */
	public boolean canRedo() {
		return true;
	}


	public void redo() {
		m_log.trace("redo() --> Start");
		
		m_log.trace("redo() --> End");
	}


}
