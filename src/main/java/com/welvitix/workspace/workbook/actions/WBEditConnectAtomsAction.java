package com.welvitix.workspace.workbook.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The WBEditConnectAtomsAction connects the atoms of the workbook's chemical sample.
 */
public class WBEditConnectAtomsAction extends UndoableCACheAction
{
    /** Logging for this class. **/
    private static Logger m_log = LogManager.getLogger(WBEditConnectAtomsAction.class);

    /** The parent window. */
    private WorkbookWindow m_parentWindow;
    
    /** Copy of the ChemicalSample for undo purposes. */
    private ChemicalSample m_copyForUndo;
    
    /**
     * The Constructor.
     *
     * @param parentWindow   The parent window.
     * @param labelKey    The key for the action's label.
     * @param iconName    The name of the action's icon to be displayed during normal conditions.
     * @param iconPressedName    The name of the action's icon to be displayed when the button is depressed.
     * @param tooltipKey  The key for the action's tool tip.
     * @param accelerator The keyboard accelerator to be used for the action.
     */
    public WBEditConnectAtomsAction(WorkbookWindow parentWindow, String labelKey, String iconName, String iconPressedName, String tooltipKey, char accelerator)
    {
        super(labelKey, iconName, iconPressedName, tooltipKey, accelerator);
        m_parentWindow = parentWindow;
    }
    
    /**
     * Releases the references held by this action.
     */
    public void destroy()
    {
        // Releases the references held by this action. The action must not run after this, because
        // actionPerformed uses the parent window without a null check.
        m_parentWindow = null;
        m_copyForUndo = null;
    }
    
    public void actionPerformed(ActionEvent e)
    {
        m_log.trace("actionPerformed() --> Start");
        
        CACheUndoManager um = Workspace.getInstance().getUndoManager();
        ChemicalSample chemsamp = m_parentWindow.getChemicalSample();
        // The snapshot is taken before connectAtoms runs, so undo restores the sample as it was
        // before the atoms were connected.
        m_copyForUndo = CACheUndoManager.copyAll(chemsamp);
        chemsamp.connectAtoms();
        // Every table is told the data changed, so all views of the sample show the result.
        chemsamp.fireAllTablesDataChanged();
        
        // Add the edit to the undo manager.
        um.undoableEditHappened(new UndoableEditEvent(e.getSource(), 
                                                      new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_parentWindow)));
        
        // The edit now holds the snapshot. There is no try/finally here, so if an exception is
        // thrown above, the field keeps the copy until the next run or destroy().
        m_copyForUndo = null;
        m_log.trace("actionPerformed() --> End");
    }
}
