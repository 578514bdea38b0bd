/*
 * Menu action that saves the document in the main frame's active child window, but only when it is
 * a cheminformatics spreadsheet document; with no active window or another document type it does
 * nothing.
 */
package com.welvitix.workspace.cheminfospreadsheet.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.cheminfospreadsheet.ChemInformaticsDocument;

import java.awt.event.ActionEvent;
import java.io.IOException;

public class CIFileSaveAction extends CACheAction {
	private WorkspaceMainFrame m_parentWindow;

   	public CIFileSaveAction(WorkspaceMainFrame parentWindow, final String labelKey, 
   			final String iconName, final String iconPressedName, final String tooltipKey, char accelerator) {

   		super(labelKey, iconName, iconPressedName, tooltipKey, accelerator);
		m_parentWindow = parentWindow;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Document document = m_parentWindow.getActiveChildWindow() == null
				? null : m_parentWindow.getActiveChildWindow().getDocument();
		if (document != null && document instanceof ChemInformaticsDocument) {
			try {
				((ChemInformaticsDocument) document).save();
			} catch (IOException ioe) {
				// A failed save is reported through the shared exception handler, titled with this
				// action's label and the save-error resource text.
				new AWTExceptionHandler().handle(m_parentWindow, 
						ioe, getLabel(), ResourceManager.getResource("CI_SAVE_ERROR"));
			}
		}
	}
}
