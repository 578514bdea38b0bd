/*
 * Opens the infinite chain builder dialog for the active project once the workspace state allows
 * it. The checks run in this order: the active document must be a ChemicalSampleDocument, the
 * active view's window must be a Workspace3DChildWindow, a project must be active and neither
 * archived nor locked, and the sample must have an MD box. Each failure shows an information
 * dialog and returns. Although the class extends the undoable action base, it takes no snapshot
 * and reports no edit to the undo manager.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.Window;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.modelbuilders.cellbuilder.infinite.InfiniteChainBuilder;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class W3DBuildInfiniteChainAction extends WorkspaceUndoableAction {

	private static final long serialVersionUID = -3672874188554517360L;

	public W3DBuildInfiniteChainAction(WorkspaceMainFrame parentWindow, String labelKey, String toolTipKey) {
		super(parentWindow, labelKey, toolTipKey);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {

		Util.setWaitCursor(m_parentWindow, true);
		JFrame frame = Workspace.getInstance().getFrame();
		Document document = Workspace.getInstance().getActiveDocument();
		// instanceof is false for a null document, so having no active document is reported with
		// the same message as a document of the wrong type.
		if (!(document instanceof ChemicalSampleDocument)) {
			JOptionPane.showMessageDialog(frame, "Active document is not a valid cell.",
					ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (!(document instanceof ChemicalSampleDocument)) {
			JOptionPane.showMessageDialog(frame, "Active document is not a valid cell.",
					ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		Window activeWindow = Workspace.getInstance().getActiveView().getWindow();
		// The error text includes the runtime class name of the active window.
		if (!(activeWindow instanceof Workspace3DChildWindow)) {
			JOptionPane.showMessageDialog(frame,
					"Internal error: unexpected active window class:\n" + activeWindow.getClass().getName(),
					ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		Project selectedProject = ProjectExplorer.getInstance().getActiveProject();

		if (selectedProject == null) {
			JOptionPane.showMessageDialog(frame, "Select the project you want to work with.",
					ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (selectedProject.isArchived()) {
			JOptionPane.showMessageDialog(frame, "You cannot add items to archived projects.",
					ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (selectedProject.isLocked()) {
			JOptionPane.showMessageDialog(frame, "You cannot add items to locked projects.",
					ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// The box is read from the chemicalSample passed in by the base class, not from the
		// document checked above. A null box means the sample has no MD periodic box, and the
		// builder is not opened.
		MDBox currentMDBox = chemicalSample.getMDBoxPart().getBox();
		if (currentMDBox == null) {
			JOptionPane.showMessageDialog(frame, "MD Periodic Box must be present for multiplying.",
					ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
			return;

		}

		// The active project is given as both the second and the third argument. The project
		// explorer is registered as a listener before the dialog is made visible.
		InfiniteChainBuilder dialog = new InfiniteChainBuilder(frame, selectedProject, selectedProject, "infinitecell");
		dialog.addListener(ProjectExplorer.getInstance());
		dialog.setVisible(true);
	}
}
