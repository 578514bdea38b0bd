package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.workspace.TestWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.PLNote;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.SortOptions;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

/**
 * Edit &gt; Compress drops the empty rows, a sort (what View &gt; Sort does with the
 * dialog's answer) orders the rows by a column, Edit &gt; Insert sheet and Insert
 * note add tabs, and undo takes the new sheet away again. File &gt; Close on one of two open
 * sheets closes it, and the other one comes forward.
 */
public class OrganiseSpreadsheetTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@BeforeClass
	public static void application() throws Exception {
		TestWorkspace.setUp();
	}

	private static String text(PLWorksheet sheet, int column, int row) {
		Cell cell = sheet.getColumnByViewIndex(column).getCellAt(row);
		return cell == null ? null : cell.toString();
	}

	private static ActionEvent event() {
		return new ActionEvent(OrganiseSpreadsheetTest.class, ActionEvent.ACTION_PERFORMED, "test");
	}

	@Test(timeout = 60000)
	public void compressSortSheetsAndNotes() throws Exception {
		ProjectWindow window = TestWorkspace.newSheet(new File(m_temp.getRoot(), "Organise.css"),
				ProjectLeaderDocument.SubType.SPREADSHEET);
		SwingUtilities.invokeAndWait(() -> {
			WorkspaceMainFrame frame = Workspace.getInstance().getMainFrame();
			PLWorksheet sheet = window.getAllWorksheets().get(0);
			// values with an empty row between them, in the first two data columns
			String clip = "3\tc\n\t\n1\ta\n2\tb\n";
			sheet.pasteClipBoardString(sheet.getRightTableView(), new StringTokenizer(clip, "\n"), clip, new int[] { 0 },
					new int[] { 1 }, new ArrayList<Integer>());
			assertNull(text(sheet, 1, 1));

			new WBEditCompressAction(frame, window, "WBEDITCOMPRESS", "WBEDITCOMPRESS").actionPerformed(event());
			assertEquals(3, Double.parseDouble(text(sheet, 1, 0)), 0);
			assertEquals(1, Double.parseDouble(text(sheet, 1, 1)), 0);
			assertEquals(2, Double.parseDouble(text(sheet, 1, 2)), 0);

			// sorted by the first data column, the letters follow their numbers
			Column numbers = sheet.getColumnByViewIndex(1);
			SortOptions options = new SortOptions();
			options.setPrimaryColumn(numbers);
			options.setPrimaryColumnAscending(true);
			sheet.sortColumnAscending(numbers, options);
			assertEquals(1, Double.parseDouble(text(sheet, 1, 0)), 0);
			assertEquals("a", text(sheet, 2, 0));
			assertEquals("c", text(sheet, 2, 2));

			int sheets = window.getAllWorksheets().size();
			new WBEditInsertSheetAction(frame, window, "WBEDITINSERTSHEET", "WBEDITINSERTSHEET").actionPerformed(event());
			assertEquals(sheets + 1, window.getAllWorksheets().size());
			Workspace.getInstance().getUndoManager().undo();
			assertEquals(sheets, window.getAllWorksheets().size());

			new WBEditInsertNoteAction(frame, window, "WBEDITINSERTNOTE", "WBEDITINSERTNOTE").actionPerformed(event());
			assertTrue("a note tab", window.getActiveTab() instanceof PLNote);
		});
	}

	@Test(timeout = 60000)
	public void undoDeleteSheetAfterSwitchingWindows() throws Exception {
		ProjectWindow first = TestWorkspace.newSheet(new File(m_temp.getRoot(), "First.css"),
				ProjectLeaderDocument.SubType.SPREADSHEET);
		SwingUtilities.invokeAndWait(() -> {
			WorkspaceMainFrame frame = Workspace.getInstance().getMainFrame();
			new WBEditInsertSheetAction(frame, first, "WBEDITINSERTSHEET", "WBEDITINSERTSHEET").actionPerformed(event());
			new WBEditDeleteSheetAction(frame, first, "WBEDITDELETESHEET", "WBEDITDELETESHEET").actionPerformed(event());
		});
		int sheets = first.getAllWorksheets().size();
		ProjectWindow second = TestWorkspace.newSheet(new File(m_temp.getRoot(), "Second.css"),
				ProjectLeaderDocument.SubType.SPREADSHEET);
		SwingUtilities.invokeAndWait(() -> {
			assertSame(second, Workspace.getInstance().getActiveProjectWindow());
			int others = second.getAllWorksheets().size();
			// undo with the other window active puts the sheet back where it was deleted
			Workspace.getInstance().getUndoManager().undo();
			assertEquals(sheets + 1, first.getAllWorksheets().size());
			assertEquals(others, second.getAllWorksheets().size());
		});
	}

	@Test(timeout = 60000)
	public void closeOneOfTwoSheets() throws Exception {
		ProjectWindow md = TestWorkspace.newSheet(new File(m_temp.getRoot(), "MD.css"),
				ProjectLeaderDocument.SubType.MD_SPREADSHEET);
		ProjectWindow chem = TestWorkspace.newSheet(new File(m_temp.getRoot(), "Chem.css"),
				ProjectLeaderDocument.SubType.SPREADSHEET);
		assertTrue(((ProjectLeaderDocument) chem.getDocument()).save());
		SwingUtilities.invokeAndWait(() -> {
			// what File > Close does
			Workspace.getInstance().closeDocument(chem.getDocument());
			assertTrue(chem.isClosed());
			assertFalse(Workspace.getInstance().isDocumentOpen(chem.getDocument()));
			assertSame(md, Workspace.getInstance().getMainFrame().getActiveChildWindow());
		});
	}

	@Test(timeout = 60000)
	public void noteFromHtmlFile() throws Exception {
		File html = m_temp.newFile("report.html");
		Files.write(html.toPath(), "<html><body><p>Results</p></body></html>".getBytes());
		ProjectWindow window = TestWorkspace.newSheet(new File(m_temp.getRoot(), "Notes.css"),
				ProjectLeaderDocument.SubType.SPREADSHEET);
		SwingUtilities.invokeAndWait(() -> {
			// what dropping an HTML file on a note does
			window.newNoteTabFromFile("report", html);
			assertTrue("a note tab", window.getActiveTab() instanceof PLNote);
			assertEquals("report", window.getActiveTab().getName());
			assertTrue(((PLNote) window.getActiveTab()).getEditorComponent().getText().contains("Results"));
		});
	}
}
