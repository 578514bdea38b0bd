/*
 * Opens ResetDialogsDialog through its static doModal call with the workspace main frame as owner.
 * Unlike the WorkspaceAction subclasses, it extends CACheAction directly and holds no parent
 * window.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.dialog.ResetDialogsDialog;

import java.awt.event.ActionEvent;

public class W3DOptionsResetStickyDialogsAction extends CACheAction
{
    private static final long serialVersionUID = 1L;
    
    public W3DOptionsResetStickyDialogsAction( String labelKey,
                                               String tooltipKey )
    {
       super( labelKey, tooltipKey );
    }                                 

    public void actionPerformed( ActionEvent e )
    {
        ResetDialogsDialog.doModal( Workspace.getInstance().getMainFrame() );
    }
}
