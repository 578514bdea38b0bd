package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.commonplatform.plugin.ProcedureData;
import com.commonplatform.plugin.Procedures;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.procedure.StandInInstall;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The dialogs read as what they do (inter-project transfer, a new
 * procedure's editor title with its words apart, the valence options), and a new user procedure
 * is written although its folder does not exist yet.
 */
public class DialogTextsTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private static List<String> checkBoxTexts(Container c, List<String> found) {
		for (Component child : c.getComponents()) {
			if (child instanceof JCheckBox) {
				found.add(((JCheckBox) child).getText());
			}
			if (child instanceof Container) {
				checkBoxTexts((Container) child, found);
			}
		}
		return found;
	}

	@Test
	public void dialogsReadAsWhatTheyDo() throws Exception {
		StandInInstall install = new StandInInstall(new String[] {"Mechanics"}, "OG_MM-MM3", "Mechanics");
		new File(WELVITIXPreferences.getCACheUserPath(), "ExpEnvironment").mkdirs();
		try {
			SwingUtilities.invokeAndWait(() -> {
				InterProjectTransferDialog transfer = new InterProjectTransferDialog(null);
				assertEquals("Copy to Another Project", transfer.getTitle());
				transfer.dispose();

				EditProcedureDialog editor = new EditProcedureDialog(null, null, 0);
				assertTrue(editor.init());
				assertTrue(editor.getTitle(), editor.getTitle().matches("Create Procedure \\S+ \\(\\S+\\)"));
				editor.dispose();

				ValenceSettingsDialog valence = new ValenceSettingsDialog(null);
				assertEquals(List.of("Show locked atoms and atoms with unsatisfied valence",
						"Suppress only hydrogens bonded to carbon", "Show electrons for unsatisfied valence",
						"Warn on save when a valence is unsatisfied"), checkBoxTexts(valence.getContentPane(), new ArrayList<String>()));
				valence.dispose();
			});
		} finally {
			install.close();
		}
	}

	@Test
	public void newUserProcedureIsWrittenIntoItsNewFolder() throws Exception {
		File file = new File(m_temp.getRoot(), "Procedures/User_Procedure_1/User_Procedure_1.xml");
		Procedures.writeProcedure(new ProcedureData(null, "User_Procedure_1"), file);
		assertTrue(file.isFile());
	}
}
