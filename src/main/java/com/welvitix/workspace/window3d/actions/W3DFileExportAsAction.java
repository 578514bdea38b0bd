package com.welvitix.workspace.window3d.actions;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * The Class W3DFileExportAsAction.
 */
public class W3DFileExportAsAction extends WorkspaceAction {
	
	/**
	 * Default serial version ID
	 */
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Instantiates a new file export as action.
	 *
	 * @param parentWindow the parent window
	 * @param labelKey the label key
	 * @param tooltipKey the tooltip key
	 */
	public W3DFileExportAsAction(WorkspaceMainFrame parentWindow, String labelKey,
	String tooltipKey) {
	  super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e) throws Exception {
		ChemicalSampleDocument document = m_parentWindow.getActiveChemicalSampleDocument();
		File savedSample = null;
		// Without an active chemical sample document, nothing is saved and no message is shown.
		if (document != null) {
			savedSample = document.saveAs(true);
		}
		// The confirmation appears only when saveAs returned a file; a null result leaves nothing
		// to report.
		if (savedSample != null) {
			String message = ResourceManager.getResource("SAMPLE_SAVED_TO") + " " + savedSample.getAbsolutePath();
			JOptionPane.showMessageDialog(m_parentWindow, 
					message, ResourceManager.getResource("FILE_EXPORT_AS"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

}
