/*
 * Copies the USELECT-flagged part of the sequence window's chemical sample into the workspace clip
 * sample and registers the change with the workspace undo manager. The parent sample itself is
 * never altered. The undo edit is built from the sample returned by Workspace.setClipSample and
 * from the 3D child window found for that sample's path. Failures are logged and shown to the user
 * instead of propagating.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Copy the selected objects to the workspace clip sample.
 *    
 */
public class SEQEditCopyAction extends UndoableCACheAction {
    
    private static Logger m_log = LogManager.getLogger (SEQEditCopyAction.class);
    
    private SequenceWindow m_parentWindow;
    /**
     * Holds the sample returned by Workspace.setClipSample on the last copy; it is what the undo
     * edit records and what is used to look up the 3D window.
     */
    private ChemicalSample m_undoClipSample;
 
    
    public SEQEditCopyAction (SequenceWindow parentWindow, String labelKey, String iconName,
            String iconPressedName, String tooltipKey, char accelerator) {
        
        super (labelKey, iconName, iconPressedName, tooltipKey, accelerator);
        this.m_parentWindow = parentWindow;            
    }
    
    
    @Override
    public void destroy() {
        this.m_parentWindow = null;
        this.m_undoClipSample = null;  
    }
    
        
    @Override
    public void actionPerformed (ActionEvent e) {
        m_log.trace ("actionPerformed() --> Start");
        CACheUndoManager um = Workspace.getInstance().getUndoManager();
         
        try {
            // Only objects carrying the USELECT flag are copied; the parent sample keeps all of
            // its objects.
            ChemicalSample clipSample = this.m_parentWindow.getChemicalSample ().copy (null, SelFlag.USELECT);
            m_undoClipSample = Workspace.setClipSample(clipSample);
            
            Workspace3DChildWindow window = Workspace.getInstance().
            getWorkspace3DChildWindow(m_undoClipSample.getPath());
            um.undoableEditHappened (new UndoableEditEvent(e.getSource(), 
                    new WorkspaceUndoableEdit (m_undoClipSample, super.getLabel(), window)));

          
        }
        
        catch (CACheException cre) {
            // CACheException is caught before the generic Exception so it can present its own
            // modal error; any other exception is shown as a plain error dialog with its message.
            m_log.error ("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        }
        
        catch (Exception cee) {
            m_log.error ("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog (Workspace.getInstance().getMainFrame(), cee.getMessage (), 
                ResourceManager.getResource ("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        }
        
        m_log.trace ("actionPerformed() --> End");
    }
    

}
