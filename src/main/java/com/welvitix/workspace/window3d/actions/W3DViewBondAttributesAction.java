package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.BondAttributes;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.BondAttributesDialog;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shows a dialog for changing the bond attributes of the molecule.
 */
public class W3DViewBondAttributesAction extends WorkspaceUndoableAction
{
    /** log4j logger for this class */
    private static Logger m_log = LogManager.getLogger(W3DViewBondAttributesAction.class);
    
    /**
     * Constructor.
     * 
     * @param parentWindow
     *            parent frame object
     * @param labelKey
     *            Key for entry in resource that is used for label.
     * @param tooltipKey
     *            Key for tooltip text; if not null, removes tooltip.
     */
    public W3DViewBondAttributesAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
    {
        super(parentWindow, labelKey, tooltipKey);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.welvitix.workspace.WorkspaceUndoableAction#performAction(java.awt.event.ActionEvent,
     * com.welvitix.chemicalsample.ChemicalSample, com.welvitix.workspace.CACheUndoManager)
     */
    @Override
    protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception
    {
        // The copy is taken before the dialog opens, so it holds the attributes from before any
        // edits in the dialog. It is taken even if the user later cancels.
        m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);
        BondAttributes bondAttributes = chemicalSample.getBondAttributes(m_chemicalSampleWindow.getWindowPartRef());
        BondAttributesDialog dialog = new BondAttributesDialog(m_chemicalSampleWindow, bondAttributes);
        dialog.setLocationRelativeTo(m_parentWindow);
        dialog.setVisible(true);

        // On cancel nothing is written and no undo edit is registered, so the undo history grows
        // only when attributes are actually applied.
        if (!dialog.isCancelled())
        {
            // The dialog's values replace the attributes read earlier and are written back to the
            // same window part they were read from.
            bondAttributes = dialog.getBondAttributesFromDialog();
            bondAttributes.setInChemicalSample(chemicalSample, m_chemicalSampleWindow.getWindowPartRef());
            chemicalSample.setIsModified(true);
            // Table listeners are notified so views bound to the sample pick up the new bond
            // attributes.
            chemicalSample.fireAllTablesDataChanged();
            um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
        }
    }
}
