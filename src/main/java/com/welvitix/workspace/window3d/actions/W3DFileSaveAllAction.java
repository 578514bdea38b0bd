/*
 * Saves every open document of the running MDI application that is both modified and savable, in
 * the order getDocuments returns them, and stops at the first failed save.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIApplication;
import com.commonplatform.framework.ui.Application;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

public class W3DFileSaveAllAction extends WorkspaceAction
{
    private static final long serialVersionUID = 1L;


    public W3DFileSaveAllAction( WorkspaceMainFrame parentWindow,
                                 String labelKey,
                                 String toolTipKey )
    {
        super( parentWindow,
               labelKey,
               toolTipKey );
    }

    protected void performAction( ActionEvent e ) throws Exception
    {
        // The cast throws ClassCastException if the application singleton is not an
        // MDIApplication.
        MDIApplication app = ( MDIApplication ) Application.getInstance();

        for ( Document document : app.getDocuments() )
        {
            if ( document.isModified() && 
                 document.canBeSaved() )
            {
                boolean success = document.save();

                // With three modified documents where the second fails, the third is never
                // attempted and stays unsaved.
                if ( !success )
                    break;
            }
        }                           
    }           
}
