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
 * Specifies that molecule be colored according to molecule.
 */
public class W3DViewColorbyMoleculeAction extends WorkspaceUndoableAction
{
    /** log4j logger for this class */
    private static Logger m_log = LogManager.getLogger(W3DViewColorbyMoleculeAction.class);
    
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
    public W3DViewColorbyMoleculeAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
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
        // The snapshot is taken before coloring, so undo restores the previous color scheme.
        m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);

        ChemicalSampleDisplayTypeSetter.colorbyMolecule(chemicalSample, m_chemicalSampleWindow.getWindowPartRef());
        chemicalSample.setIsModified(true);
        m_chemicalSampleWindow.repaint();
        m_chemicalSampleWindow.updateStatusLine();
        // Table listeners are notified as well, so views bound to the sample's tables show the new
        // coloring.
        chemicalSample.fireAllTablesDataChanged();
        // The undo name is the label prefixed with "Color By ". For example, a label of "Molecule"
        // gives "Color By Molecule".
        um.undoableEditHappened(new UndoableEditEvent(e.getSource(), 
        		new WorkspaceUndoableEdit(m_copyForUndo, "Color By " + super.getLabel(), m_chemicalSampleWindow)));
        Util.setWaitCursor(m_parentWindow, false);
    }
}
