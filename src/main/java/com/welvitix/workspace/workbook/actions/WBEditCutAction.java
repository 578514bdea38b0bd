package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.ui.CACheComboBox;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.workbook.SamplePartSheet;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Action for cutting samples from workbook or 3d window
 */
public class WBEditCutAction extends UndoableCACheAction
{
    /** Logging for this class. */
    private static Logger m_log = LogManager.getLogger(WBEditCutAction.class);
    
    /** The parent window. */
    private ChemicalSampleChildWindow m_parentWindow;
    
    /** The active table within the parent window.  */
    private SamplePartSheet m_activeTable;
    
    /** The chemical sample from the parent window. */
    private ChemicalSample m_cs;
    
    /** Copy of the ChemicalSample for undo purposes. */
    private ChemicalSample m_copyForUndo;
    
    /** The clipboard ChemicalSample for undo/redo purposes. */
    private ChemicalSample m_undoClipSample;
    
    /** The transferable string for undo purposes. */
    private Transferable m_undoClipContents;
    
    /** The transferable string for redo purposes. */
    private Transferable m_redoClipContents;
    
    /** The multiplier combo box. */
    private CACheComboBox m_multiplier;
    
    /**
     * Instantiates a new workbook edit cut action.
     * 
     * @param parentWindow  The parent window.
     * @param labelKey The label key
     * @param iconName The name of the action icon
     * @param iconPressedName The name of the pressed action icon
     * @param tooltipKey The key for the tool tip
     * @param accelerator The accelerator
     */
    public WBEditCutAction(WorkbookWindow parentWindow, String labelKey, String iconName, String iconPressedName, String tooltipKey, char accelerator)
    {
        super(labelKey, iconName, iconPressedName, tooltipKey, accelerator);
        m_parentWindow = parentWindow;
        // The sample read here is replaced by a fresh read from the window each time the cut runs.
        m_cs = m_parentWindow.getChemicalSample();
        setDisableWhenLocked(true);
    }
    
    /**
     * Releases the references held by this action.
     */
    public void destroy()
    {
        m_parentWindow = null;
        m_copyForUndo = null;
        m_activeTable = null;
        m_cs = null;
        m_redoClipContents = null;
        m_undoClipContents = null;
        m_undoClipSample = null;
    }
    
    /**
     * Instantiates a new workbook edit cut action.
     * 
     * @param parentWindow The parent workspace 3d child window
     * @param table The table
     * @param multiplier The multiplier
     * @param labelKey The label key
     * @param iconName The name of the action icon
     * @param iconPressedName The name of the pressed action icon
     * @param tooltipKey The key for the tool tip
     * @param accelerator The accelerator
     */
    public WBEditCutAction(Workspace3DChildWindow parentWindow, SamplePartSheet table, CACheComboBox multiplier, String labelKey, String iconName, String iconPressedName, String tooltipKey, char accelerator)
    {
        super(labelKey, iconName, iconPressedName, tooltipKey, accelerator);
        m_parentWindow = parentWindow;
        m_activeTable = table;
        m_multiplier = multiplier;
        // For a 3D window the sample comes from the table's sample part, so the table must already
        // hold a sample part.
        m_cs = m_activeTable.getSamplePart().getChemicalSample();
        setDisableWhenLocked(true);

    }
    
