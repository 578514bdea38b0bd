/*
 * Base class for 3D map actions. It implements the inherited three-argument performAction hook by
 * finding the Map3DView of the current chemical sample window. It then passes that view to an
 * abstract four-argument performAction, with the event, sample and undo manager unchanged. The
 * constructors only forward labels, icons, tooltips and accelerators to the superclass.
 */
package com.welvitix.workspace.map3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.map3d.Map3DView;
import com.welvitix.workspace.window3d.actions.WorkspaceUndoableAction;

import java.awt.event.ActionEvent;

public abstract class M3DUndoableAction extends WorkspaceUndoableAction {

	public M3DUndoableAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	public M3DUndoableAction(WorkspaceMainFrame parent, String name, String unSelectedIconName, String selectedIconName,
			String toolTip) {
		super(parent, name, unSelectedIconName, selectedIconName, toolTip);
	}

	public M3DUndoableAction(WorkspaceMainFrame parent, String name, String unSelectedIconName, String selectedIconName,
			String toolTip, char acceleratorKey) {
		super(parent, name, unSelectedIconName, selectedIconName, toolTip, acceleratorKey);
	}

	public M3DUndoableAction(WorkspaceMainFrame parent, String labelKey, String toolTipKey,
			char acceleratorKey) {
		super(parent, labelKey, toolTipKey, acceleratorKey);
	}
	
	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {
		// m_chemicalSampleWindow is inherited. The cast throws ClassCastException unless that
		// window is a Conformation3DChildWindow, so these actions work only from such windows.
		Map3DView map3DView = ((Conformation3DChildWindow) m_chemicalSampleWindow).getMap3DView();
		performAction(e, map3DView, chemicalSample, um);		
	}
	
	/**
	 * Subclasses get the view already resolved. Any exception they throw passes out through the
	 * override above.
	 */
	protected abstract void performAction(ActionEvent e, Map3DView m_map3dView, ChemicalSample chemicalSample,
			CACheUndoManager um) throws Exception;

}
