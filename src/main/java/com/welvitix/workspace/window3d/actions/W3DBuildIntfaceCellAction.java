/*
 * Builds an interface cell from the sample in the active 3D window by running a wizard, and
 * records an undo step when the wizard reports that the cell changed. performAction checks the
 * active document, the active window class and whether the sample has a periodic box, and shows an
 * information message and stops at the first check that fails. It then searches every project
 * collection for the project whose tree holds the sample's file, using the explorer's active
 * project when none is found. A full copy of the sample is taken before the wizard opens, and that
 * copy becomes the undo state.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectItem;
import com.commonplatform.dataio.Project.ProjectList;
import com.commonplatform.dataio.Project.ProjectManager;
import com.commonplatform.dataio.Project.ProjectObject;
import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.Window;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.modelbuilders.ResourceManager;
import com.welvitix.modelbuilders.cellbuilder.intface.InterfaceBuilderWizard;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

public class W3DBuildIntfaceCellAction extends WorkspaceUndoableAction {
	
	private static final long serialVersionUID = 3443162152126017469L;

	public W3DBuildIntfaceCellAction(WorkspaceMainFrame parentWindow, String labelKey, String toolTipKey) {
		super(parentWindow, labelKey, toolTipKey);
		}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {
	    JFrame owner = Workspace.getInstance().getFrame();
	    Document document = Workspace.getInstance().getActiveDocument();
	    // instanceof is false for null as well, so a missing document ends the action here before
	    // anything is read from it.
	    if(!(document instanceof ChemicalSampleDocument)){
	        JOptionPane.showMessageDialog(owner, "Active document is not a valid cell.",
	        		ResourceManager.getString("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
	        return;
	    }
	    ChemicalSample cs = ((ChemicalSampleDocument)document).getChemicalSample();
	    Window activeWindow = Workspace.getInstance().getActiveView().getWindow();

		// The later cast to Workspace3DChildWindow, made after the wizard reports an update,
		// depends on this check having passed.
		if(!(activeWindow instanceof Workspace3DChildWindow)) {
	        JOptionPane.showMessageDialog(owner,"Internal error: unexpected active window class:\n"+activeWindow.getClass().getName(),
	        		ResourceManager.getString("INTERFACE_CELL_BUILDER"),JOptionPane.INFORMATION_MESSAGE);
	        return;
	    }
	    MDBox currentMDBox = cs.getMDBoxPart().getBox();
	    // A sample whose MDBox part holds no box has no cell for the wizard to work on, so the
	    // action stops here.
	    if(currentMDBox == null){
	        JOptionPane.showMessageDialog(owner, "This document does not contain a cell.",
	        		ResourceManager.getString("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
	        return;
	    }
	    Project hostingProject = null;
	    ArrayList<ProjectList> collection = ProjectManager.getProjectCollections();
		// stop at the first project that contains the sample file
		search:
		for (int i = 0; i < collection.size(); i++) {
			// Each collection's projects are fetched again from the manager by the string form of
			// its root path, not read from the collection entry itself.
			ProjectList projectList = ProjectManager.getProjects(collection.get(i).getRootPath().toString());
        	for(int j = 0; j < projectList.size();j++){
        		Project project = projectList.get(j);
        		if(contains(project, cs.getPath())){
        			hostingProject = project;
        			// The labelled break leaves both loops at once, so the first matching project
        			// in collection order wins, even when the file appears in more than one
        			// project.
        			break search;
        		}
        	}
		}

	    if(hostingProject == null){
	    	// The fallback is used only when no project tree contains the sample path.
	    	hostingProject = ProjectExplorer.getInstance().getActiveProject();
	    }

	    if(hostingProject == null){
	        JOptionPane.showMessageDialog(owner, "Select source project " +
	        		"for the cell to be added.", ResourceManager.getString("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
	        return;
	    }

	    ChemicalSample copyForUndo = null;
		// The copy holds the sample state from before the wizard, so the undo edit registered
		// below can restore it.
		copyForUndo = CACheUndoManager.copyAll(chemicalSample);

	    InterfaceBuilderWizard wizard = new InterfaceBuilderWizard(owner, cs, hostingProject);
	    wizard.show();
	    // A cancelled or unchanged wizard leaves the view untouched and adds no undo entry.
	    if(wizard.isCellUpdated()) {
			Workspace3DChildWindow openedSampleWindow = (Workspace3DChildWindow)activeWindow;
			ViewSettings vset = openedSampleWindow.getChemicalSample().getViewSettings(
					openedSampleWindow.getWindowPartRef());
			// Flagging vertex regeneration and clearing the caches makes the window rebuild its
			// drawing for the new cell before the view is reset to fit it.
			vset.setVertexRegenerationNeeded(true);
			vset.clearCaches();
			openedSampleWindow.fitInWindow(ViewSettings.ResetViewStyle.RESET);
			um.undoableEditHappened(new UndoableEditEvent(true, 
					new WorkspaceUndoableEdit(copyForUndo,
							ResourceManager.getString("INTERFACE_CELL_BUILDER"), 
							(ChemicalSampleChildWindow)activeWindow)));

		}	    
	 }
	
	/**
	 * Searches depth first: a nested Project is searched recursively, and any other item is cast
	 * to ProjectItem and its path compared to csfPath by exact string equality. It returns true at
	 * the first match and false for an empty project. For example, project A holding subproject B
	 * that holds an item at "x.csf" gives true for "x.csf" through the recursive call on B.
	 */
	private boolean contains(Project project, String csfPath) {
		for(ProjectObject object: project.getItems()) {
			if(object instanceof Project) {
				if(contains((Project)object, csfPath))
					return true;
			}
			else {
				if(((ProjectItem)object).getPath().equals(csfPath))
					return true;
			}
		}
		return false;
	}
}
