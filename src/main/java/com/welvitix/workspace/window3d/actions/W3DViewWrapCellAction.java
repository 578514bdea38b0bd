package com.welvitix.workspace.window3d.actions;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Action that toggles wrapping of cell content in the active view.
 *
 */
public class W3DViewWrapCellAction extends WorkspaceAction {
	/** Long serial ID */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates the wrap cell action.
	 * @param parentWindow parent window the action is associated with
	 * @param labelKey text label for menu item
	 * @param toolTipKey tool tip key for menu item
	 */
	public W3DViewWrapCellAction(WorkspaceMainFrame parentWindow, String labelKey, String toolTipKey) {
		super(parentWindow, labelKey, toolTipKey);
	}

	/**
	 * Toggles wrapping of cell content around periodic boundaries in rendering.
	 */
	protected void performAction(ActionEvent e) throws Exception {

		JFrame owner = Workspace.getInstance().getFrame();
		ChemicalSampleView activeView = m_parentWindow.getActiveChemicalSampleView();

		// With no active sample view, an information message is shown instead of a change.
		if (activeView == null) {
			JOptionPane.showMessageDialog(owner, "Active document is not a valid sample.",
					ResourceManager.getResource("VIEW_WRAPCELLCONTENT"), JOptionPane.INFORMATION_MESSAGE);
		} else {
			// Get current view settings
			ChemicalSample cs = activeView.getChemicalSample();
			// Settings are per window part, so only this view of the sample wraps or unwraps.
			ViewSettings vset = cs.getViewSettings(activeView.getWindowPartRef());

			// Toggle wrap cell content
			vset.setWrapCellContent(!vset.isWrapCellContent());
			// Wrapping changes the drawn geometry, so the vertices must be rebuilt. A repaint
			// alone would draw the old positions.
			cs.setVertexRegenerationNeeded();
			activeView.repaint();
		}
	}
}
