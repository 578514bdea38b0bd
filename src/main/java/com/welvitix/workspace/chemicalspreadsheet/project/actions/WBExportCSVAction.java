/*
 * Exports the document of the active child window to CSV when that document is a project leader
 * document; other document types are ignored. An IOException from the export goes to the shared
 * AWT exception handler with this action's label as its context.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLAction;

import java.awt.event.ActionEvent;
import java.io.IOException;

public class WBExportCSVAction extends PLAction{

	
	
	/*
	 *  ParentWindow
	 */
	private WorkspaceMainFrame m_parentWindow = null;
	
	public WBExportCSVAction(WorkspaceMainFrame parentWindow,  String labelKey, String tooltipKey){
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		
		try {
			Document document = m_parentWindow.getActiveChildWindow().getDocument();
			if(document !=null && document instanceof ProjectLeaderDocument) {
				((ProjectLeaderDocument)document).exportCSV();				
			}
		} catch (IOException ioe) {
			new AWTExceptionHandler().handle(m_parentWindow, ioe, getLabel());
		}
	}

}
