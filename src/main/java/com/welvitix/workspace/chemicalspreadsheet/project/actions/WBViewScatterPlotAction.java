/*
 * Swing action that builds a scatter plot from columns of the worksheet in the active project tab
 * and opens it as a new tab. actionPerformed shows a column chooser over the worksheet's data
 * model. Unless the user cancels, it passes one x column and the chosen y columns, with the
 * worksheet, to a new ScatterPlot. No undo entry is made, and errors are logged and shown in a
 * dialog over the parent frame.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLAction;
import com.welvitix.workspace.chemicalspreadsheet.dialog.ScatterColumnChooser;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBViewScatterPlotAction extends PLAction {

	/**
	 * m_log is a static Logger for WBViewScatterPlotAction.class.
	 */
	private static Logger m_log = LogManager.getLogger(WBViewScatterPlotAction.class);
	
	/**
	 * Reference to parent window.
	 */
	private WorkspaceMainFrame m_parentWindow;
	
	/**
	 * Constructor.
	 * 
	 * @param parentWindow
	 * @param projectWindow
	 * @param labelKey
	 * @param tooltipKey
	 */
	public WBViewScatterPlotAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		
		m_parentWindow = parentWindow;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		
		try {
			Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
			
			// Nothing happens unless the active tab is a worksheet.
			if (c instanceof PLWorksheet) {
				PLWorksheet worksheet = (PLWorksheet) c;
				ScatterColumnChooser chooser = new ScatterColumnChooser(worksheet.getDataModel());
				chooser.setLocationRelativeTo(m_parentWindow);
				// The choice is read right after this call, so the chooser must be closed by the
				// time setVisible returns.
				chooser.setVisible(true);
				
				// On cancel, no plot is built and no tab is added.
				if (! chooser.wasCancelled()) {
					Column xColumn = chooser.getXAxisColumn();
					Column[] yColumns = chooser.getYAxisColumns();
					ScatterPlot graph = new ScatterPlot(xColumn, yColumns, worksheet);
					// The active project window is fetched again here, and the plot is added to it
					// as its own tab.
					Workspace.getInstance().getActiveProjectWindow().addTab(graph);
				}
			}
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(m_parentWindow);
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(
					m_parentWindow, 
					cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"),
					JOptionPane.ERROR_MESSAGE);
		} finally {
			
		}
		
		m_log.trace("actionPerformed() --> End");	

	}
}
