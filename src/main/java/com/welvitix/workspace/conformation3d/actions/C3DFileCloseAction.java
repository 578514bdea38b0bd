/*
 * Closes the workspace's currently active child window when the action fires, by calling that
 * window's default close action. The window is looked up from the main frame each time the action
 * fires; the stored parent window reference is only cleared in destroy. A CACheException is shown
 * through its own error modal, and any other exception in a message dialog titled from the
 * error-title resource; both are logged first.
 */
package com.welvitix.workspace.conformation3d.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.conformation3d.Conformation3D;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class C3DFileCloseAction extends CACheAction {

	private static Logger m_log = LogManager.getLogger(C3DFileCloseAction.class);
	
	/**
	 * Reference to the window using this action
	 */
	private Conformation3D m_parentWindow;
	
	/**
	 * Default Constructor
	 * 
	 * @param parentWindow
	 */
	public C3DFileCloseAction(Conformation3D parentWindow,
			String labelKey, String iconName, String iconPressedName, 
			String tooltipKey, char accelerator) {
		super(labelKey, iconName, iconPressedName, tooltipKey, accelerator);

		m_parentWindow = parentWindow;
	}

	@Override
	public void destroy() {
		m_parentWindow = null;
	}
	/**
	 * This method is called when the user chooses Close Document
	 * from the File menu bar
	 * 
	 * @param e -
	 *            An ActionEvent object
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		try {
			try {
				// If the lookup yields null, the resulting NullPointerException is caught by the
				// generic handler below and shown as a message dialog.
				MDIChildWindow	 window = Workspace.getInstance().getMainFrame().getActiveChildWindow();
				window.doDefaultCloseAction();
			} catch (CACheException cre) {
				m_log.error("actionPerformed() --> Caught an exception: ", cre);
				cre.showErrorModal(Workspace.getInstance().getMainFrame());
			} catch (Exception cee) {
				m_log.error("actionPerformed() --> Caught an exception: ", cee);
				JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee
						.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			}
		} finally {
			;
		}
		m_log.trace("actionPerformed() --> End");
	}
}
