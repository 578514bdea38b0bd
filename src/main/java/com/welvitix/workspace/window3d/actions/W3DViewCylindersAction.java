package com.welvitix.workspace.window3d.actions;

import com.commonplatform.visualization.ChemicalSampleDisplayTypeSetter;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Displays molecule using cylinders.
 */
public class W3DViewCylindersAction extends WorkspaceUndoableAction
{
    /** log4j logger for this class */
    private static Logger m_log = LogManager.getLogger(W3DViewCylindersAction.class);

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
    public W3DViewCylindersAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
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
        Util.setWaitCursor(m_parentWindow, true);
        // The snapshot is taken before the display type changes, so undo brings back the previous
        // representation.
        m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);

        // The window's part ref is passed so the cylinder style is applied to this window's part
        // of the sample.
        ChemicalSampleDisplayTypeSetter.displayAsCylinders(chemicalSample, m_chemicalSampleWindow.getWindowPartRef());
        chemicalSample.setIsModified(true);
        m_chemicalSampleWindow.repaint();
        m_chemicalSampleWindow.updateStatusLine();
        // The edit is registered only after the change is applied and the window refreshed. It
        // carries the pre-change copy, with the action label as the undo name.
        um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
        Util.setWaitCursor(m_parentWindow, false);
    }
}
