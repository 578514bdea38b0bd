/*
 * Edits the display attributes of a molecular surface and applies them to every surface view
 * linked to the current window. The attributes are read from the sample for the window's part
 * reference and edited in a dialog. On acceptance they are written back together with the resolved
 * view references. Table listeners are then notified, and an undo entry holding a pre-change copy
 * is registered.
 */
package com.welvitix.workspace.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.SurfaceAttributes;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.dialog.SurfaceAttributesDialog;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.event.UndoableEditEvent;

/**
 * Set viewing parameters for the particular molecular surface.
 *
 */
public class SurfaceViewSettingsAction extends AbstractAction{  
	private static final long serialVersionUID = 1L;
	private ChemicalSample cs;
	/**
	 * Surface parts whose views receive the new attributes; each is mapped to its view in this
	 * window only when the action runs.
	 */
	private List<PartRef> surfacePartRefs;
	private ChemicalSampleChildWindow chemicalSampleWindow;
	public String label;
	
    public SurfaceViewSettingsAction(ChemicalSample cs, 
    		List<PartRef> surfacePartRefs, String label, String tooltip, ChemicalSampleChildWindow chemicalSampleWindow) {
        super(label);
        putValue(SHORT_DESCRIPTION, tooltip);
        this.label = label;
        this.cs = cs;
        this.surfacePartRefs =surfacePartRefs;
        this.chemicalSampleWindow= chemicalSampleWindow;
    }

    public void actionPerformed(ActionEvent e) {
    	SurfaceAttributes surfaceAttributes = cs.getSurfaceAttributes(chemicalSampleWindow.getWindowPartRef());
	    SurfaceAttributesDialog sdialog = new SurfaceAttributesDialog(chemicalSampleWindow, surfaceAttributes);
	    sdialog.setLocationRelativeTo(Workspace.getInstance().getMainFrame());
	    sdialog.setVisible(true);
	    if (!sdialog.isCancelled()){
		   // The copy is taken after the dialog closes but before setInChemicalSample writes the
		   // edited attributes, so it still holds the previous surface settings.
		   ChemicalSample copyForUndo = CACheUndoManager.copyAll(cs);
	       List<PartRef> surfaceViewPartRefs = new ArrayList<PartRef>();
	       GraphicsFiles gfPart = cs.getGraphicsFilesTable();
	       for (PartRef surfacePartRef:surfacePartRefs){	       
	    	  PartRef surfaceViewPartRef = gfPart.getSurfaceView(surfacePartRef, 
	    			  chemicalSampleWindow.getWindowPartRef());
	    	  // Surfaces with no view in this window are skipped; if none match, an empty array is
	    	  // passed on.
	    	  if (surfaceViewPartRef!=null){
	    	    surfaceViewPartRefs.add(surfaceViewPartRef);
	    	  }
	       }
	       surfaceAttributes.setInChemicalSample(cs, chemicalSampleWindow.getWindowPartRef(),
	    		   surfaceViewPartRefs.toArray(new PartRef[surfaceViewPartRefs.size()]));
	       cs.fireAllTablesDataChanged();
		   CACheUndoManager um = Workspace.getInstance().getUndoManager();
		   um.undoableEditHappened(
			new UndoableEditEvent(this, new WorkspaceUndoableEdit(copyForUndo, label, chemicalSampleWindow)));
	    }
    }
}
