package com.welvitix.workspace.chemicalspreadsheet.actions;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * 
 * Action that opens a chemical sample.
 * 
 */
public class OpenAction extends PLAction {
	Logger m_log = LogManager.getLogger(OpenAction.class);
	/**
	 * Constructor
	 */
	public OpenAction(String name, String unSelectedIconName,
			String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
	}

	/**
	 * Opens a chemical sample from the main frame.
	 */

	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		try {
			 // The main frame is passed as the window argument.
			 Workspace.getInstance()
					.openChemicalSample(Workspace.getInstance().getMainFrame());
		} catch (Exception e1) {
			// Any failure is printed to standard error and reported to the user in a message dialog.
			e1.printStackTrace();
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), String.valueOf(e1.getMessage()),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}
		m_log.trace("actionPerformed() --> End");
	}
}
