/*
 * Prints the parent sequence window's data by calling its printData when the action fires.
 * Failures of the application's exception type are logged and shown through that exception's own
 * modal. Any other exception is logged and its message shown in an error box on the main frame.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SEQFilePrintAction extends
		CACheAction {

	private static Logger m_log =
	           LogManager.getLogger(SEQFilePrintAction.class);

	private SequenceWindow m_parentWindow;

	/**
	 * @param parentWindow
	 * @param labelKey
	 * @param iconName
	 * @param iconPressedName
	 * @param tooltipKey
	 * @param accelerator
	 */
	public SEQFilePrintAction(
		SequenceWindow parentWindow, String labelKey,
		String iconName, String iconPressedName, String tooltipKey,
		char accelerator) {
		
		super(labelKey, iconName, iconPressedName, tooltipKey, accelerator);
		
		m_parentWindow = parentWindow;
		
	}

	@Override
	public void destroy() {
		
		m_parentWindow = null;
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	
	    m_log.trace("actionPerformed() --> Start");
		
		try {
			// If destroy has already cleared the window, this call throws a NullPointerException,
			// which the general catch below reports in the error box.
			m_parentWindow.printData();
		}
		catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
		}
		catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
				cee.getMessage(),
				ResourceManager.getResource("ERROR_TITLE_KEY"),
				JOptionPane.ERROR_MESSAGE);
		}
		
		m_log.trace("actionPerformed() --> End");
		
	}

}
