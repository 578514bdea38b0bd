/*
 * Static helpers for the menu actions: message dialogs for grouping results and internal errors,
 * and registering undo snapshots with the workspace undo manager.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.Window;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.dialog.MessageDialog;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.md.ResourceManager;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

public class MDMEActionTool {

	public static void showInfoOfGroupingResults(JFrame owner, Groupper groupper) {

		List<String> log = groupper.getLog();

		// A dialog appears only when the grouper changed the sample and logged at least one line;
		// each line ends with a newline.
		if (groupper.isCSModified() && log.size() > 0) {
			StringBuffer sbMessage = new StringBuffer();

			for(String line: log)
			{
				sbMessage.append(line).append('\n');
			}

			// The fourth argument is the label of a "don't show again" choice offered with the
			// message.
			MessageDialog.showMessage(owner,
					ResourceManager.getString("GROUP_RESULTS"), sbMessage.toString(),
					"Dont show grouping results message again", JOptionPane.INFORMATION_MESSAGE);
		}

	}

	public static void showErrorOfActiveDocClass(JFrame owner, Document document) {
		// A null document shows "null" in place of a class name.
		JOptionPane.showMessageDialog(owner, "Internal error: unexpected active document class:\n"
				+ (document == null ? null : document.getClass().getName()), "Menu item clicked",
				JOptionPane.INFORMATION_MESSAGE);
	}

	public static void registerUndoableEvent(Object source, ChemicalSample copyForUndo, String label) {
		// Same as the four-argument form with affectsMenus set to false.
		registerUndoableEvent(source, copyForUndo, label, false);
	}

	public static void registerUndoableEvent(Object source, ChemicalSample copyForUndo, String label,
			boolean affectsMenus) {
		CACheUndoManager um = Workspace.getInstance().getUndoManager();
		MDIChildWindow activeWindow = Workspace.getInstance().getMainFrame().getActiveChildWindow();
		// An edit is recorded only when the active child window is a ChemicalSampleChildWindow;
		// otherwise nothing is registered and no error is raised.
		if (activeWindow instanceof ChemicalSampleChildWindow) {
			um.undoableEditHappened(new UndoableEditEvent(source, new WorkspaceUndoableEdit(copyForUndo, label,
					(ChemicalSampleChildWindow) activeWindow, affectsMenus)));
		}
	}

	public static void showErrorOfMDCellPresence(JFrame owner, String itemString) {
		JOptionPane.showMessageDialog(owner, ResourceManager.getString("CREATE_MD_BOX_ERR_PRESENCE"), itemString,
				JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showErrorOfActiveWinClass(JFrame owner, Window window, String itemName) {
		// window must be non-null, since its class name is read directly.
		JOptionPane.showMessageDialog(owner, "Internal error: unexpected active window class:\n"
				+ window.getClass().getName(), itemName, JOptionPane.INFORMATION_MESSAGE);
	}

}
