/*
 * Toggles one kind of crystal boundary guide (asymmetric cell, unit cell or lattice bounds) in the
 * view settings of the active view. The guide is chosen by the boundary type given at
 * construction. After the toggle it forces vertex regeneration and repaints every view of the
 * document. Nothing happens without an active view, and each run flips the flag, so two runs
 * restore it.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

/**
 * <h1>W3DEditCrystalBoundariesAction</h1>
 * This class is used to set boundary guides.
 */
public class W3DEditCrystalBoundariesAction extends WorkspaceAction {


	//////////////////////
	// MEMBERS
	//////////////////////
	private WorkspaceMainFrame m_parentWindow;
	/**
	 * Expected to be one of the three constants below; any other value toggles nothing but still
	 * triggers the regeneration and repaint.
	 */
	private int m_boundaryType;
	public static final int ASYMMETRIC_CELL = 0;
	public static final int UNIT_CELL  = 1;
	public static final int LATTICE_BOUNDS = 2;

	//////////////////////
	// CONSTRUCTOR
	//////////////////////
	public W3DEditCrystalBoundariesAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey, int boundaryType)
	{
		super(parentWindow, labelKey ,   tooltipKey);
		m_boundaryType = boundaryType;		
		m_parentWindow = parentWindow;	
	}

	//////////////////////
	// PERFORM ACTION
	//////////////////////
	@Override
	protected void performAction(ActionEvent e) throws Exception
	{
		ChemicalSampleView csView = m_parentWindow.getActiveChemicalSampleView();

		if(csView != null)
		{
			ChemicalSampleDocument csDoc = csView.getDocument();
			PartRef winRef = csView.getWindowPartRef();
			// Settings are kept per window, keyed by the view's window part reference, so only
			// this window's guides change.
			ViewSettings vs = csDoc.getChemicalSample().getViewSettings(winRef);

			//check boundaryType		
			switch(m_boundaryType)
			{
			case ASYMMETRIC_CELL:

				vs.setShowAsymmetricCell(!vs.isShowAsymmetricCell());
				break;


			case UNIT_CELL: 				

				vs.setShowUnitCellBoundaries(!vs.isShowUnitCellBoundaries());
				break;


			case LATTICE_BOUNDS:

				vs.setShowLatticeBoundaries(!vs.isShowLatticeBoundaries());				

				break;


			}

			//force regeneration of all vertices and repaint the view
			vs.setVertexRegenerationNeeded(true);
			csDoc.repaintAllViews();

		}//end - if(csView != null)
	}//end - performAction





}//end - W3DEditCrystalBoundariesAction
