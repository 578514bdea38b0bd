/*
 * Saves the document in the active child window under a new name or type, acting only when that
 * document is a ProjectLeaderDocument and ignoring any other kind. After the save the main frame
 * is refreshed. An OutOfMemoryError shows a low-memory message and then tells the shared
 * ChemicalSamplePool to destroy all open chemical samples. A CACheException shows its own modal,
 * and any other exception is shown in an ErrorDialog placed over the main frame.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.dialog.ErrorDialog;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ChemicalSamplePool;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLAction;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBFileSaveAsAction extends PLAction {

	private static final long serialVersionUID = 1L;
	private static Logger m_log = LogManager.getLogger(WBFileSaveAsAction.class);
	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Constructor.  Sets up the action with the proper text
	 * and tooltip text
	 */
	public WBFileSaveAsAction(WorkspaceMainFrame parentWindow,
			String labelKey,
			String tooltipKey) {
		super(labelKey, tooltipKey);

		m_parentWindow = parentWindow;
	}

	/**
	 * Saves a file with a new name or type.
	 *
	 * @param e Action Event
	 */
	public void actionPerformed(ActionEvent e) {

		m_log.trace("actionPerformed() --> Start");
		try {

			Document d = m_parentWindow.getActiveChildWindow().getDocument();

			if (d != null && d instanceof ProjectLeaderDocument) {

				((ProjectLeaderDocument) d).saveAs(false);
				// Runs only when saveAs returns normally; if saveAs throws, control jumps to a
				// handler and the frame is not refreshed.
				m_parentWindow.updateFrame();

			}
		} catch (OutOfMemoryError ee) {

			m_log.error(ee);

			JOptionPane.showMessageDialog(
					m_parentWindow,
					ResourceManager.getResource("MEMORY_IS_LOW"),
					ResourceManager.getResource("MEMORY_IS_LOW_TITLE"),
					JOptionPane.ERROR_MESSAGE);

			// The samples are destroyed after showMessageDialog returns, that is, once the user
			// has dismissed the low-memory message.
			ChemicalSamplePool.getInstance().destroyAllOpenChemicalSamples();

		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(m_parentWindow);
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			ErrorDialog dialog = new ErrorDialog();
			dialog.setException(cee);
			dialog.setLocationRelativeTo(m_parentWindow);
			dialog.setVisible(true);
		}

		m_log.trace("actionPerformed() --> End");
	}
}
