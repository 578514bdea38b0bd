package com.welvitix.workspace.actions;

import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.DocumentType;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectNode;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;
import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class NewAction.
 */
public class NewAction extends CACheAction {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** The m log. */
	private static Logger m_log = LogManager.getLogger(NewAction.class);

	/**
	 * Instantiates a new new action.
	 * 
	 * @param name              the name
	 * @param unSelectedIconName the un selected icon name
	 * @param selectedIconName   the selected icon name
	 * @param toolTip            the tip
	 */
	public NewAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);

	}

	/**
	 * Action performed.
	 * 
	 * @param e the e
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		
		try {
			ProjectNode activeProjectNode = ProjectExplorer.getInstance().getActiveProjectNode();
			// With no active project node the action does nothing.
			if (activeProjectNode != null) {
				openNewDocument(activeProjectNode);
			}
			
		} catch (Exception e1) {
			e1.printStackTrace();
			new AWTExceptionHandler().handle(Workspace.getInstance().getFrame(), e1, "Create new document:");
		}
		m_log.trace("actionPerformed() --> End");
	}
	
	/**
	 * Open new document.
	 * 
	 * @param targetNode the target node
	 * 
	 * @throws Exception the exception
	 */
	public static void openNewDocument(DefaultProjectTreeNode targetNode) throws Exception {

		openNewDocument(targetNode, "ChemicalSample");
	}

	/**
	 * Open new document.
	 * 
	 * @param targetNode the target node
	 * @param namePrefix the name prefix
	 * 
	 * @throws Exception the exception
	 */
	public static void openNewDocument(DefaultProjectTreeNode targetNode, String namePrefix) throws Exception {
		m_log.debug("New 3D document -- start");
		File targetFolder = targetNode.getFilePath();
		File newName = new File(targetFolder, namePrefix +  ".csf");

		// A document is created only while a 3D window is still available; otherwise the call
		// returns without any message.
		if (Workspace.getInstance().getAvailable3DWindowCount() > 0) {
			// The cast expects the workspace window template to produce chemical sample documents.
			ChemicalSampleDocument doc = (ChemicalSampleDocument) Workspace.getInstance().createNewDocument(
					Workspace.getWorkspaceWindowTemplate().getName(), true);

			// The existence check ignores case, so "chemicalsample.csf" also blocks
			// "ChemicalSample.csf". Numbering tries ChemicalSample1.csf up to
			// ChemicalSample999.csf and takes the first free name.
			if (Util.fileExistsIgnoreCase(newName)) {
				for (int i = 1; i < 1000; i++) {
					newName = new File(targetFolder, namePrefix + i +  ".csf");
					
					if(!Util.fileExistsIgnoreCase(newName)) {
						break;
					}
				}
			}
			doc.setFilePath(newName);
	
			doc.setName(newName.getAbsolutePath());
			doc.getChemicalSample().setPath(newName.getAbsolutePath());
			// The new document is saved before it is added to the project tree.
			doc.save();
			
			ProjectExplorer.getInstance().addItemsToProject(targetNode, newName, DocumentType.MOLECULE, true);
		}
		m_log.debug("New 3D document -- end");

	}
	

}
