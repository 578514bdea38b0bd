/*
 * Superimposes one or more probe groups onto a target group chosen in SuperimposeGroupsDialog.
 * After the dialog closes, it snapshots the target sample for undo and collects each probe's
 * sample and part reference. When a new window is requested, it copies the target window's
 * contents into a new sample named "Superposition Results", numbered if that name is taken, and
 * remaps the target and same-sample probes to the copy by group name. Each probe from another
 * sample is pasted into the target sample before SuperimposeEngine runs, and the selection is then
 * rebuilt, optionally deleting the target group. A new-window result is saved and added to the
 * project, and one undo edit is registered.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.CACheFileType;
import com.welvitix.DocumentType;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SuperimposeEngine;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.SuperimposeGroupsDialog;
import com.welvitix.workspace.group.GroupForTreeModel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.IdentityHashMap;

import javax.swing.event.UndoableEditEvent;

/**
 * Superimpose on groups.
 */
public class W3DAnalyzeSuperimposeGroupsAction extends WorkspaceUndoableAction {
	private static final long serialVersionUID = 1L;

	public W3DAnalyzeSuperimposeGroupsAction(WorkspaceMainFrame aMainFrame, String label, String iconName) {
		super(aMainFrame, label, iconName);
	}

	protected void performAction(ActionEvent e, ChemicalSample aChemicalSample, CACheUndoManager aUndoManager)
			throws Exception {
		SuperimposeGroupsDialog superimposeGroupsDialog = new SuperimposeGroupsDialog(m_chemicalSampleWindow);
		superimposeGroupsDialog.setLocationRelativeTo(m_parentWindow);
		superimposeGroupsDialog.setVisible(true);

		if (!superimposeGroupsDialog.wasCancelled()) {

			GroupForTreeModel targetGroup = superimposeGroupsDialog.getTargetGroup();

			GroupForTreeModel[] probeGroups = superimposeGroupsDialog.getAllProbeGroups();

			ChemicalSample targetChemicalSample = targetGroup.getChemicalSample();
			// The snapshot is of the target group's sample, which need not be the sample the
			// action was invoked on.
			m_copyForUndo = CACheUndoManager.copyAll(targetChemicalSample);

			PartRef targetPartRef = targetGroup.getPartRef();
			Groups targetGroups = targetChemicalSample.getGroups();

			// Collect probe groups
			ChemicalSample[] probeChemicalSampleTable = new ChemicalSample[probeGroups.length];
			PartRef[] probePartRefTable = new PartRef[probeGroups.length];

			for (int i = 0; i < probeGroups.length; i++) {
				probeChemicalSampleTable[i] = probeGroups[i].getChemicalSample();
				probePartRefTable[i] = probeGroups[i].getPartRef();
			}

			DefaultProjectTreeNode targetNode = null;
			File newName = null;

			if (superimposeGroupsDialog.superimposeInNewWindow()) {

				File targetFolder = new File(aChemicalSample.getDirectoryPath());
				// Project tree node for the folder, used at the end to register the saved result
				// file.
				targetNode = ProjectExplorer.getInstance().getProjectPaths().getNode(targetFolder);

				newName = new File(targetFolder, "Superposition Results.csf");

				// Checked before anything is created, so having no free 3D window aborts the
				// action with an exception.
				if (Workspace.getInstance().getAvailable3DWindowCount() <= 0) {
					throw new Exception("Too many 3D windows");
				}

				if (Util.fileExistsIgnoreCase(newName)) {
					// Suffixes are tried from 1 upward: if "Superposition Results.csf" and
					// "Superposition Results 1.csf" both exist, "Superposition Results 2.csf" is
					// used; comparisons ignore case.
					for (int i = 1; i < 1000; i++) {
						newName = new File(targetFolder, "Superposition Results " + i + ".csf");
						if (!Util.fileExistsIgnoreCase(newName)) {
							break;
						}
					}
				}

				ChemicalSample newChemicalSample = new ChemicalSample(newName.getAbsolutePath(), CACheFileType.CSF);
				ChemSampSharedContainer chemSampSharedContainer = new ChemSampSharedContainer(newChemicalSample);

				PartRef targetWindowPartRef = targetGroup.getWindowPartRef();

				// Copies what the target group's window holds into the new sample; groups in the
				// copy are then found by name below.
				newChemicalSample.pasteAndReturnFirstGroupPartRef(targetChemicalSample, targetWindowPartRef);

				for (int i = 0; i < probeGroups.length; i++) {

					// Probes that lived in the original target sample now live in the copy, so
					// their sample is swapped and their reference is looked up by group name,
					// taking the first match.
					if (probeChemicalSampleTable[i] == targetChemicalSample) {
						probeChemicalSampleTable[i] = newChemicalSample;

						// Look up the probe group by name in the new sample

						String probeName = probeGroups[i].getName();

						PartRef[] probePartRefs = newChemicalSample.getGroups().getGroupByName(probeName);

						probePartRefTable[i] = probePartRefs[0];
					}
				}

				// The target is remapped the same way, by name and first match, so later engine
				// calls work entirely within the new sample.
				targetPartRef = newChemicalSample.getGroups().getGroupByName(targetGroup.getName())[0];

				targetChemicalSample = newChemicalSample;
				targetGroups = targetChemicalSample.getGroups();

				// Open a new 3D window with the new sample
				Workspace.getInstance().constructNew3DWindow(chemSampSharedContainer);
			}

			for (int i = 0; i < probeGroups.length; i++) {
				ChemicalSample probeChemicalSample = probeChemicalSampleTable[i];
				PartRef probePartRef = probePartRefTable[i];

				// A probe from another sample is pasted into the target sample first, and its
				// reference is translated through the old-to-new map, so the engine works on parts
				// of a single Groups table.
				if (probeChemicalSample != targetChemicalSample) {
					IdentityHashMap<PartRef, PartRef> oldToNewPartRefs = targetChemicalSample
							.pasteAndReturnOldToNewPartRefsMap(probeChemicalSample, probeGroups[i].getWindowPartRef());

					probePartRef = oldToNewPartRefs.get(probePartRef);

					oldToNewPartRefs = null; // Don't need any more;
				}

				SuperimposeEngine superimposeEngine = new SuperimposeEngine();

				PartRef superpositionPartRef = superimposeEngine.superimpose(targetGroups, probePartRef, targetPartRef);

				// The selection is cleared for each probe, so after the loop it reflects only the
				// last probe's superposition plus the groups reselected below.
				targetChemicalSample.emptySelection(); // clears selection flags

				if (superpositionPartRef != null) {
					targetChemicalSample.selectPartRef(superpositionPartRef);
				}

				// TSELECT2 is cleared first so that only the target group's objects are marked and
				// deleted; otherwise the target group joins the user selection.
				if (superimposeGroupsDialog.probeDeletesTarget()) {

					targetChemicalSample.clearAllSelectionFlag(SelFlag.TSELECT2);
					targetGroups.selectObjectsInGroup(targetPartRef, SelFlag.TSELECT2, null);
					targetChemicalSample.deleteSelectedObjects(SelFlag.TSELECT2);
				} else {
					targetGroups.selectObjectsInGroup(targetPartRef, SelFlag.USELECT, null);
				}
				targetGroups.selectObjectsInGroup(probePartRef, SelFlag.USELECT, null);

				targetChemicalSample.fireAllTablesDataChanged();
			}

			targetChemicalSample.setIsModified(true);

			// Relies on the active document being the window constructNew3DWindow just opened; it
			// is renamed, given the new path and saved before being added to the project.
			if (superimposeGroupsDialog.superimposeInNewWindow()) {
				ChemicalSampleDocument doc = (ChemicalSampleDocument) Workspace.getInstance().getActiveDocument();
				doc.setName(newName.getAbsolutePath());
				doc.getChemicalSample().setPath(newName.getAbsolutePath());

				doc.save();

				ProjectExplorer.getInstance().addItemsToProject(targetNode, newName, DocumentType.MOLECULE, true);
			}

			aUndoManager.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(
					m_copyForUndo, "Superimpose " + super.getLabel(), m_chemicalSampleWindow)));
		}
	}
}
