package com.welvitix.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.database.Database;
import com.commonplatform.database.DatabaseManager;
import com.welvitix.Explorers.ui.DatabaseBrowser;
import com.welvitix.workspace.actions.DatabaseBrowserAction;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;

/**
 * The database browser, shown from Options &gt; Explorers, lists the registered databases
 * with their saved hit lists and hits; a hit double-clicked opens as a 3D model, a hit list
 * double-clicked as a new spreadsheet of its molecules.
 */
public class DatabaseBrowserTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private Database m_database;

	@After
	public void unregister() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			SpreadsheetImportOpenTest.closeDocuments();
			DatabaseBrowser.getInstance().showFrame(false);
		});
		DatabaseManager.getInstance().removeDatabase(m_database);
	}

	@Test(timeout = 180000)
	public void registeredHitListsAndHitsOpenFromTheBrowser() throws Exception {
		TestWorkspace.setUp();
		File sdf = m_folder.newFile("small.sdf");
		Files.write(sdf.toPath(), (SpreadsheetImportOpenTest.mol("water", "O", "H", "H") + SpreadsheetImportOpenTest.mol("ammonia", "N", "H", "H", "H")
				+ SpreadsheetImportOpenTest.mol("methane", "C", "H", "H", "H", "H")).getBytes(StandardCharsets.ISO_8859_1));
		m_database = DatabaseManager.getInstance().addDatabase(sdf, "Small");
		DatabaseManager.getInstance().saveHitList(m_database.search(null, "m"));

		SwingUtilities.invokeAndWait(() -> browserItem(Workspace.getInstance().getMainFrame().getJMenuBar()).doClick());
		final List<String> rows = new ArrayList<String>();
		final JTree[] tree = new JTree[1];
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(DatabaseBrowser.getInstance().isVisible());
			tree[0] = (JTree) find(DatabaseBrowser.getInstance(), JTree.class);
			for (int i = 0; i < tree[0].getRowCount(); i++) {
				tree[0].expandRow(i);
			}
			for (int i = 0; i < tree[0].getRowCount(); i++) {
				rows.add(String.valueOf(tree[0].getPathForRow(i).getLastPathComponent()));
			}
		});
		assertEquals("[Small, contains m, ammonia, methane]", rows.toString());

		doubleClick(tree[0], 3);
		SwingUtilities.invokeAndWait(() -> assertNotNull(Workspace.getInstance().getMainFrame().findWindow("Small - methane")));

		doubleClick(tree[0], 1);
		SpreadsheetImportOpenTest.answer("As Spreadsheet");
		SpreadsheetImportOpenTest.answer("OK");
		File css = new File(com.welvitix.WELVITIXPreferences.getCACheUserPath(), "contains m.css");
		ProjectLeaderDocument sheet = (ProjectLeaderDocument) SpreadsheetImportOpenTest.shownDocument(css);
		assertTrue(sheet.getActiveWorksheet().getChemicalSampleReferencePathAt(1).endsWith(".csf"));
	}

	private static JMenuItem browserItem(MenuElement element) {
		for (MenuElement e : element.getSubElements()) {
			if (e instanceof JMenuItem && ((JMenuItem) e).getAction() instanceof DatabaseBrowserAction) {
				return (JMenuItem) e;
			}
			JMenuItem found = browserItem(e instanceof JMenu ? ((JMenu) e).getPopupMenu() : e);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Component find(Component c, Class<?> type) {
		if (type.isInstance(c)) {
			return c;
		}
		if (c instanceof java.awt.Container) {
			for (Component child : ((java.awt.Container) c).getComponents()) {
				Component found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Double-clicks a row of a tree, as the user does. */
	private static void doubleClick(JTree tree, int row) throws Exception {
		SwingUtilities.invokeLater(() -> {
			Rectangle r = tree.getRowBounds(row);
			for (int n = 1; n <= 2; n++) {
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, r.x + 5, r.y + 5, n, false, MouseEvent.BUTTON1));
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, r.x + 5, r.y + 5, n, false, MouseEvent.BUTTON1));
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 5, r.y + 5, n, false, MouseEvent.BUTTON1));
			}
		});
		Thread.sleep(1000);
	}
}
