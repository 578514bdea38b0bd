/*
 * Opens the slice-generation dialog for the chemical sample in the active 3D window, offering grid
 * files found next to the sample file. getSuitableMaps gathers candidates from two sibling folders
 * named from the sample's CSF name plus ".map" and then ".io", in that order. When none are found,
 * the action shows an information message instead of the dialog.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;
import com.welvitix.workspace.dialog.GenerateSliceDialog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class W3DAnalyzeSliceElectronicStateAction extends WorkspaceAction {
	private static final long serialVersionUID = 1L;

	public W3DAnalyzeSliceElectronicStateAction(WorkspaceMainFrame aMainFrame, String label, String iconName) {
		super(aMainFrame, label, iconName);
	}

	protected void performAction(ActionEvent e) throws Exception {
		MDIChildWindow childWindow = m_parentWindow.getActiveChildWindow();

		// If the active window is of any other kind, or there is none, the action does nothing.
		if (!(childWindow instanceof Workspace3DChildWindow csWindow)) {
			return;
		}
		ChemicalSample cs = csWindow.getChemicalSample();

		File[] suitableMaps = getSuitableMaps(cs);

		if (suitableMaps == null || suitableMaps.length == 0) {
			JOptionPane.showMessageDialog(m_parentWindow, "Associated maps missing or not suitable.", "slice",
					JOptionPane.INFORMATION_MESSAGE);
		} else {
			GenerateSliceDialog dialog = new GenerateSliceDialog(m_parentWindow, cs, suitableMaps,
					csWindow.getWindowPartRef());
			dialog.setVisible(true);
		}
	}

	private File[] getSuitableMaps(ChemicalSample cs) {

		ArrayList<File> suitableMaps = new ArrayList<File>();

		// Grid files from the .map subfolder
		String extension = ".map";
		processSubFolder(cs, extension, suitableMaps);

		// Grid files from the .io subfolder
		extension = ".io";
		processSubFolder(cs, extension, suitableMaps);

		return suitableMaps.toArray(new File[suitableMaps.size()]);
	}

	private void processSubFolder(ChemicalSample cs, String extension, ArrayList<File> suitableMaps) {
		File csFile = new File(cs.getPath());
		// With CSF name N and extension ".map", this looks for a folder N.map in the same
		// directory as the sample file.
		File subFolder = new File(csFile.getParentFile(), cs.getCSFName() + extension);
		if (subFolder.exists() && subFolder.isDirectory()) {
			File[] candidates = subFolder.listFiles(new FileFilter() {
				@Override
				public boolean accept(File aFile) {
					String name = aFile.getName().toLowerCase();

					// Matches ".grd" anywhere after the first character, ignoring case: "a.grd"
					// and "a.grd.bak" pass, while ".grd", found at index 0, is rejected.
					return name.indexOf(".grd") > 0;
				}
			});

			for (File candidate : candidates) {
				suitableMaps.add(candidate);
			}
		}
	}
}
