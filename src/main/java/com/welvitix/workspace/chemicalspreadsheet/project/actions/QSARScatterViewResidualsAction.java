/*
 * Flips whether residuals are drawn on the QSAR scatter plot in the active tab, then repaints it
 * so the change shows at once. The action keeps no plot reference. Each time it fires it looks up
 * the active project window's tab, so it follows whichever tab is current. Failures are logged and
 * reported in a dialog owned by the parent frame.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.QSARScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Toggles whether residuals are displayed on the QSAR scatter plot.
 * 
 * <p>Acts on the active {@link com.welvitix.workspace.chemicalspreadsheet.QSARScatterPlot}.</p>
 */
public class QSARScatterViewResidualsAction extends PLAction {

	/**
	 * Logger for this class
	 */
	private static Logger m_log = LogManager
			.getLogger(QSARScatterViewResidualsAction.class);
	/**
	 * Owner for the error dialogs shown by actionPerformed.
	 */
	private WorkspaceMainFrame m_parentWindow = null;

	/**
	 * 
	 * @param parentWindow WorkspaceMainFrame
	 * @param projectWindow ProjectWindow
	 * @param labelKey String
	 * @param tooltipKey String
	 */
	public QSARScatterViewResidualsAction (WorkspaceMainFrame parentWindow,
			ProjectWindow projectWindow, String labelKey,
			String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		m_log.trace("actionPerformed() --> Start");

		try {

			Component c= Workspace.getInstance().getActiveProjectWindow().getActiveTab();
            // When the active tab is not a QSAR scatter plot, nothing changes and no message is
            // shown.
            if(c instanceof QSARScatterPlot scatterPlot){
				// The new value is the negation of the current one, so firing the action twice
				// restores the original setting.
				scatterPlot.setDisplayResiduals(!(scatterPlot.isDisplayResiduals()));
				// Repaint follows the setter so the plot redraws with or without residuals right
				// away.
				scatterPlot.repaint();
			}

		}

		catch (CACheException cre) {
			// CACheException shows its own error modal, so it is handled before the generic
			// Exception branch.
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(m_parentWindow);
		}

		catch (Exception cee) {
			// Any other exception shows its message in an error dialog titled by the
			// ERROR_TITLE_KEY resource.
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"),
					JOptionPane.ERROR_MESSAGE);
		}

		finally {
		}

		m_log.trace("actionPerformed() --> End");

	}

}
