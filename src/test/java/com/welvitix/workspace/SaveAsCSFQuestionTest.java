package com.welvitix.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.WELVITIXPreferences;

/**
 * Closing a modified sample read from a file that is not a CSF asks the
 * sample's own question (SaveToCSFDialog, "Save changes to ... to a CSF file"); No closes it.
 */
public class SaveAsCSFQuestionTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test(timeout = 180000)
	public void closingAModifiedImportedSampleAsksToSaveItAsCSF() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		WELVITIXPreferences.setShowSaveAsCSFDialog(true);
		final File xyz = m_folder.newFile("water.xyz");
		Files.write(xyz.toPath(), "3\nwater\nO 0 0 0.117\nH 0 0.757 -0.467\nH 0 -0.757 -0.467\n".getBytes(StandardCharsets.US_ASCII));
		SwingUtilities.invokeAndWait(() -> {
			try {
				ws.openChemicalSampleInThread(xyz.getAbsolutePath());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		final Document[] doc = new Document[1];
		for (int i = 0; i < 100 && doc[0] == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> doc[0] = ws.getOpenChemicalSampleDocument(xyz.getAbsolutePath()));
		}
		assertNotNull("the sample read from " + xyz, doc[0]);
		SwingUtilities.invokeAndWait(() -> doc[0].setModified(true));

		final int[] result = { Integer.MIN_VALUE };
		SwingUtilities.invokeLater(() -> result[0] = ws.closeDocument(doc[0]));
		final JDialog[] question = new JDialog[1];
		for (int i = 0; i < 100 && question[0] == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
						question[0] = (JDialog) w;
					}
				}
			});
		}
		assertNotNull("a question on closing", question[0]);
		SwingUtilities.invokeAndWait(() -> clickNo(question[0]));
		for (int i = 0; i < 100 && result[0] == Integer.MIN_VALUE; i++) {
			Thread.sleep(100);
		}
		assertEquals("SaveToCSFDialog", question[0].getClass().getSimpleName());
		assertEquals(JOptionPane.NO_OPTION, result[0]);
		assertFalse("closed", java.util.Arrays.asList(ws.getDocuments()).contains(doc[0]));
	}

	private static boolean clickNo(Container c) {
		for (Component ch : c.getComponents()) {
			if (ch instanceof AbstractButton && "No".equals(((AbstractButton) ch).getText())) {
				((AbstractButton) ch).doClick();
				return true;
			}
			if (ch instanceof Container && clickNo((Container) ch)) {
				return true;
			}
		}
		return false;
	}
}
