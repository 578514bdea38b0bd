/*
 * Groups the atoms of the active document's chemical sample into molecules, shows a summary of the
 * result, and records an undo step only when grouping changed the sample. The full copy is taken
 * before Groupper runs, so undo returns the sample to its ungrouped state.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class W3DEditGroupMoleculesAction extends WorkspaceUndoableAction {

    private static final long serialVersionUID = 1L;

    public W3DEditGroupMoleculesAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
    }

    @Override
    protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager caCacheUndoManagerCopy) throws Exception {

        JFrame owner = Workspace.getInstance().getFrame();
        Document document = Workspace.getInstance().getActiveDocument();

        // A null active document fails this test as well, so the error is shown and nothing is
        // copied or grouped.
        if (!(document instanceof ChemicalSampleDocument)) {
            MDMEActionTool.showErrorOfActiveDocClass(owner, document);
            return;
        }

        ChemicalSampleDocument csDoc = (ChemicalSampleDocument) document;
        ChemicalSample cs = csDoc.getChemicalSample();
        // The copy comes from the document's sample, not the chemicalSample argument, and is taken
        // before groupAtoms changes that sample.
        ChemicalSample copyForUndo = CACheUndoManager.copyAll(cs);

        Groupper groupper = new Groupper(cs);
        groupper.groupAtoms();
        MDMEActionTool.showInfoOfGroupingResults(owner, groupper);
        if (groupper.isCSModified())
            MDMEActionTool.registerUndoableEvent(this, copyForUndo, ResourceManager.getResource("EDIT_GROUP_MOL"));

    }

}
