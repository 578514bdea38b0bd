/*
 * Opens an additional 3D view on the active document and marks that document modified. Any
 * exception raised while doing so is logged here and not passed on to the caller.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DView;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DAnalyzeNew3DWindowAction extends WorkspaceAction {
	
	private static final long serialVersionUID = 1L;
	
	private static Logger m_log= LogManager.getLogger(W3DAnalyzeNew3DWindowAction.class);
	
	public W3DAnalyzeNew3DWindowAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow,labelKey,tooltipKey);
	}
	
	@Override
	protected void performAction(ActionEvent e) throws Exception {

		try {
			Workspace app=Workspace.getInstance();
			Document doc=app.getActiveDocument();
			// With no active document the action does nothing.
			if (doc!=null) {
				app.createNewDocumentView(doc, Workspace3DView.class);
				// Reached only if createNewDocumentView returned normally; if it throws, the
				// modified flag is left as it was.
				doc.setModified(true);
			}
		}
		catch (Exception ex) {
			m_log.error("Cannot create another 3D view",ex);
		}
	}

}