    public void actionPerformed(ActionEvent e) 
    {
        m_log.trace("actionPerformed() --> Start");
        
        if (m_parentWindow != null && m_parentWindow instanceof WorkbookWindow)
        {
             WorkbookWindow tmpBook = (WorkbookWindow)m_parentWindow;
             // The active sheet is looked up on each run, because the user can switch sheets
             // between cuts.
             m_activeTable = (SamplePartSheet)tmpBook.getActiveTable();
        }
        
        CACheUndoManager um = Workspace.getInstance().getUndoManager();
        
        try
        {
            int[] selectedRows = m_activeTable.getSelectedRows();
            // Get the multiplier.
            double multiplierValue = 1.0;
            if (m_multiplier != null)
            {
                // The selected item's text must parse as a double. Otherwise the exception is
                // caught below and shown as an error message.
                multiplierValue = Double.parseDouble(m_multiplier.getSelectedItem().toString());
            }
            // Only a null array skips the cut. An empty array still goes through and records an
            // undo entry.
            if (selectedRows != null)
            {
                m_cs = m_parentWindow.getChemicalSample();
                // The snapshot is taken before anything is deleted, so undo can bring the removed
                // objects back.
                m_copyForUndo = CACheUndoManager.copyAll(m_cs);
                // The text is built before the deletion, because it is read from the rows about to
                // be removed.
                StringBuffer clipString = m_activeTable.rowsToString(selectedRows, null, multiplierValue);
                // A copy of the user-selected objects becomes the workspace clip sample alongside
                // the text. The clip sample it replaces is kept for undo.
                ChemicalSample clipSample = m_parentWindow.getChemicalSample().copy(null, SelFlag.USELECT);
                m_undoClipSample = Workspace.setClipSample(clipSample);
                StringSelection clip = new StringSelection(clipString.toString());
                Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
                //------------------------------------------------
                //  save clipboard for undo purposes
                //------------------------------------------------
                m_undoClipContents = clipBoard.getContents(this);
                // The earlier contents were saved just above, before this call replaces them. A
                // new cut clears the redo contents.
                clipBoard.setContents(clip, Workspace.getInstance());
                m_redoClipContents = null;
                // The deletion comes last, after both the text and the object copy have been taken
                // from the selection.
                m_cs.deleteSelectedObjects(SelFlag.USELECT);	
                m_parentWindow.updateStatusLine();
                m_cs.fireAllTablesDataChanged();
                // The selection is cleared because the rows it pointed at have just been deleted.
                m_activeTable.clearSelection();
                
                // Add the edit to the undo manager.
                um.undoableEditHappened(new UndoableEditEvent(m_activeTable.isVisible()?m_activeTable:e.getSource(), 
                                                              new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_parentWindow)));
            }
        }
        catch (CACheException cre)
        {
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        }
        catch (Exception cee)
        {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
                                          cee.getMessage(),
                                          ResourceManager.getResource("ERROR_TITLE_KEY"),
                                          JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            try
            {
                // Both references are dropped on every path; the recorded edit keeps its own
                // reference to the snapshot.
                m_copyForUndo = null;
                m_cs = null;
            }
            catch (CACheException cre)
            {
                m_log.error("actionPerformed() --> Caught an exception trying to recover from failed action: ", cre);
                cre.showErrorModal(Workspace.getInstance().getMainFrame());
            }
        }
        
        m_log.trace("actionPerformed() --> End");
    }
    /**
     * @return true
     */
    public boolean canUndo()
    {
        return true;
    }
    
    public void undo()
    {
        m_log.trace("undo() --> Start");
        try
        {
            Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
            m_redoClipContents = clipBoard.getContents(this);
            // Restores the earlier clipboard contents and keeps the current ones for redo.
            clipBoard.setContents(m_undoClipContents, Workspace.getInstance());
            m_undoClipContents = null;
            m_undoClipSample = Workspace.setClipSample(m_undoClipSample);
            
            // Only a workbook window has its sample swapped back here. In a 3D window, undo
            // changes only the clipboard and the clip sample.
            if (m_parentWindow instanceof WorkbookWindow)
            {
                m_copyForUndo = ((WorkbookWindow)m_parentWindow).undoChemicalSample(m_copyForUndo);
            }
            // The status line is refreshed after the sample has changed.
            m_parentWindow.updateStatusLine();
        }
        catch (CACheException cre)
        {
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        }
        m_log.trace("undo() --> End");
    }
    
    /**
     * @return true
     */
    public boolean canRedo()
    {
        return true;
    }

    public void redo()
    {
        m_log.trace("redo() --> Start");
        try
        {
            Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
            m_undoClipContents = clipBoard.getContents(this);
            // Mirrors undo: the current clipboard contents become the undo contents and the redo
            // contents are put back.
            clipBoard.setContents(m_redoClipContents, Workspace.getInstance());
            m_undoClipSample = Workspace.setClipSample(m_undoClipSample);
            
            if (m_parentWindow instanceof WorkbookWindow)
            {
                m_copyForUndo = ((WorkbookWindow)m_parentWindow).undoChemicalSample(m_copyForUndo);
            }
            else
            {
                // In a 3D window, redo stores a copy of the currently selected objects instead of
                // swapping the sample.
                m_copyForUndo = m_parentWindow.getChemicalSample().copy(null, SelFlag.USELECT);
            }
            m_parentWindow.updateStatusLine();
        }
        catch (CACheException cre)
        {
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        }
        m_log.trace("redo() --> End");
    }
}
