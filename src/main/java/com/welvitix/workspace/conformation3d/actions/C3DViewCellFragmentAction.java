/*
 * Opens the visible-cell-fraction dialog for whichever child window is active in the main frame.
 * The frame passed to the constructor is the only state kept. It is used both to find the active
 * window and as the dialog's owner, and destroy() clears it.
 */
package com.welvitix.workspace.conformation3d.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.md.dialog.VisibleCellFractionDialog;

import java.awt.event.ActionEvent;

public class C3DViewCellFragmentAction extends CACheAction {

	private static final long serialVersionUID = 4731289670807119639L;
	private WorkspaceMainFrame m_parentWindow;
	
    public C3DViewCellFragmentAction(WorkspaceMainFrame parentWindow, String label, String tooltips){
        super(label, tooltips);
        m_parentWindow = parentWindow;
    }
    
	public void destroy() {
		
		m_parentWindow = null;
	}
	
    public void actionPerformed(ActionEvent e) {
    	// The cast assumes the active child window is a Conformation3DChildWindow and throws
    	// ClassCastException otherwise. After destroy() has run, m_parentWindow is null and this
    	// line fails.
    	Conformation3DChildWindow conf3DWindow = (Conformation3DChildWindow)m_parentWindow.getActiveChildWindow();
    	
    	VisibleCellFractionDialog dialog = new VisibleCellFractionDialog(m_parentWindow, conf3DWindow);
    	dialog.setVisible(true);
    }
}
