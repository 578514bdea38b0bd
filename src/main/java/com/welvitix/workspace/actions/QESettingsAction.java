/*
 * Lets the user edit QE calculation settings for the active sample and writes them next to the
 * sample file. After confirming that a chemical sample document is active and that the sample has
 * an MD box, it groups the atoms with Groupper. The sample is flagged modified whenever grouping
 * changed it. On success it picks the last used calculation type, or the default, and loads the
 * stored settings for that type, keeping fresh QEMultiSettings when reading fails. It then opens
 * QESettingsDialog and, once setVisible returns, saves any settings the dialog reports. On
 * grouping failure a warning is shown and no dialog opens.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.qeif.CreateQEInputUtil;
import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.KnownProcedures;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.chemicalsample.QEMultiSettings;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.dialog.qe.QESettingsDialog;
import com.welvitix.workspace.window3d.actions.MDMEActionTool;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Edits and saves QE calculation settings for the active sample.
 */
public class QESettingsAction extends CACheAction {

	private static final long serialVersionUID = 1L;

	public QESettingsAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);

		setDisableWhenLocked(true);
	}

	/**
	 * {@inheritDoc}
	 */
	public void actionPerformed(ActionEvent e) {

		final JFrame owner = Workspace.getInstance().getFrame();

		final Document document = Workspace.getInstance().getActiveDocument();
		if (!(document instanceof ChemicalSampleDocument)) {
			MDMEActionTool.showErrorOfActiveDocClass(owner, document);
			return;
		}
		ChemicalSample cs = ((ChemicalSampleDocument) document)
				.getChemicalSample();
		File csFile = new File(cs.getPath());

		// Returning here happens before grouping, so a sample without an MD box is left unchanged.
		if (MDBoxTools.getMDBox(cs) == null) {
			JOptionPane.showMessageDialog(owner, ResourceManager
					.getResource("PROCEDURE_QE_NO_MD_CELL"), getLabel(),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		Groupper groupper = new Groupper(cs);
		boolean success = groupper.groupAtoms();

		// Grouping can change the sample even when it fails, so the modified flag is set before
		// success is checked.
		if (groupper.isCSModified()) {
			cs.setIsModified(true);
		}

		if (success) {
			// inform user about grouping results
			MDMEActionTool.showInfoOfGroupingResults(owner, groupper);

			String recentCalcTypeName = WELVITIXPreferences
					.getRecentQECalcType();
			KnownProcedures.QECalcType recentCalcType = null;
			// When no name is stored, or forString yields null for it, the default calculation
			// type is used instead.
			if (recentCalcTypeName != null) {
				recentCalcType = KnownProcedures.QECalcType
						.forString(recentCalcTypeName);
			}
			if (recentCalcType == null) {
				recentCalcType = KnownProcedures.QECalcType.getDefault();
			}
			// This object survives only if loadSettings throws; the error is reported as non-fatal
			// and the dialog still opens with these values.
			QEMultiSettings multiSettings = new QEMultiSettings(recentCalcType);

			try {
				multiSettings = CreateQEInputUtil.loadSettings(csFile, cs,
						recentCalcType);
			} catch (IOException ioe) {
				// non fatal error
				new AWTExceptionHandler()
						.handle(owner, ioe,
								"Failed to read existing settings, default values will be used");
			}			
			
			QESettingsDialog dialog = new QESettingsDialog(owner,
					multiSettings, cs);
			dialog.setLocationRelativeTo(owner);
			dialog.setVisible(true);
			
			// A null result skips saving, and the settings are stored under the dialog's current
			// calculation type, which may differ from recentCalcType.
			if(dialog.getModifiedSettings()!=null){
				try {
					CreateQEInputUtil.saveSettings(dialog.getModifiedSettings(), dialog.getCurrentCalcType(), csFile);
				} catch (IOException ioe) {
					new AWTExceptionHandler()
							.handle(owner, ioe,
									"Failed to write settings");					
				}
			}

		} else {
			// Reached when groupAtoms returns false, after the modified flag may already have been
			// set above.
			JOptionPane.showMessageDialog(owner, ResourceManager
					.getString("PROCEDURE_QE_GROUPPING_FAILED"), getLabel(),
					JOptionPane.WARNING_MESSAGE);
		}
	}
}
