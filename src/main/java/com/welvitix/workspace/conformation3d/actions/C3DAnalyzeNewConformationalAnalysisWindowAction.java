/*
 * Opens a new conformation analysis view for the active chemical sample document when the action
 * fires. actionPerformed fetches the active document from the main frame and hands it to a private
 * helper, which asks the workspace singleton to create the view and brings that view's window to
 * the front. A failure during creation is logged and rethrown as a CACheException. actionPerformed
 * catches it and shows it in an error modal on the main frame; any other exception is shown in a
 * plain message dialog titled from the error-title resource.
 */
package com.welvitix.workspace.conformation3d.actions;

import com.commonplatform.framework.mdi.View;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysisView;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This action creates a new conformation analysis view based
 * on the current document
 *
 */
public class C3DAnalyzeNewConformationalAnalysisWindowAction extends CACheAction {
	private static final long serialVersionUID = 1L;

	private static final Logger m_log = LogManager.getLogger(C3DAnalyzeNewConformationalAnalysisWindowAction.class);

	/**
	 * Reference to Workspace Main Frame
	 */
	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Default Constructor
	 * 
	 * @param parentWindow
	 */
	public C3DAnalyzeNewConformationalAnalysisWindowAction(
			WorkspaceMainFrame parentWindow,String labelKey,String tooltipKey) {
		super(labelKey,tooltipKey);

		// Kept so that each run can ask the main frame for whichever document is active at that
		// moment, rather than binding to one document when the action is built.
		m_parentWindow = parentWindow;
	}

	
	/**
	 * This method is called when creating a new conformational analysis window
	 * 
	 * @param e -
	 *            An ActionEvent object
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		try {
			try {
				ChemicalSampleDocument document = m_parentWindow.getActiveChemicalSampleDocument();
				constructConformationalAnalysisWindow(document);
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

	/**
	 * constructs a conformational analysis window based on the given document
	 */
	private void constructConformationalAnalysisWindow(
			ChemicalSampleDocument document) {

		// The finally block below turns the wait cursor back off after both success and failure,
		// so the busy cursor does not outlive the call.
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);

		try {
			View view = Workspace.getInstance().createNewDocumentView(document,ConformationAnalysisView.class);
			view.getWindow().toFront();

		} catch (Exception ee) {
			m_log.error("Unexpected error occurred during creation of new 3D window:", ee);
			// CACheException is thrown here without a throws clause, so it is unchecked. It
			// reaches the first catch in actionPerformed and is shown through showErrorModal, not
			// the generic dialog.
			throw new CACheException("Unexpected error occurred during creation of new 3D window: "	+ ee);
		} finally {
			Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
		}
	}

}
