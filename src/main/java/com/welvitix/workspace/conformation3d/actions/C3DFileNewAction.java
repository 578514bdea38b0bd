package com.welvitix.workspace.conformation3d.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.conformation3d.Conformation3D;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * New Document action bound to one Conformation3D window, held until destroy.
 */
public class C3DFileNewAction extends CACheAction {

	private static Logger m_log = LogManager.getLogger(C3DFileNewAction.class);
	
	/**
	 * Reference to the window using this action
	 */
	private Conformation3D m_parentWindow;
	
	/**
	 * Default Constructor
	 * 
	 * @param parentWindow
	 */
	public C3DFileNewAction(Conformation3D parentWindow,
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
	 * This method is called when the user chooses New Document
	 * from the File menu bar
	 * 
	 * @param e -
	 *            An ActionEvent object
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		
		m_log.trace("actionPerformed() --> End");
	}
}
