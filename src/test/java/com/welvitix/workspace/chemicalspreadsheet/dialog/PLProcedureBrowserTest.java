package com.welvitix.workspace.chemicalspreadsheet.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;

/**
 * The procedure browser of a spreadsheet column: the QSAR kind offers the custom QSAR category,
 * whose Edit lets the user choose the descriptors.
 */
public class PLProcedureBrowserTest {

	private static JButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText())) {
				return (JButton) child;
			}
			if (child instanceof Container && button((Container) child, text) != null) {
				return button((Container) child, text);
			}
		}
		return null;
	}

	@Test(timeout = 240000)
	public void customQSARCategoryEditsTheDescriptors() throws Exception {
		StartedWorkspace.get();
		PLProcedureBrowser[] browser = new PLProcedureBrowser[1];
		boolean[] found = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			browser[0] = new PLProcedureBrowser(ProjectLeaderDocument.SubType.SPREADSHEET);
			found[0] = browser[0].initializeJListSelection(PLProcedureBrowser.Kind.QSAR,
					"//category[@id='customQSAR']/property/procedure[@id='Best-Single-QSAR']");
		});
		assertTrue("no custom QSAR category in the procedure library", found[0]);
		JButton edit = button(browser[0].getContentPane(), ResourceManager.getResource("BUTTON_EDIT"));
		assertTrue(edit.isEnabled());
		SwingUtilities.invokeLater(edit::doClick);
		Window dialog = null;
		for (int i = 0; i < 50 && dialog == null; i++) {
			Thread.sleep(200);
			for (Window w : Window.getWindows()) {
				if (w instanceof SelectDescriptorsDialog && w.isShowing()) {
					dialog = w;
				}
			}
		}
		assertNotNull("Edit opened no descriptor choice", dialog);
		Window shown = dialog;
		SwingUtilities.invokeAndWait(() -> button(((SelectDescriptorsDialog) shown).getContentPane(), "Cancel").doClick());
		SwingUtilities.invokeAndWait(browser[0]::dispose);
	}

	/** Closing the browser with the window's close control cancels it, as Cancel does. */
	@Test(timeout = 240000)
	public void closingTheBrowserCancelsIt() throws Exception {
		StartedWorkspace.get();
		PLProcedureBrowser[] browser = new PLProcedureBrowser[1];
		SwingUtilities.invokeAndWait(() -> browser[0] = new PLProcedureBrowser(ProjectLeaderDocument.SubType.SPREADSHEET));
		SwingUtilities.invokeLater(() -> browser[0].setVisible(true));
		while (!browser[0].isShowing()) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> browser[0].dispatchEvent(new WindowEvent(browser[0], WindowEvent.WINDOW_CLOSING)));
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(!browser[0].isShowing());
			assertTrue(browser[0].wasCancelled());
			browser[0].dispose();
		});
	}
}
