package com.welvitix.workspace.chemicalspreadsheet.workbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvitix.workspace.TestWorkspace;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderView;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel;

import java.io.File;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The worksheet of a new spreadsheet: pasted text lands in the empty columns, the selection
 * is copied and pasted into another sheet, an edit is undone from the saved data model, and
 * the sheet is saved and read back.
 */
public class PLWorksheetTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void application() throws Exception {
		TestWorkspace.setUp();
	}

	private ProjectWindow window;

	private PLWorksheet newSheet() throws Exception {
		File project = folder.newFile("test.css");
		final ProjectWindow[] made = new ProjectWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			ProjectLeaderDocument document = new ProjectLeaderDocument(ProjectLeaderDocument.SubType.SPREADSHEET);
			made[0] = new ProjectWindow(new ProjectLeaderView(document), null);
		});
		window = made[0];
		// the path a saved spreadsheet has (columns are read relative to it)
		SwingUtilities.invokeAndWait(() -> window.setTitleAndPath(project.getAbsolutePath(), project.getAbsolutePath()));
		return window.getAllWorksheets().get(0);
	}

	private static String text(PLWorksheet sheet, int column, int row) {
		Cell cell = sheet.getColumnByViewIndex(column).getCellAt(row);
		return cell == null ? null : cell.toString();
	}

	@Test
	public void pasteCopyUndoAndReload() throws Exception {
		PLWorksheet sheet = newSheet();
		assertTrue(sheet.getColumnCount() > 2);

		// text pasted at row 0 of the first data column
		Document empty = sheet.createDocumentForUndo();
		String clip = "1.5\tred\n2.5\tblue\n";
		sheet.pasteClipBoardString(sheet.getRightTableView(), new StringTokenizer(clip, "\n"), clip, new int[] { 0 },
				new int[] { 1 }, new java.util.ArrayList<Integer>());
		assertEquals("red", text(sheet, 2, 0));
		assertEquals("blue", text(sheet, 2, 1));

		// copy both columns and paste them into a second sheet at (row 1, column 3)
		sheet.getSelection().addCell(0, 1);
		sheet.getSelection().addCell(1, 1);
		sheet.getSelection().addCell(0, 2);
		sheet.getSelection().addCell(1, 2);
		assertTrue(sheet.isSelectionContiguous());
		DataModel copied = sheet.copySelectedCells();
		PLWorksheet second = new PLWorksheet(window);
		second.getSelection().addCell(1, 3);
		second.paste(copied);
		assertEquals("red", text(second, 4, 1));
		assertEquals("blue", text(second, 4, 2));

		// saved and read back
		PLWorksheet reread = new PLWorksheet(window, sheet.toElement());
		assertEquals(sheet.getName(), reread.getName());
		assertEquals("blue", text(reread, 2, 1));

		// undo gives back the empty sheet, redo the pasted one
		Document pasted = sheet.undoChangedDataModel(empty);
		assertNull(text(sheet, 2, 0));
		sheet.undoChangedDataModel(pasted);
		assertEquals("red", text(sheet, 2, 0));
		Column first = sheet.getColumnByViewIndex(2);
		assertNotNull(first);
	}

	@Test
	public void selectionFormattingAndRows() throws Exception {
		PLWorksheet sheet = newSheet();
		String clip = "a\nb\nc\n";
		sheet.pasteClipBoardString(sheet.getRightTableView(), new StringTokenizer(clip, "\n"), clip, new int[] { 0 },
				new int[] { 1 }, new java.util.ArrayList<Integer>());

		// a whole column selected through its header
		sheet.selectColumnHeader(1, false);
		assertEquals(1, sheet.getFullySelectedColumns().length);
		assertEquals(sheet.getColumnByViewIndex(1), sheet.getFullySelectedColumns()[0]);
		assertTrue(sheet.rowsOrColumnsSelected());

		// formatting goes to the selected cells
		PLWorksheet.setFormattingProperty(sheet, "alignment", 2);
		assertEquals(2, sheet.getColumnByViewIndex(1).getCellAt(1).getFormattingAttrs().getAlignment());
		sheet.clearAllSelection();
		assertEquals(0, sheet.getFullySelectedColumns().length);

		// a row inserted before "b" moves it down; deleting the row brings it back
		sheet.insertRow(1);
		assertNull(text(sheet, 1, 1));
		assertEquals("b", text(sheet, 1, 2));
		sheet.deleteRow(1);
		assertEquals("b", text(sheet, 1, 1));

		// one selected cell
		sheet.getSelection().addCell(2, 1);
		assertEquals("c", sheet.getSelectedCell(true).toString());
		assertEquals(1, sheet.getDataForEvaluation().size());
	}

	@Test
	public void undoInAnUntitledSheet() throws Exception {
		final ProjectWindow[] made = new ProjectWindow[1];
		SwingUtilities.invokeAndWait(() -> made[0] = new ProjectWindow(
				new ProjectLeaderView(new ProjectLeaderDocument(ProjectLeaderDocument.SubType.SPREADSHEET)), null));
		// a spreadsheet that was never saved has no path
		assertNull(made[0].getProjectPath());
		PLWorksheet sheet = made[0].getAllWorksheets().get(0);
		Document empty = sheet.createDocumentForUndo();
		String clip = "x\n";
		sheet.pasteClipBoardString(sheet.getRightTableView(), new StringTokenizer(clip, "\n"), clip, new int[] { 0 },
				new int[] { 1 }, new java.util.ArrayList<Integer>());
		assertEquals("x", text(sheet, 1, 0));
		sheet.undoChangedDataModel(empty);
		assertNull(text(sheet, 1, 0));
	}

	@Test
	public void copiedColumnKeepsItsRows() throws Exception {
		PLWorksheet sheet = newSheet();
		String clip = "a\nb\nc\n";
		sheet.pasteClipBoardString(sheet.getRightTableView(), new StringTokenizer(clip, "\n"), clip, new int[] { 0 },
				new int[] { 1 }, new java.util.ArrayList<Integer>());
		Column column = sheet.getColumnByViewIndex(1);
		Column copy = column.copy();
		assertEquals(column.getSize(), copy.getSize());
		assertEquals("c", copy.getCellAt(2).toString());
	}
}
