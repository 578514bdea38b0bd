/*
 * Shows the rotation settings dialog over the parent frame. Unless the dialog was cancelled, every
 * open chemical sample document is then marked for new vertex and visibility caches and fires a
 * data change on all its tables. This action keeps no copy of earlier settings, so nothing here is
 * restored on cancel.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.CPApplication;
import com.welvitix.chemicalsample.DeadViewOption;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;
import com.welvitix.workspace.dialog.RotationSettings;

import java.awt.event.ActionEvent;

@DeadViewOption(
   tableName="3DDLPView",
   propertyName="TBCenterRot")
public class W3DOptionsRotationSettingsAction extends WorkspaceAction
{
    private static final long serialVersionUID = 1L;
    
    public W3DOptionsRotationSettingsAction( WorkspaceMainFrame parentWindow,
                                             String labelKey, 
                                             String tooltipKey )
    {
        super( parentWindow,
               labelKey,
               tooltipKey );         
    }
    
    protected void performAction( ActionEvent e ) throws Exception
    {
    
        RotationSettings dialog =
                new RotationSettings( m_parentWindow );
        dialog.setLocationRelativeTo( m_parentWindow );
        dialog.setVisible( true );
        
        // isCancelled is checked only after setVisible returns, so a cancel skips the cache
        // refresh entirely.
        if( !dialog.isCancelled() )
        {
            for( Document doc :
                CPApplication.getInstance().getDocuments() )
            {
                // Documents without a chemical sample are skipped. The cache flag is set before
                // the table events fire, so listeners see the caches already marked stale.
                if ( doc instanceof ChemicalSampleDocument )
                {
                    ( ( ChemicalSampleDocument )doc ).getChemicalSample().setNeedsNewVerticesAndVisibleCaches( true );
                    ( ( ChemicalSampleDocument )doc ).getChemicalSample().fireAllTablesDataChanged();
                }
            }
        }
    } 

}
