/*
 * Opens another view of the workspace's active document, rendered by Workspace3DView. Any
 * exception is only printed to stderr; the user gets no dialog.
 */
package com.welvitix.workspace.actions;

import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public class NewWorkspace3DViewAction extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
            Workspace app = Workspace.getInstance();
            app.createNewDocumentView(app.getActiveDocument(), Workspace3DView.class);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
		
	}

}
