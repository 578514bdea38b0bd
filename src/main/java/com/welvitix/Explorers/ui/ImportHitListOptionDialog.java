package com.welvitix.Explorers.ui;

import com.welvitix.WELVITIXPreferences;

import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * Asks whether a hit list is imported as a chemical spreadsheet or opened as an SD file, with
 * an option to remember the answer (the Reset Dialogs dialog asks again).
 */
public class ImportHitListOptionDialog {

	/** Preference key of the remembered answer. */
	public static final String IMPORT_AS_PLF_KEY = "ImportHitListAsPLF";

	private ImportHitListOptionDialog() {
	}

	/**
	 * @param owner the frame over which the question is asked
	 * @return true to import the hit list as a spreadsheet, false to open it as an SD file
	 */
	public static boolean showDialog(Frame owner) {
		if (!WELVITIXPreferences.getShowHitListImportDialog()) {
			return WELVITIXPreferences.getBooleanPreference(IMPORT_AS_PLF_KEY, WELVITIXPreferences.USER);
		}
		JCheckBox remember = new JCheckBox(ResourceManager.getString("DONT_ASK_AGAIN"));
		Object[] message = { ResourceManager.getString("IMPORT_HIT_LIST_QUESTION"), remember };
		String[] options = { ResourceManager.getString("IMPORT_HIT_LIST_AS_SPREADSHEET"),
				ResourceManager.getString("IMPORT_HIT_LIST_AS_SDF") };
		int choice = JOptionPane.showOptionDialog(owner, message, ResourceManager.getString("IMPORT_HIT_LIST_TITLE"),
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		boolean asSpreadsheet = choice != 1;
		if (remember.isSelected()) {
			WELVITIXPreferences.setBooleanPreference(IMPORT_AS_PLF_KEY, asSpreadsheet, WELVITIXPreferences.USER);
			WELVITIXPreferences.setShowHitListImportDialog(false);
		}
		return asSpreadsheet;
	}
}
