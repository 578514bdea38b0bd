/*
 * Opens the model manager dialog in MANAGE mode, but only when the active child window holds a
 * cheminformatics document; the dialog receives only the main frame and a new
 * ChemInformaticsModelManager, not the document.
 */
package com.welvitix.workspace.cheminfospreadsheet.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.cheminfospreadsheet.ChemInformaticsDocument;
import com.welvitix.workspace.cheminfospreadsheet.ChemInformaticsModelManager;
import com.welvitix.workspace.cheminfospreadsheet.ChemInformaticsModelsDialog;

import java.awt.event.ActionEvent;
import java.io.IOException;

public class CISARManageAction extends CACheAction {
	private WorkspaceMainFrame m_parentWindow;

	public CISARManageAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
			// A missing active window yields a null document, which the check below turns into a
			// no-op.
			Document document = m_parentWindow.getActiveChildWindow() == null ? null : m_parentWindow.getActiveChildWindow().getDocument();
		if (document != null && document instanceof ChemInformaticsDocument) {
			ChemInformaticsModelsDialog dialog = null;
			// An IOException from creating the manager or the dialog is reported as a
			// model-manager load failure, and no dialog is shown.
			try {
				ChemInformaticsModelManager modelManager = new ChemInformaticsModelManager();
				dialog = new ChemInformaticsModelsDialog(m_parentWindow, modelManager, ChemInformaticsModelsDialog.UseCase.MANAGE);
				dialog.setVisible(true);
			} catch (IOException ioe) {
				new AWTExceptionHandler().handle(m_parentWindow,
						ioe, getLabel(), ResourceManager.getString("CI_MODEL_MANAGER_LOAD_FAILED"));
			}
		}
	}
}
