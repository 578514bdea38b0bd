/*
 * Swing action that shows or hides the toolbar, keeping a stored preference and the active project
 * window in step. Errors are logged and shown in a dialog over the parent frame.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBViewToolbarAction extends PLAction {

	/**
	 * m_log is a static Logger for WBViewToolbarAction.class.
	 */
	private static Logger m_log = LogManager.getLogger(WBViewToolbarAction.class);
	
	/**
	 * Reference to parent window.
	 */
	private WorkspaceMainFrame m_parentWindow;
	
	/**
	 * Constructor.
	 * 
	 * @param parentWindow
	 * @param projectWindow
	 * @param labelKey
	 * @param tooltipKey
	 */
	public WBViewToolbarAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		
		try {
			// The saved preference, not the toolbar's current state, decides the new state. For
			// example, if the preference reads true, false is saved and the toolbar is hidden.
			boolean isVisible = WELVITIXPreferences.isShowToolbar();
			// The preference is written before the window changes, so if the next call throws, the
			// preference has already been flipped.
			WELVITIXPreferences.setShowToolbar(! isVisible);
			// Only the active project window is updated here.
			Workspace.getInstance().getActiveProjectWindow().setToolbarVisible(! isVisible);
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(m_parentWindow);
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(
					m_parentWindow, 
					cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"),
					JOptionPane.ERROR_MESSAGE);
		} finally {
			
		}
		
		m_log.trace("actionPerformed() --> End");
	}
}
