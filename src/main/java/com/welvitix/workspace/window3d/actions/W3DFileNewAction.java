/*
 * Creates a new chemical sample document from the workspace window template. When a project node
 * is active in the project explorer, the document is also saved into that project's folder as a
 * .csf file and added to the project as a molecule item. With no active project node, only the
 * document is created.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.DocumentType;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Util;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;
import java.io.File;

/**
 * This action creates a new visual Chemical Sample Window
 *
 */
public class W3DFileNewAction extends WorkspaceAction {
    private static final long serialVersionUID = 1L;

    public W3DFileNewAction(WorkspaceMainFrame parentWindow, String labelKey, String iconName, String iconPressedName, String tooltipKey, char accelerator) {
        super(parentWindow, labelKey, iconName, iconPressedName, tooltipKey, accelerator);

    }

    @Override
    protected void performAction(ActionEvent e) throws Exception {
    	
        ChemicalSampleDocument doc = (ChemicalSampleDocument) Workspace.getInstance().createNewDocument(Workspace.getWorkspaceWindowTemplate().getName(), true);
        if (ProjectExplorer.getInstance().getActiveProjectNode() != null) {
        	File projectFolder = ProjectExplorer.getInstance().getActiveProjectNode().getFilePath();
        	File newName = new File(projectFolder, doc.getName() + ".csf");
        	// When the name clashes, ignoring case, the loop tries ChemicalSample1.csf,
        	// ChemicalSample2.csf and so on up to ChemicalSample999.csf, and stops at the first
        	// free one. For example, if ChemicalSample1.csf and ChemicalSample2.csf both exist,
        	// the new file becomes ChemicalSample3.csf.
        	if (Util.fileExistsIgnoreCase(newName)) {
     			for (int i = 1; i < 1000; i++) {
    				newName = new File(projectFolder, "ChemicalSample" + i +".csf");
    				if (!Util.fileExistsIgnoreCase(newName)) {
    					break;
    				}
     			}
        	}
        	// The path, the name and the sample path are all set from the final file before
        	// saving, so the saved document and the project entry refer to the same file.
        	doc.setFilePath(newName);
        	doc.setName(newName.getName());
        	doc.getChemicalSample().setPath(newName.getAbsolutePath());
        	doc.save();
        	ProjectExplorer.getInstance().addItemsToProject(ProjectExplorer.getInstance().getActiveProjectNode(), newName, DocumentType.MOLECULE, false);
        	
        }
    }
}
