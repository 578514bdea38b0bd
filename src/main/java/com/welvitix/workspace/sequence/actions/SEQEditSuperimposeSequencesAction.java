/*
 * Superimposes one or more probe samples onto a target sample chosen in a dialog, optionally on a
 * new sample file created next to the parent window's sample. The target is copied for undo before
 * anything changes. In the new-window case the target's contents are pasted into a fresh sample,
 * which then becomes the target. Each probe is marked with a '~Probe' group. A probe from another
 * sample has the fragments of that group's atoms copied into the target, and then a
 * SuperimposeEngine fits it against the target's '~Target' group. Afterwards the target group is
 * deleted or selected as the dialog says, a new sample is saved and added to the project, and an
 * undo edit is registered.
 */
package com.welvitix.workspace.sequence.actions;

import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.CACheFileType;
import com.welvitix.DocumentType;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SuperimposeEngine;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.SuperimposeSequenceDialog;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.IdentityHashMap;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SEQEditSuperimposeSequencesAction extends UndoableCACheAction {

    private static Logger m_log = LogManager.getLogger(SEQEditSuperimposeSequencesAction.class);

    private SequenceWindow m_parentWindow;

    public SEQEditSuperimposeSequencesAction(SequenceWindow parentWindow, String labelKey,
            String tooltipKey) {
        
        super(labelKey, tooltipKey);
        
        m_parentWindow = parentWindow;
        
    }

    @Override
    public void destroy() {
        m_parentWindow = null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        
        m_log.trace("actionPerformed() --> Start");

        CACheUndoManager um = Workspace.getInstance().getUndoManager();

        try {

            // This sample is used only to find the folder in which a new-window result is saved.
            ChemicalSample chemsamp = m_parentWindow.getChemicalSample();

            SuperimposeSequenceDialog sgd =
                    new SuperimposeSequenceDialog(m_parentWindow);

            sgd.setVisible(true);

            if (!sgd.wasCancelled()) {

                final ChemSampSharedContainer targetChemicalSampleContainer = sgd.getTargetChemicalSample();
                ChemicalSample targetChemicalSample = targetChemicalSampleContainer.getChemicalSample();
                // The copy of the chosen target is taken before any change, so the undo edit holds
                // the state from before any change, even when the target ends up in a new sample.
                ChemicalSample copyForUndo = CACheUndoManager.copyAll(targetChemicalSample);
                
                // The window is looked up before targetChemicalSample may be replaced by a new
                // sample, so the undo edit always refers to the window of the sample that was
                // copied.
                Workspace3DChildWindow window = Workspace.getInstance()
                        .getWorkspace3DChildWindow(targetChemicalSample.getPath());

                DefaultProjectTreeNode targetNode = null;
                File targetFolder = null;
                File newName = null;
                
                if (sgd.superimposeInNewWindow()) {
                    targetFolder = new File(chemsamp.getDirectoryPath());
                    targetNode = ProjectExplorer
                            .getInstance().getProjectPaths()
                            .getNode(targetFolder);
                    newName = new File(targetFolder, "Superposition Results.csf");
                    // The window count is checked before any file or sample is made, so when it is
                    // exhausted the catch block reports the failure and the target is not changed.
                    if (Workspace.getInstance().getAvailable3DWindowCount() <= 0) {
                        throw new Exception("Too many 3D windows");
                    }
                    // Names are checked without regard to case, trying suffixes 1 to 999. If
                    // 'Superposition Results.csf' and 'Superposition Results 1.csf' exist, the
                    // result is 'Superposition Results 2.csf'; if all exist, the loop ends on the
                    // 999 name.
                    if (Util.fileExistsIgnoreCase(newName)) {
                        for (int i = 1; i < 1000; i++) {
                            newName = new File(targetFolder, "Superposition Results " + i + ".csf");
                            if (!Util.fileExistsIgnoreCase(newName)) break;
                        }
                    }
                    ChemicalSample newChemicalSample = new ChemicalSample(newName.getAbsolutePath(),
                            CACheFileType.CSF);
                    ChemSampSharedContainer chemSampSharedContainer =
                            new ChemSampSharedContainer(newChemicalSample);
                    newChemicalSample.pasteAndReturnFirstGroupPartRef(targetChemicalSample);
                    // From here on every change goes to the new sample, so the sample chosen as
                    // target keeps its contents.
                    targetChemicalSample = newChemicalSample;
                    Workspace.getInstance()
                    .newChemicalSampleDocument(chemSampSharedContainer);
                }

                // The '~Target' group marks the target's atoms for the engine and for the
                // delete-or-select step after the loop.
                PartRef targetPartRef = targetChemicalSample.createCAGroup("~Target");
                Groups targetGroups = targetChemicalSample.getGroups();

                for (ChemSampSharedContainer probeContainer : sgd.getProbeChemicalSamples()) {

                    ChemicalSample probeChemicalSample = probeContainer.getChemicalSample();
                    // The '~Probe' group is created in the probe's own sample first, so its atoms
                    // can be found and copied.
                    PartRef probePartRef = probeChemicalSample.createCAGroup("~Probe");
                    // The test compares references: when the probe is the target sample itself,
                    // its group already lives in the target and nothing is copied.
                    if (probeChemicalSample != targetChemicalSample) {
                        Groups probeGroups = probeChemicalSample.getGroups();
                        Atoms probeAtoms = probeChemicalSample.getAtomsTable();
                        PartRef[] atomPartRefs = probeGroups.getGroupAtoms(probePartRef);
                        // TSELECT1 is cleared, then flagFragment is called for each group atom
                        // that does not yet carry TSELECT1, so atoms already reached through an
                        // earlier atom's fragment are not flagged again.
                        probeChemicalSample.clearAllSelectionFlag(SelFlag.TSELECT1);
                        for (int i = 0; i < atomPartRefs.length; i++) {
                            if (!probeAtoms.isSelected(atomPartRefs[i], SelFlag.TSELECT1)) {
                                probeChemicalSample.flagFragment(atomPartRefs[i], SelFlag.TSELECT1, SelFlag.TSELECT2);
                            }
                        }
                        probeGroups.refreshGroupSelectionFlag(SelFlag.TSELECT1);
                        // Only objects carrying TSELECT1 are copied, and pasting them into the
                        // target yields a map from each copied PartRef to its new one.
                        ChemicalSample selectedProbeFragments = probeChemicalSample.copy(null, SelFlag.TSELECT1);
                        IdentityHashMap<PartRef, PartRef> oldToNewPartRefs =
                                targetChemicalSample.pasteAndReturnOldToNewPartRefsMap(
                                selectedProbeFragments, null);
                        // The temporary group is removed from the probe sample. The map is keyed
                        // by identity, so the old PartRef object still finds its pasted
                        // counterpart in the target.
                        probeGroups.deleteUnSafe(probePartRef);
                        probePartRef = oldToNewPartRefs.get(probePartRef);
                        oldToNewPartRefs = null;
                    }
                    SuperimposeEngine superimposeEngine = new SuperimposeEngine();
                    // The engine works on the target's groups, fitting the probe group, now in the
                    // target, against the '~Target' group with TSELECT2 as the flag.
                    PartRef superpositionPartRef =
                            superimposeEngine.superimpose(
                                        targetGroups,
                                        probePartRef,
                                        targetPartRef,
                                        SelFlag.TSELECT2);

                    /* If the group was superimposed, select the superposition
                     * and make sure the superposition sample part exists.
                     */
                    targetChemicalSample.emptySelection();
                    // When the engine returns null only the probe group is selected below. Because
                    // emptySelection runs at the start of each pass, only the last probe's results
                    // remain selected after the loop.
                    if (superpositionPartRef != null) {
                        targetChemicalSample.selectPartRef(superpositionPartRef);
                        targetChemicalSample.getOrMakeSamplePart(DataDictionary.SUPERPOSITIONID);
                    }
                    targetGroups.selectObjectsInGroup(probePartRef, SelFlag.USELECT, null);
                }

                if (sgd.probeDeletesTarget()) {
                    targetChemicalSample.clearAllSelectionFlag(SelFlag.TSELECT2);
                    PartRef[] targetAtoms = targetGroups.getGroupAtoms(targetPartRef);
                    // The fragment reached from the first atom of the '~Target' group is flagged
                    // with TSELECT2 and then deleted; an empty group makes this index throw, which
                    // the catch block reports.
                    targetChemicalSample.flagFragment(targetAtoms[0], SelFlag.TSELECT2, SelFlag.TSELECT3);
                    targetChemicalSample.deleteSelectedObjects(SelFlag.TSELECT2);
                } else {
                    targetGroups.selectObjectsInGroup(targetPartRef, SelFlag.USELECT, null);
                }
                
                targetChemicalSample.fireAllTablesDataChanged();
                if (sgd.superimposeInNewWindow()) {
                    // The active document is taken to be the one opened by
                    // newChemicalSampleDocument above, and it is renamed to the chosen file before
                    // it is saved and added to the project.
                    ChemicalSampleDocument doc = (ChemicalSampleDocument) Workspace.getInstance()
                        .getActiveDocument();
                    doc.setName(newName.getAbsolutePath());
                    doc.getChemicalSample().setPath(newName.getAbsolutePath());
                    doc.save();
                    ProjectExplorer.getInstance().addItemsToProject(targetNode,
                            newName, DocumentType.MOLECULE, true);
                }
                
                // The edit carries the copy taken before any change, together with the window
                // found before the target was swapped.
                um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
                        new WorkspaceUndoableEdit(
                                copyForUndo, super.getLabel(), window)));
            }
        }
        catch (final Exception cee) {
            // Every failure in this action, including the window-count exception, is passed to
            // AWTExceptionHandler under the action's resource name.
            String actionName = ResourceManager.getResource("EDIT_SUPERIMPOSE_SEQ");
            new AWTExceptionHandler().handle(m_parentWindow, cee, actionName);
        }
        
        m_log.trace("actionPerformed() --> End");
    }

    public boolean canUndo() {
        return true;
    }

    public void undo() {        
    }

    public boolean canRedo() {
        return true;
    }

    public void redo() {
    }

}
