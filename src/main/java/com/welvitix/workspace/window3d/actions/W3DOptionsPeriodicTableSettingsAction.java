/*
 * Shows the periodic table settings dialog over the workspace main frame after taking snapshots of
 * the user's element colors, van der Waals radii and element options held statically in
 * PeriodicTable. The cancelled state is read once setVisible returns. A cancel puts all three
 * snapshots back. A confirm saves the periodic table instead, then marks every open chemical
 * sample for new vertex and visibility caches and fires table change events.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.CPApplication;
import com.welvitix.chemicalsample.ChargeList;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;
import com.welvitix.workspace.dialog.PeriodicTableSettings;

import java.awt.Color;
import java.awt.event.ActionEvent;

public class W3DOptionsPeriodicTableSettingsAction extends WorkspaceAction
{
    private static final long serialVersionUID = 1L;
    
    public W3DOptionsPeriodicTableSettingsAction( WorkspaceMainFrame parentWindow,
                                                  String labelKey, 
                                                  String tooltipKey )
    {
        super( parentWindow, 
               labelKey, 
               tooltipKey );
    }

    protected void performAction( ActionEvent e ) throws Exception
    {
        // The center attributes might change, so make copies in case
        // the user decides to cancel.
        Color[] colorCopy = null;
        int[] optionsCopy = null;
        ChargeList[] radiiCopy = null;
        
        // The snapshots must be taken before setVisible, since afterwards the dialog may already
        // have changed the live values.
        colorCopy = PeriodicTable.copyUserColors();
        radiiCopy = PeriodicTable.copyUserVDWRadii();
        optionsCopy = PeriodicTable.copyUserElementOptions();

        // The dialog gets a null owner, so its placement comes only from setLocationRelativeTo
        // with the main frame.
        PeriodicTableSettings dialog =
            new PeriodicTableSettings( null );
        dialog.setLocationRelativeTo( Workspace.getInstance().getMainFrame() );
        dialog.setVisible( true );

        // was it canceled?
        if( dialog.wasCancelled() )
        {
            // restore settings
            PeriodicTable.restoreUserColors( colorCopy );
            // All three settings groups are restored together, so partial edits to any one of them
            // are undone as well.
            PeriodicTable.restoreUserElementOptions( optionsCopy );
            PeriodicTable.restoreUserVDWRadii( radiiCopy );
        }
        else
        {
            // write descriptor files
            PeriodicTable.save();
            
            // Only ChemicalSampleDocument instances are refreshed; any other open document type is
            // skipped.
            for( Document doc : CPApplication.getInstance().getDocuments() )
            {
               if ( doc instanceof ChemicalSampleDocument )
               {
                  ( ( ChemicalSampleDocument ) doc ).getChemicalSample().setNeedsNewVerticesAndVisibleCaches( true );
                  ( ( ChemicalSampleDocument ) doc ).getChemicalSample().fireAllTablesDataChanged();
               }
            }
                       
        }
    }
}
