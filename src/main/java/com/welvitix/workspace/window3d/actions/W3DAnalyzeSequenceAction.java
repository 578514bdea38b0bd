/*
 * Opens a sequence window of the type fixed at construction for each chemical sample window in the
 * parent main frame, with a wait cursor shown on the workspace main frame while it runs.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.Util;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;

public class W3DAnalyzeSequenceAction extends WorkspaceAction {
	
	private static final long serialVersionUID = 1L;
	
	private SequenceWindow.SequenceType seqType;

	public W3DAnalyzeSequenceAction(WorkspaceMainFrame parentWindow, 
			String labelKey, 
			String tooltipKey,
			SequenceWindow.SequenceType type) {
		super(parentWindow,labelKey,tooltipKey);
		// The sequence type is stored once here and passed to every openSequence call.
		this.seqType=type;
	}
	
	@Override
	protected void performAction(ActionEvent e) throws Exception {
		
		// The wait cursor is turned on before the loop and turned off after it.
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);
		// Each window's document is opened in turn; with no chemical sample windows the loop body
		// never runs and only the cursor is toggled.
		for (ChemicalSampleChildWindow window : m_parentWindow.getAllChemicalSampleWindows()){
				Workspace.getInstance().openSequence(window.getDocument(),seqType);
		}
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
	}

}
