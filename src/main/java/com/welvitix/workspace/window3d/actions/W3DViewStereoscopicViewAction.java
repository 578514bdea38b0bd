package com.welvitix.workspace.window3d.actions;

import com.commonplatform.visualization.Stereographic3DWindow;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

/********************************************************************************
 * An action which allows creation of a stereogram based on an existing idle
 *  graphical rendering.
 ********************************************************************************
 */
public class W3DViewStereoscopicViewAction extends CACheAction  {

	/** Serial version ID. */
	private static final long serialVersionUID = 1L;
	
	/** The parent frame for this dialog. */
	private WorkspaceMainFrame m_parentFrame;

	/** Whether or not to start in fullscreen mode. */
	private boolean m_fullscreen;
	
	/**
	 * Constructor.
	 * @param parentWindow parent CACheChem main window
	 * @param labelKey action label
	 * @param toolTipKey name of action
	 * @param fullscreen whether or not to start in fullscreen mode
	 */
	public W3DViewStereoscopicViewAction(WorkspaceMainFrame parentWindow, String labelKey, String toolTipKey, boolean fullscreen) {
		super(labelKey, toolTipKey);
		m_parentFrame = parentWindow;
		m_fullscreen = fullscreen;
	}
	
	/** {@inheritDoc} */
	public void actionPerformed(ActionEvent e)
	{
		// With no active sample view there is nothing to render, so the action does nothing.
		if (m_parentFrame.getActiveChemicalSampleView() == null)
		{
			return;
		}
		ChemicalSampleChildWindow csWindow = m_parentFrame.getActiveChemicalSampleView().getWindow();
		// The stereogram starts at the size of the current window and shows the same sample and
		// window part.
		Stereographic3DWindow dialog = new Stereographic3DWindow(m_parentFrame, m_fullscreen, csWindow.getWidth(), csWindow.getHeight(), csWindow.getChemicalSample(), csWindow.getWindowPartRef());
		// When stereo is not available the dialog is built but never shown.
		if (dialog.isStereoAvailable())
		{
			dialog.setVisible(true);
		}
	}
	
}
