/*
 * Opens the phase settings dialog for the chemical sample shown in the active view. It checks, in
 * turn, for an active view, a document, a ChemicalSampleDocument, a sample, a saved path and an
 * existing file; any missing link shows an error dialog and returns. From the sample file it
 * derives a sibling data directory named after the file's base name plus ".phase" and creates it
 * if absent. When the atom table carries fractional coordinates, the user chooses a coordinate
 * mode. SettingsDialog then receives the document, the directory, the mode string and that choice.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.View;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.phase.dialog.SettingsDialog;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PhaseAction extends CACheAction {

	private static final long serialVersionUID = 1L;
	Logger m_log = LogManager.getLogger( EditProcedureAction.class );
	/**
	 * Fixed at construction and passed unchanged to every SettingsDialog this action opens.
	 */
	private String mode;
	/**
	 * constructor
	 * @param name
	 * @param unSelectedIconName
	 * @param selectedIconName
	 * @param toolTip
	 */

	public PhaseAction(String name, String unSelectedIconName,
			String selectedIconName, String toolTip, String mode) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
		this.mode = mode;
		setDisableWhenLocked(true);
	}



	@Override
	public void destroy() {

	}



	@Override
	public void actionPerformed(ActionEvent e) {

	    // get chemical sample document from workspace
		View view = Workspace.getInstance().getActiveView();
		if ( view== null) {
			JOptionPane.showMessageDialog(null, "No chemical sample is selected.", "PHASE", JOptionPane.ERROR_MESSAGE);
			return;
		}
	    Document document = view.getDocument();
	    if (document == null) {
  		    JOptionPane.showMessageDialog(null, "No window is selected", "PHASE Graph", JOptionPane.ERROR_MESSAGE);
  		    return;
	    } else if (!(document instanceof ChemicalSampleDocument)) {
	    	JOptionPane.showMessageDialog(null, "This window does not contain ChemicalSampleDoclument", "PHASE", JOptionPane.ERROR_MESSAGE);
	    	return;
	    }

	    ChemicalSampleDocument csDoc = (ChemicalSampleDocument) document;
	    ChemicalSample cs = csDoc.getChemicalSample();
	    if (cs == null) {
	    	JOptionPane.showMessageDialog(null, "No Chemical Sample is selected.", "PHASE_SETTINGS",
					JOptionPane.ERROR_MESSAGE);
	    	return;
	    }


		// The atom table may be null; the coordinate prompt is then skipped and coord stays false.
		Atoms atoms = cs.getAtomsTable();


		// check csf file existence
		String path = cs.getPath();
		// An empty path is treated like null, because a sample without a path has no file to
		// locate the data directory beside.
		if (path == null || path.length() == 0) {
			String msg = "chemical sample is not saved.";
			JOptionPane.showMessageDialog(null, msg, "PHASE_SETTINGS",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		File csffile = new File(path);
		if (!csffile.exists()) {
			String msg = "'" + csffile + "' does not exist.";
			JOptionPane.showMessageDialog(null, msg, "PHASE_SETTINGS",
					JOptionPane.ERROR_MESSAGE);
			return;
		}



		// create ".phase" data directory
		String csfFileName = csffile.getName();
		String filename = null;
		// Only the last dot counts. "benzene.csf" gives "benzene", and so "benzene.phase".
		// "sample" has no dot and stays whole, and ".csf" has its dot at 0, so the whole name is
		// kept and ".csf.phase" results.
		int lastDotPos = csfFileName.lastIndexOf('.');
		if (lastDotPos == -1) {
			filename = csfFileName;
		} else if (lastDotPos == 0) {
			filename = csfFileName;
		} else {
			filename = csfFileName.substring(0, lastDotPos);
		}
		// The directory sits next to the sample file; getParent() is that file's folder.
		File phaseDataDir = new File(csffile.getParent() + Util.FILE_SEPARATOR + filename + ".phase");
		if (!phaseDataDir.exists() ) {
			// mkdir creates just the final level, which is enough because the parent folder holds
			// the existing sample file; its boolean result is not checked.
			phaseDataDir.mkdir();
		}

		try {
			// coord ends true only when the user picks "internal"; a cartesian choice or no
			// fractional data leaves it false.
			boolean coord = false;
			// check fraction coordinate
			if (atoms != null) {
				if (hasFractionalCoordinate(atoms)) {
					String selected = (String) JOptionPane.showInputDialog(null,
							"This csf file contains both of internal and cartesian coordinate. Select either",
							"Open Settings Dialog",
							JOptionPane.QUESTION_MESSAGE,
							null,
							new String[] {"internal", "cartesian"},
							 "internal");
					// showInputDialog returns null when the dialog is cancelled or closed, and the
					// action then ends without opening settings.
					if (selected == null) {
						// user cancel the input.
						return;
					}
					if (selected.equals("cartesian")) {
						coord = false;
					} else {
						coord = true;
					}
				} else {
					coord = false;
				}
			}

			// The dialog is positioned over the workspace frame, shown, then brought to the front.
			SettingsDialog dialog = new SettingsDialog(csDoc, phaseDataDir, mode, coord);
			dialog.setLocationRelativeTo(Workspace.getInstance().getFrame());
			dialog.setVisible(true);
			dialog.toFront();
		} catch (Exception e1) {
			// Any failure while prompting or building the dialog is printed and shown with its
			// toString() text.
			e1.printStackTrace();
			JOptionPane.showMessageDialog(null, e1.toString(), "PHASE_SETTINGS",
					JOptionPane.ERROR_MESSAGE);

		}

	}

	 /**
     * check the atom table has fractional coordinate
     * @param atoms atom table
     * @return true, fractional coordinate exist. false otherwise
     */
	private boolean hasFractionalCoordinate(Atoms atoms) {
		// Only the presence of the fractional_X property is tested; its values are not inspected.
		SampleProperty prop = atoms.getProperty("fractional_X");
		if (prop != null) {
			return true;
		}
		return false;
	}

}
