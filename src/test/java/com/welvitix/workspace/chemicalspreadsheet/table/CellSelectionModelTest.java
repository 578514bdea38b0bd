package com.welvitix.workspace.chemicalspreadsheet.table;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Freely selected cells are found again by their (row, column) address.
 */
public class CellSelectionModelTest {

	@Test
	public void cellsAreFoundByAddress() {
		CellSelectionModel selection = new CellSelectionModel();
		selection.addCell(3, 4);
		assertTrue(selection.isCellSelected(3, 4));
		assertFalse(selection.isCellSelected(4, 3));
		selection.removeCell(3, 4);
		assertFalse(selection.isCellSelected(3, 4));
	}
}
