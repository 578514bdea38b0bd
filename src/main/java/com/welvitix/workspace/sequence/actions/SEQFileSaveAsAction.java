/*
 * Runs Save As for the chemical sample shown in a sequence window. It takes the sample from the
 * window's shared container, asks the Workspace singleton for the open document registered under
 * that sample's path, and calls saveAs(false) on it. Failures are logged and shown over the main
 * frame: a CACheException through its own error modal, and any other exception as an error dialog
 * whose title comes from a resource key.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SEQFileSaveAsAction extends CACheAction {

	private static Logger m_log = LogManager.getLogger(SEQFileSaveAsAction.class);

	private SequenceWindow m_parentWindow;

	public SEQFileSaveAsAction(SequenceWindow parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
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
			try {
				
				ChemicalSample chemSamp = m_parentWindow.getChemSampSharedContainer().getChemicalSample();
				ChemicalSampleDocument doc = Workspace.getInstance().getOpenChemicalSampleDocument(chemSamp.getPath());
				// With no open document for the path, the action ends silently, with no save and
				// no message.
				if (doc != null) {
					doc.saveAs(false);
				}

			} catch (CACheException cre) {
				m_log.error("actionPerformed() --> Caught an exception: ", cre);
				cre.showErrorModal(Workspace.getInstance().getMainFrame());

			} catch (Exception cee) {
				m_log.error("actionPerformed() --> Caught an exception: ", cee);
				JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
						cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			}

		} catch (Throwable e1) {
			throw e1;
		}

		m_log.trace("actionPerformed() --> End");
	}

}
