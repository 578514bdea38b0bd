/*
 * Calls saveAs(false) on the parent frame's active chemical sample document, if there is one, and
 * then refreshes the frame either way.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

public class W3DFileSaveAsAction extends WorkspaceAction
{

    private static final long serialVersionUID = 1L;

    public W3DFileSaveAsAction( WorkspaceMainFrame parentWindow,
                                String labelKey,
                                String tooltipKey )
    {
        super( parentWindow, 
               labelKey, 
               tooltipKey );         
    }

    protected void performAction( ActionEvent e ) throws Exception
    { 
        ChemicalSampleDocument document = 
            m_parentWindow.getActiveChemicalSampleDocument();
        
        if ( document != null )
        {
           document.saveAs( false );
        }

        // This runs even when no chemical sample document is active or the save-as did nothing, so
        // the frame always reflects the current state.
        m_parentWindow.updateFrame();
    }
}
