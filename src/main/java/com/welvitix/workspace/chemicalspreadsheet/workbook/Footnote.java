package com.welvitix.workspace.chemicalspreadsheet.workbook;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Footnotes are equal when their texts are equal, but they are ordered by the position of the
 * cells they reference. So compareTo can return 0 for footnotes that are not equal.
 */
public class Footnote implements Comparable<Footnote> {
	
	
	/** Commonly used footnotes **/
	public enum CommonFootnotes {
		BY_MANUAL_ENTRY("SS_BY_MANUAL_ENTRY"), SOURCE_CHANGED("SS_SOURCE_DATA_CHANGED");
		
		private String message;
		
		private CommonFootnotes(String messageKey) {
			message = ResourceManager.getResource(messageKey);
		}
		
		public String getMessage() {
			return message;
		}
	} 
	
	/** footnote text **/
	private String text;

	/** Index of the footnote **/
	private String index;

	/** Cells that current footnote object reference to **/
	private List<Cell> cells = new ArrayList<Cell>();

	/** Creates a Footnote with a text **/
	public Footnote(String text) {
		this.text = text;
	}

	/** Gets the footnote text **/
	public String getText() {
		return text;
	}

	/** Sets the footnote text **/
	public void setText(String text) {
		this.text = text;
	}

	/** Sets index of the footnote **/
	public void setIndex(String index) {
		this.index = index;
		// Each referenced cell reloads its footnote so that it shows the new index.
		forceRedrawOfAllCells();
	}

	/** Gets index of the footnote **/
	public String getIndex() {
		return index;
	}

	/** Add a cell to the footnote **/
	public void addCell(Cell c) {
		// The cell list never holds duplicates.
		if (!cells.contains(c)) {
			cells.add(c);
		}
	}

	/** Remove a cell from the footnote **/
	public void removeCell(Cell c) {
		if (cells.contains(c)) {
			cells.remove(c);
		}
	}

	/** Footnotes are equal when their texts are equal **/
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Footnote))
			return false;

		final Footnote footnote = (Footnote) o;

		if (text != null ? !text.equals(footnote.text) : footnote.text != null)
			return false;

		return true;
	}

	/**
	 * Returns {lowest row, lowest view column}. The two minima are taken separately and may come
	 * from different cells. Cells without a column do not affect the column value, and with no
	 * cells both values stay Integer.MAX_VALUE.
	 */
	public int[] getLowestCellIndex() {

		int lowestRow = Integer.MAX_VALUE;
		int lowestCol = Integer.MAX_VALUE;

		for (int i = 0; i < cells.size(); i++) {

			Cell cell = cells.get(i);

			int row = cell.getRowIndex();
			if (row < lowestRow)
				lowestRow = row;
			Column column = cell.getColumn();
			if (column != null) {
				int col = column.getViewIndex();

				if (col < lowestCol)
					lowestCol = col;
			}
		}
		return new int[] { lowestRow, lowestCol };
	}

	@Override
	public int compareTo(Footnote comparee) {

		// Rows decide first and columns break ties. Example: {2,5} sorts before {3,0}, and {2,1}
		// sorts before {2,5}.
		int result = 1;

		if (this.getLowestCellIndex()[0] > comparee.getLowestCellIndex()[0])
			result = 1;
		else if (this.getLowestCellIndex()[0] < comparee.getLowestCellIndex()[0])
			result = -1;
		else {
			if (this.getLowestCellIndex()[1] > comparee.getLowestCellIndex()[1])
				result = 1;
			else if (this.getLowestCellIndex()[1] < comparee.getLowestCellIndex()[1])
				result = -1;
			else
				result = 0;
		}
		return result;
	}

	public int getCellCount() {
		return cells.size();
	}

	public List<Cell> getCells() {
		return cells;
	}

	/** Determine if the footnote is still valid for the given cells **/
	public boolean isFootnoteValid() {

		// Drops every cell whose footnote no longer equals this one. The i-- revisits the element
		// that shifted into the removed slot. Returns false once no cell refers to this footnote.
		boolean hasref = false;

		for (int i = 0; i < cells.size(); i++) {
			Cell cell = cells.get(i);
			Footnote fn = cell.getFootnote();

			if (fn != null && fn.equals(this)) {
				hasref = true;
			} else {
				removeCell(cell);
				i--;
			}
		}
		return hasref;
	}

	/** Converts the footnote to an Element **/
	public Element toElement() {

		Element fn;

		fn = DocumentHelper.createElement("footnote");
		fn.addAttribute("text", getText());
		Element cellsElement = fn.addElement("cells");

		for (int i = 0; i < cells.size(); i++) {

			Cell cell = cells.get(i);

			// Cells without a column are not written. The model index keeps the saved position
			// independent of the columns' view order.
			if (cell != null) {
				Column column = cell.getColumn();

				if (column != null) {
					cellsElement.addElement("cell")
							.addAttribute("rowIndex", String.valueOf(cell.getRowIndex()))
							.addAttribute("columnModelIndex",
									String.valueOf(column.getModelIndex()));
				}
			}
		}
		return fn;
	}

	/** Reloads the footnote of all cells referenced by this footnote **/
	private void forceRedrawOfAllCells() {

		int n = cells.size();

		for (int i = 0; i < n; i++) {
			Cell cell = cells.get(i);
			if (cell != null)
				cell.reloadFootnote();
		}
	}
}
