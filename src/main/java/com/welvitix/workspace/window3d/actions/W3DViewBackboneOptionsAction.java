/*
 * Applies the backbone style given at construction to the renderer of the active 3-D window,
 * stores the style's name in the sample's molecule view table and then adjusts atom visibility. If
 * the renderer reports BackboneStyle.NONE, all atoms are shown for the window. For any other
 * style, the NCC backbone is selected, the selection is extended to whole residues, and the
 * selected atoms are hidden in that window. A renderer is only found for 3-D workspace and
 * conformation windows, so other windows are left unchanged.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.visualization.BackboneStyle;
import com.commonplatform.visualization.ChemicalSampleRenderer;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MoleculeView;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.Workspace3DView;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.conformation3d.Conformation3DView;

import java.awt.event.ActionEvent;

public class W3DViewBackboneOptionsAction extends WorkspaceUndoableAction {

	/**
	 * Numeric backbone style code, passed to the renderer and converted to a name through
	 * BackboneStyle.getNameID.
	 */
	private int viewOption;

	public W3DViewBackboneOptionsAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey,int viewOption) {
		super(parentWindow, labelKey, tooltipKey);
		this.viewOption=viewOption;
	}
	
	   @Override
	   protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {
		   
	        ChemicalSampleRenderer chemSampRenderer = null;
	        // Each window kind has its own view class, and the renderer is fetched through that
	        // class.
	        if(m_chemicalSampleWindow instanceof Workspace3DChildWindow) {
	        	 chemSampRenderer = ((Workspace3DView)m_chemicalSampleWindow.getView()).getChemicalSampleRenderer();
	        }else if(m_chemicalSampleWindow instanceof Conformation3DChildWindow) {
	        	 chemSampRenderer = ((Conformation3DView)m_chemicalSampleWindow.getView()).getChemicalSampleRenderer();
	        }
	        
	       
	       // A null renderer means the window is neither kind, so neither the sample nor the view
	       // is touched.
	       if(chemSampRenderer != null) {
	    	   
	    	   int style = this.viewOption;
	    	   // The NONE check further down reads the style back from this renderer, so it sees
	    	   // whatever this call stores.
	    	   chemSampRenderer.setBackBoneStyle(style);
			        
			    // MoleculeView object
			    MoleculeView view = chemicalSample.getMoleculeViewTable();
			    // The style is stored by name rather than by code, keyed by the view's
			    // molecule-view part reference.
			    view.setBackboneStyle(m_chemicalSampleWindow.getView().getMoleculeViewPartRef(), BackboneStyle.getNameID(style));
			
			    // Marked modified because the stored backbone style is part of the sample data.
			    chemicalSample.setIsModified(true);
			
			    //Get the backbone style off the renderer
			    if (chemSampRenderer.getBackBoneStyle() == BackboneStyle.NONE) {
			        // show all
			        chemicalSample.showAll(m_chemicalSampleWindow.getWindowPartRef());
			    } else {
			
			        // Select NCC backbone
			        chemicalSample.selectNCCBackbone();
			
			        // Extend selection to residues
			        chemicalSample.extendSelectionToResidues(SelFlag.USELECT, SelFlag.USELECT);
			
			        // hide selected atoms
			        chemicalSample.hideSelected(m_chemicalSampleWindow.getWindowPartRef());
			    }
			    // Fired after both visibility branches, so listeners pick up the new style
			    // together with the changed visibility.
			    chemicalSample.fireAllTablesDataChanged();
	       }
	   }
}
