/*
 * Menu action that asks the workspace to shut down through exitInstance. Any exception from that
 * call is printed, logged and shown in an error dialog with no parent.
 */
package com.welvitix.workspace.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExitAction extends CACheAction {
	Logger m_log = LogManager.getLogger(ExitAction.class);
	public ExitAction(String name, String toolTip,char c) {
		// Uses the superclass constructor taking a label, tooltip and character, not the
		// icon-based one used by other actions.
		super(name, toolTip, c);
	}
	
	/**
	 * Holds nothing that needs releasing.
	 */
	public void destroy() {
	}
	public void actionPerformed(ActionEvent e){
		m_log.trace("actionPerformed() --> Start");
		try{
				Workspace.getInstance().exitInstance();
		} catch (Exception ex){
			ex.printStackTrace();
			m_log.error(ex.toString());
			JOptionPane.showMessageDialog(null, ex.toString(),
					"WELVITIX", JOptionPane.ERROR_MESSAGE);
		}
		m_log.trace("actionPerformed() --> End");
	}
}
