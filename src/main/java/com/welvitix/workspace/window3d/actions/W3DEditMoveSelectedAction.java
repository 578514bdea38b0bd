package com.welvitix.workspace.window3d.actions;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

/**
 * Toggles state of move selected mode.
 * Also used to 'de-activate' selection mode prior to switching to selection mode.
 */

public class W3DEditMoveSelectedAction extends WorkspaceUndoableAction {

	/**
	 * Class constructor.
	 * @param parentWindow reference to the main Workspace GUI window.
	 * @param labelKey key to a property string that will be displayed in the GUI menus
	 * @param iconName the icon name
	 * @param iconPressedName the icon pressed name
	 * @param tooltipKey key to a property string that will be displayed in the GUI when the user	hovers the mouse over the Action.
	 * @param accelerator the accelerator
	 */
	
	public W3DEditMoveSelectedAction(WorkspaceMainFrame parentWindow, String labelKey, String iconName, String iconPressedName, String tooltipKey, char accelerator) {
		// The pressed icon name is passed through to the base class along with the normal one.
		super(parentWindow, labelKey, iconName, iconPressedName, tooltipKey, accelerator);
		// Moving atoms is not allowed on a locked sample, so the action is disabled then.
		this.setDisableWhenLocked(true);
	}

	/**
	 * Toggles move selected mode either on or off.
	 * Implements abstract method in WorkspaceUndoableAction.
	 * @param e the event triggering the action.
	 * @param chemicalSample reference to the ChemicalSample object being manipulated.
	 * @param caCacheUndoManagerCopy reference to a data structure supporting undo/redo.
	 */
	
	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager caCacheUndoManagerCopy) throws Exception {

		// A write-locked sample returns before any copy, dialog or mode change.
		if (chemicalSample.isWriteLocked()) {
			return;
		}
		// Taken before the confirm dialog; on Cancel it is dropped without an undo edit.
		m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);
		// Warn that this move breaks all GIF surfaces
		GraphicsFiles graphicsFiles = chemicalSample.getGraphicsFilesTable();
		// A null or empty graphics files table skips the warning and toggles directly.
		if (graphicsFiles != null && graphicsFiles.size() > 0) {
			int okOrCancel = JOptionPane.showConfirmDialog(Workspace.getInstance().getMainFrame(), 
					ResourceManager.getResource("MOVE_SELECTED_INVALIDATES_SURFACES"), 
					ResourceManager.getResource("MOVE_SELECTED_INVALIDATES_SURFACES_TITLE"), JOptionPane.OK_CANCEL_OPTION);
			// Cancel leaves the mode and the sample unchanged and records nothing.
			if (okOrCancel != JOptionPane.OK_OPTION) {
				return; // bail
			}
		}
		// View settings are per window part ref, so the mode applies to this window only.
		ViewSettings viewSettings = chemicalSample.getViewSettings(m_chemicalSampleWindow.getWindowPartRef()); 
		// Flips the current state; two runs in a row return to the original mode.
		viewSettings.setManipulateSelectedActive(!viewSettings.isManipulateSelectedActive());
		m_chemicalSampleWindow.updateStatusLine();
		// Each toggle registers its own undo edit holding the copy taken before the toggle.
		caCacheUndoManagerCopy.undoableEditHappened(
				new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo,
						super.getLabel(),m_chemicalSampleWindow)));

	}
	
}
