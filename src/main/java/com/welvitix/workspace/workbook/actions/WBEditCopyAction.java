package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.ui.CACheComboBox;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.workbook.SamplePartSheet;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * CACheAction for copying selected table values to the clipboard
 */
public class WBEditCopyAction extends UndoableCACheAction 
{
    /** Logging for this class.
     */
    private static Logger m_log = LogManager.getLogger(WBEditCopyAction.class);
    
    /** The parent window.  */
    private ChemicalSampleChildWindow m_parentWindow;
    
    /** The active table within the parent window.  */
    private SamplePartSheet m_activeTable;
    
    /** The transferable string for undo purposes. */
    private Transferable m_undoClipContents;
    
    /** The transferable string for redo purposes. */
    private Transferable m_redoClipContents;

    /** The clipboard ChemicalSample for undo/redo purposes. */
    private ChemicalSample m_undoClipSample;
    
    /** The multiplier combo box. */
    private CACheComboBox m_multiplier;
    
    /**
     * Instantiates a new workbook edit copy action for workbook windows.
     * 
     * @param parentWindow  The parent window
     * @param labelKey The key for the action label
     * @param iconName The action icon name
     * @param iconPressedName The action icon's depressed state name
     * @param tooltipKey The key for the tool tip
     * @param accelerator The keyboard accelerator
     */
    public WBEditCopyAction(WorkbookWindow parentWindow, String labelKey, String iconName, String iconPressedName, String tooltipKey, char accelerator)
    {
        super(labelKey, iconName, iconPressedName, tooltipKey, accelerator);
        m_parentWindow = parentWindow;
    }

    /**
     * Instantiates a new workbook edit copy action for 3D child windows.
     * 
     * @param parentWindow The parent workspace 3d child window
     * @param table The table
     * @param multiplier    The unit multiplier.
     * @param labelKey The key for the action label
     * @param iconName The action icon name
     * @param iconPressedName The action icon's depressed state name
     * @param tooltipKey The key for the tool tip
     * @param accelerator The keyboard accelerator
     */
    public WBEditCopyAction(Workspace3DChildWindow parentWindow, SamplePartSheet table, CACheComboBox multiplier, String labelKey, String iconName, String iconPressedName, String tooltipKey, char accelerator)
    {
        super(labelKey, iconName, iconPressedName, tooltipKey, accelerator);
        // The 3D-window form keeps this table for its whole life. The workbook form looks up the
        // active sheet each time the action runs.
        m_activeTable = table;
        m_parentWindow = parentWindow;
        m_multiplier = multiplier;
    }
    
    /**
     * Releases the references held by this action.
     */
    public void destroy()
    {
        m_parentWindow = null;
        m_activeTable = null;
        m_redoClipContents = null;
        m_undoClipContents = null;
        m_undoClipSample = null;
    }
    
    public void actionPerformed(ActionEvent e) 
    {
        m_log.trace("actionPerformed() --> Start");
        
        Workspace.getInstance().getUndoManager();
        
        try
        {		
            Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // The current clipboard contents are saved before being replaced, so undo can put them
            // back. A new copy clears the redo contents.
            m_undoClipContents = clipBoard.getContents(this);
            m_redoClipContents = null;
            
            if (m_parentWindow != null && m_parentWindow instanceof WorkbookWindow)
            {
                 // For a workbook window the active sheet is looked up on each run, because the
                 // user can switch sheets between copies.
                 m_activeTable = (SamplePartSheet)((WorkbookWindow)m_parentWindow).getActiveTable();
            }
            
            JTable sampleProperties = m_activeTable.getSamplePropertiesTable();

            int numcols = sampleProperties.getSelectedColumnCount();
            int numrows = sampleProperties.getSelectedRowCount();

            // Get the multiplier.
            double multiplierValue = 1.0;
            if (m_multiplier != null)
            {
                // The selected item's text must parse as a double. Otherwise the exception is
                // caught below and its message is shown. The default of 1.0 leaves values
                // unscaled.
                multiplierValue = Double.parseDouble(m_multiplier.getSelectedItem().toString());
            }

            // A cell selection in the properties table takes priority. With no cell selection,
            // whole selected rows of the sheet are copied (null columns).
            if (numcols != 0 && numrows != 0)
            {
                int[] rowsselected = sampleProperties.getSelectedRows();
                int[] colsselected = sampleProperties.getSelectedColumns();

                // If the counts disagree with the index arrays, the copy is refused and the
                // clipboard is left unchanged.
                if (numrows != rowsselected.length || numcols != colsselected.length)
                {
                    javax.swing.JOptionPane.showMessageDialog(null, "Invalid Copy Selection", "Invalid Copy Selection", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                
                StringBuffer sbf = m_activeTable.rowsToString(rowsselected, colsselected, multiplierValue);
                StringSelection stsel = new StringSelection(sbf.toString());
                clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
                // Workspace is registered as the clipboard owner, so it is the one notified when
                // other contents replace these.
                clipBoard.setContents(stsel, Workspace.getInstance());
            }
            else
            {
                // With no selected rows, nothing is copied and the clipboard keeps its contents.
                int[] rowsselected = m_activeTable.getSelectedRows();
                numrows = rowsselected.length;

                if (numrows > 0)
                {
                    if (numrows != rowsselected.length)
                    {
                        javax.swing.JOptionPane.showMessageDialog(null, "Invalid Copy Selection", "Invalid Copy Selection", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    StringBuffer clipString = m_activeTable.rowsToString(rowsselected, null, multiplierValue);
                    StringSelection stsel = new StringSelection(clipString.toString());
                    clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    clipBoard.setContents(stsel, Workspace.getInstance());
                }
            }
        }
        catch (CACheException cre)
        {
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(m_activeTable);
        }
        catch (Exception cee)
        {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog(m_activeTable,
                                          cee.getMessage(),
                                          ResourceManager.getResource("ERROR_TITLE_KEY"),
                                          JOptionPane.ERROR_MESSAGE);
        }
        
        m_log.trace("actionPerformed() --> End");
    }

    /**
     * @return true
     */
    public boolean canUndo()
    {
        // Undo is always offered for a copy, because it restores the earlier clipboard contents.
        return true;
    }
    
    public void undo()
    {
        m_log.trace("undo() --> Start");
        try
        {
            Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
            m_redoClipContents = clipBoard.getContents(this);
            // Swaps the clipboard: the current contents are kept for redo and the saved contents
            // are restored. The saved reference is then cleared.
            clipBoard.setContents(m_undoClipContents, Workspace.getInstance());
            m_undoClipContents = null;
            // The returned clip sample is kept so that the next undo or redo can swap it back.
            m_undoClipSample = Workspace.setClipSample(m_undoClipSample);
        }
        catch (CACheException cre)
        {
            cre.showErrorModal(m_activeTable);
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
            // Mirrors undo: the current contents are kept as undo contents and the redo contents
            // are put back.
            m_undoClipContents = clipBoard.getContents(this);
            clipBoard.setContents(m_redoClipContents, Workspace.getInstance());
            m_undoClipSample = Workspace.setClipSample(m_undoClipSample);
        }
        catch (CACheException cre)
        {
            cre.showErrorModal(m_activeTable);
        }
        m_log.trace("redo() --> End");
    }
}
