package com.welvitix.workspace.window3d.actions;

import com.commonplatform.visualization.StereographicTeapots;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

/********************************************************************************
 * An action for viewing teapots in all sorts of stereoscopic view settings.
 ********************************************************************************
 */
public class W3DViewStereoscopicTeapotsAction extends CACheAction  {

	/** Serial version ID. */
	private static final long serialVersionUID = 1L;
	
	/** The parent frame for this dialog. */
	private WorkspaceMainFrame m_parentFrame;
	
	/**
	 * Constructor.
	 * 
	 * @param parentWindow parent CACheChem main window
	 * @param labelKey action label
	 * @param toolTipKey name of action
	 */
	public W3DViewStereoscopicTeapotsAction(WorkspaceMainFrame parentWindow, String labelKey, String toolTipKey) {
		super(labelKey, toolTipKey);
		m_parentFrame = parentWindow;
	}
	
	/**
	 * Opens a new teapot dialog on every call. No active chemical sample is needed.
	 */
	public void actionPerformed(ActionEvent e)
	{
		
		// The 800 by 600 size is fixed here and is not taken from the parent frame.
		StereographicTeapots dialog = new StereographicTeapots(m_parentFrame, 800, 600);
		dialog.setVisible(true);
		
	}
	
}
