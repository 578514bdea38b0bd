/*
 * Switches one Y series of the scatter plot in the active tab between shown and hidden, then
 * repaints the plot. Each instance is bound to a single series index at construction. The plot is
 * looked up from the active project window each time the action fires rather than stored. Errors
 * are logged and shown in a dialog owned by the parent frame.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Toggles visibility for a Y column series in a scatter plot.
 * 
 * <p>The index selects which Y series is toggled.</p>
 */
public class QSARScatterViewYColumnsAction extends PLAction {

	/**
	 * Logger for this class
	 */
	private static Logger m_log = LogManager
			.getLogger(QSARScatterViewYColumnsAction.class);
	/**
	 * Owner for the error dialogs shown by actionPerformed.
	 */
	private WorkspaceMainFrame m_parentWindow = null;
	
	/**
	 * Index of the Y series this action toggles; it is passed unchanged to isDisplayYs and
	 * setDisplayYs.
	 */
	private int m_index;

	/**
	 * 
	 * @param parentWindow WorkspaceMainFrame
	 * @param projectWindow ProjectWindow
	 * @param labelKey String
	 * @param tooltipKey String
	 * @param index int
	 */
	public QSARScatterViewYColumnsAction (WorkspaceMainFrame parentWindow,
			ProjectWindow projectWindow, String labelKey,
			String tooltipKey, int index) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
		m_index = index;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		m_log.trace("actionPerformed() --> Start");

		try {

			Component c= Workspace.getInstance().getActiveProjectWindow().getActiveTab();
            // Matches any ScatterPlot, including subclasses; other tab types are ignored without a
            // message.
            if(c instanceof ScatterPlot scatterPlot){
				scatterPlot.getYColumns();
				// Example: if series 2 is shown, an action with index 2 reads true and sets false,
				// hiding it; firing it again shows the series.
				scatterPlot.setDisplayYs(m_index, !(scatterPlot.isDisplayYs(m_index)));
				// Repaint follows the setter so the series appears or disappears immediately.
				scatterPlot.repaint();
			}

		}

		catch (CACheException cre) {
			// CACheException shows its own error modal, so it is caught before the generic
			// Exception branch.
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(m_parentWindow);
		}

		catch (Exception cee) {
			// Any other exception shows its message under the ERROR_TITLE_KEY title.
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
