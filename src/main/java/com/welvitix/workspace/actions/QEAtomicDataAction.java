/*
 * Lets the user edit Quantum ESPRESSO atomic data for the active chemical sample. The sample must
 * have an MD box. Its atoms are grouped first, and the atomic data is then loaded from the
 * sample's file. A message reports how far pseudopotentials are assigned. Unless pseudopotentials
 * are missing, the edit dialog opens. Edited data is written back to the same file, and a changed
 * atomic position lock is also stored on the sample, followed by a refresh of every view.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.qeif.CreateQEInputUtil;
import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.chemicalsample.QEAtomicData;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.dialog.qe.QEAtomicDataDialog;
import com.welvitix.workspace.window3d.actions.MDMEActionTool;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class QEAtomicDataAction extends CACheAction {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name
	 * @param unSelectedIconName
	 * @param selectedIconName
	 * @param toolTip
	 */
	public QEAtomicDataAction(String name, String unSelectedIconName,
			String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
		// Passed to the inherited setting before the action is used.
		setDisableWhenLocked(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFrame owner = Workspace.getInstance().getFrame();
		Document document = Workspace.getInstance().getActiveDocument();
		// instanceof is false for null too, so having no active document is reported by the same
		// helper as a document of the wrong class.
		if (!(document instanceof ChemicalSampleDocument)) {
			MDMEActionTool.showErrorOfActiveDocClass(owner, document);
			return;
		}

		ChemicalSample cs = ((ChemicalSampleDocument) document).getChemicalSample();
		File csFile = new File(cs.getPath());

		// Without an MD box there is no cell to describe, so the action only informs the user and
		// stops.
		if (MDBoxTools.getMDBox(cs) == null) {
			JOptionPane.showMessageDialog(owner, ResourceManager.getResource("PROCEDURE_QE_NO_MD_CELL"),
					getLabel(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// Always group atoms before editing
		Groupper groupper = new Groupper(cs);
		boolean success = groupper.groupAtoms();
		// The sample's modified flag is only ever raised here, never cleared, so grouping changes
		// mark the sample unsaved even if grouping then fails.
		if (groupper.isCSModified()) cs.setIsModified(true);

		if (success) {
			MDMEActionTool.showInfoOfGroupingResults(owner, groupper);

			QEAtomicData atomicData = null;
			try {
				// A load failure is reported through AWTExceptionHandler and ends the action
				// before any dialog appears.
				atomicData = CreateQEInputUtil.loadAtomicData(csFile, cs);
			} catch (IOException ioe) {
				new AWTExceptionHandler().handle(owner, ioe, ResourceManager.getString("PROCEDURE_QE_INPUT"));
				return;
			}
			QEAtomicData.PotentialStatus assignStatus = atomicData.getPotentialStatus();
			// Three statuses each get their own information message; any other status shows none
			// and goes straight to the dialog.
			if (assignStatus == QEAtomicData.PotentialStatus.MISSING_PSEUDOPOTENTIALS) {
				JOptionPane.showMessageDialog(owner, ResourceManager.getResource("PROCEDURE_QE_NO_POTENTIALS"),
						ResourceManager.getResource("PROCEDURE_QE_SETUP_ATOMIC_DATA"),
						JOptionPane.INFORMATION_MESSAGE);
			} else if (assignStatus == QEAtomicData.PotentialStatus.NONE_ASSIGNED) {
				JOptionPane.showMessageDialog(owner, ResourceManager.getResource("PROCEDURE_QE_NO_POTENTIAL_ASSIGNED"),
						ResourceManager.getResource("PROCEDURE_QE_SETUP_ATOMIC_DATA"),
						JOptionPane.INFORMATION_MESSAGE);
			} else if (assignStatus == QEAtomicData.PotentialStatus.SOME_ASSIGNED) {
				JOptionPane.showMessageDialog(owner, ResourceManager.getResource("PROCEDURE_QE_SOME_POTENTIALS_ASSIGNED"),
						ResourceManager.getResource("PROCEDURE_QE_SETUP_ATOMIC_DATA"),
						JOptionPane.INFORMATION_MESSAGE);
			}
			// Only MISSING_PSEUDOPOTENTIALS stops after its message; NONE_ASSIGNED and
			// SOME_ASSIGNED still open the editor.
			if (assignStatus != QEAtomicData.PotentialStatus.MISSING_PSEUDOPOTENTIALS) {
				QEAtomicDataDialog dialog = new QEAtomicDataDialog(owner, atomicData);
				dialog.setLocationRelativeTo(owner);
				dialog.setVisible(true);

				// A null result means there is nothing to save, and the file is left untouched.
				if (dialog.getModifiedData() != null) {
					try {
						CreateQEInputUtil.saveAtomicData(dialog.getModifiedData(), csFile);
						// The lock is written to the sample only when the dialog reports a change,
						// and views are refreshed only in that case.
						if (dialog.isAtomicPositionLockChanged()) {
							CreateQEInputUtil.saveAtomicPositionLock(dialog.getModifiedData(), cs);
							((ChemicalSampleDocument) document).updateAllViews();
						}
					} catch (IOException ioe) {
						// A write failure for either the data or the lock is reported with a fixed
						// message; the dialog has already closed.
						new AWTExceptionHandler().handle(owner, ioe, "Failed to write settings");
					}
				}
			}
		} else {
			// Grouping failure skips loading and editing entirely and shows a warning titled with
			// the action's label.
			JOptionPane.showMessageDialog(owner, ResourceManager.getString("PROCEDURE_QE_GROUPPING_FAILED"), getLabel(),
					JOptionPane.WARNING_MESSAGE);
		}
	}

}
