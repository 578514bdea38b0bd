/*
 * Turns point labels on the scatter plot in the active tab on or off. Each invocation negates the
 * plot's current setting and repaints it, so the state lives only in the plot, not in this action.
 * When the active tab is not a ScatterPlot, nothing changes. Errors are logged and shown in a
 * dialog over the main frame.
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

public class ScatterViewLabelsAction extends PLAction {
    private static Logger m_log = LogManager.getLogger(ScatterViewLabelsAction.class);

    /**
     * Owner of the error dialogs; the projectWindow passed in is not kept.
     */
    private WorkspaceMainFrame m_parentWindow;

    public ScatterViewLabelsAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow,
                                   String labelKey, String tooltipKey) {

        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
    }

    public void actionPerformed(ActionEvent e) {

        m_log.trace("actionPerformed() --> Start");

        try {
            // The target is found through the workspace at click time, so the action always works
            // on the focused tab.
            Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
            if (c instanceof ScatterPlot) {
                ScatterPlot scatterPlot = (ScatterPlot) c;
                // For example, labels that are shown become hidden, and a second click shows them
                // again.
                scatterPlot.setDisplayLabels(!scatterPlot.isDisplayLabels());
                scatterPlot.repaint();
            }
        } catch (CACheException cre) {

            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            // CACheException brings up its own modal; other exceptions fall through to the plain
            // dialog below.
            cre.showErrorModal(m_parentWindow);

        } catch (Exception cee) {

            m_log.error("actionPerformed() --> Caught an exception: ", cee);

            JOptionPane.showMessageDialog(
                    m_parentWindow,
                    cee.getMessage(),
                    ResourceManager.getResource("ERROR_TITLE_KEY"),
                    JOptionPane.ERROR_MESSAGE);

        }

        m_log.trace("actionPerformed() --> End");
    }


}
