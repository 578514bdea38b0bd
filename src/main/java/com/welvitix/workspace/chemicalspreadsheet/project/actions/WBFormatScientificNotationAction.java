/*
 * Sets the "notation" formatting property of the active tab to 1 when that tab is a PLWorksheet,
 * and records the change with the workspace undo manager. actionPerformed first snapshots the
 * worksheet with createDocumentForUndo, then changes the property, then registers a WBUndoableEdit
 * built from that snapshot, and finally repaints. Failures are logged and shown in a dialog owned
 * by the parent window.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

public class WBFormatScientificNotationAction extends PLUndoableAction
{
    /** Handle to the log manager for this class */
    private static Logger m_log = LogManager.getLogger(WBFormatScientificNotationAction.class);
    /** Reference to the parent window */
    private WorkspaceMainFrame m_parentWindow;
    
    /**
     * Constructor for the scientific notation format action
     * @param parentWindow The parent window from which this action was created
     * @param projectWindow The specified project window
     * @param labelKey The label key
     * @param tooltipKey The tooltip key
     */
    public WBFormatScientificNotationAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, String tooltipKey)
    {
        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
    }
    
    /**
     * @see com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        m_log.trace("actionPerformed() --> Start");
        
        CACheUndoManager um = Workspace.getInstance().getUndoManager();

        try
        {   
            Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
            // If the active tab is anything other than a PLWorksheet, including null, instanceof
            // is false, so nothing changes and no edit is registered.
            if (c instanceof PLWorksheet)
            {
                PLWorksheet wb = (PLWorksheet)c;
                // The snapshot must be taken before setFormattingProperty runs, so the edit is
                // built from the worksheet as it was before the notation changed.
                Document copy = wb.createDocumentForUndo();
                // This action writes 1; the standard notation action writes 0 to the same
                // property.
                PLWorksheet.setFormattingProperty(wb, "notation", 1);
                // The edit is registered only after the property is set, so if
                // setFormattingProperty throws, no edit reaches the undo manager and control goes
                // to the catch blocks.
                um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WBUndoableEdit(ResourceManager.getResource("SCIENTIFIC_NOTATION"), wb, copy)));
                wb.resizeAndRepaint();
            }
        }
        catch (CACheException cre)
        {
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(m_parentWindow);
        }                   
        catch (Exception cee)
        {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        }   
        
        m_log.trace("actionPerformed() --> End");
    }
    
    /**
     * canUndo and canRedo always report true, and undo and redo here only trace entry and exit.
     */
    public boolean canUndo() 
    {
        return true;
    }

    public void undo() 
    {
        m_log.trace("undo() --> Start");
        
        m_log.trace("undo() --> End");
    }

    public boolean canRedo() 
    {
        return true;
    }

    public void redo() 
    {
        m_log.trace("redo() --> Start");
        
        m_log.trace("redo() --> End");
    }
}
