package com.welvitix.workspace.window3d.actions;

import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DeadViewOption;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

/********************************************************************************
 * Toggles hiding of atoms of type hydrogen.
 ********************************************************************************
 */
@DeadViewOption(tableName = "MoleculeView", propertyName = "ShowHydrogens, ShowNonCarbonHydrogen, ShowHExcep")
public class W3DViewSuppressHydrogensAction extends WorkspaceUndoableAction {

	/** Serial version ID. */
	private static final long serialVersionUID = 1L;
	  
	/**
	 * Constructor.
	 * 
	 * @param parentWindow parent CACheChem main window
	 * @param labelKey action label
	 * @param tooltipKey name of action
	 */
	public W3DViewSuppressHydrogensAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}
	
	/**
	 * {@inheritDoc} 
	 */
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {
		// This flips a value held in WELVITIXPreferences, not in this sample's view settings.
		WELVITIXPreferences.setSuppressHydrogens(!WELVITIXPreferences.isSuppressHydrogens());
		// Only this sample is told to rebuild its vertices and visibility caches. Without this
		// flag the repaint would still draw the old set of atoms.
		chemicalSample.setNeedsNewVerticesAndVisibleCaches(true);
		m_chemicalSampleWindow.getView().repaint();
		
	}
	  
}
