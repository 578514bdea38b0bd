/*
 * Selects the sample's locked atoms and then every bond attached to a selected atom, recording the
 * change for undo. performAction saves the selection into a field and calls selectLockedAtoms. It
 * then walks the selected atoms and uses the connectors table to find each atom's bond IDs. Each
 * ID is mapped to a row index in the bonds table, and USELECT is set there through the bonds DFlag
 * property. Table listeners are notified once, and then the undo edit built from the saved
 * selection is posted.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.DFlagProperty;
import com.welvitix.chemicalsample.IDSampleProperty;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.SavedSelection;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceSelectionUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class W3DEditSelectLockedAtomsAction.
 *
 */
public class W3DEditSelectLockedAtomsAction extends WorkspaceUndoableAction {

    /** Logger object for this class. */
    private static Logger m_log = 
            LogManager.getLogger(W3DEditSelectLockedAtomsAction.class);
    
    /** The m_saved selection. */
    private SavedSelection m_savedSelection;
    
    /**
     * Instantiates a new select locked atoms action.
     *
     * @param parentWindow the parent window
     * @param labelKey the label key
     * @param tooltipKey the tooltip key
     */
    public W3DEditSelectLockedAtomsAction(WorkspaceMainFrame parentWindow, 
                                        String labelKey, 
                                        String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
    }
    
    @Override
    protected void performAction(ActionEvent e, ChemicalSample chemicalSample,
    		CACheUndoManager um) throws Exception {
        // Saved before selectLockedAtoms changes anything, so undo returns to the earlier
        // selection.
        m_savedSelection = chemicalSample.saveSelection();
        
        //select locked atoms
        chemicalSample.selectLockedAtoms();
        // Read after selectLockedAtoms, so the bond loop works from whatever atoms that call
        // leaves selected.
        PartRefList selection=chemicalSample.getSelectedAtoms();
        //get connectors table
        Connectors connectors=chemicalSample.getConnectorsTable();
        //get DFlags
        DFlagProperty dFlagProperty=chemicalSample.getBondsTable().getDFlagProperty();
        //get index to ID property
        IDSampleProperty idProperty=chemicalSample.getBondsTable().getIDProperty();
        
        //select the bonds of the selected atoms
        for (PartRef atomRef:selection) {
            // A bond between two selected atoms is reached once from each end, so its flag is set
            // twice.
            PartRef[] bonds=connectors.getConnectedObjects(atomRef, DataDictionary.BONDID);
            for (int b=0; b<bonds.length; b++) {
                // The connectors table returns bond IDs, but the DFlag property is addressed by
                // row index, so each ID is converted first.
                int index=idProperty.IDtoIndex(bonds[b]);
                dFlagProperty.setSelectionFlag(index, SelFlag.USELECT);
            }
        }
        // Fired only after all atom and bond flags are set, so the display refreshes once.
        chemicalSample.fireAllTablesDataChanged();
        
        um.undoableEditHappened(new UndoableEditEvent(e.getSource(), 
        		new WorkspaceSelectionUndoableEdit(m_savedSelection, super.getLabel(), m_chemicalSampleWindow)));        
    }    
}
