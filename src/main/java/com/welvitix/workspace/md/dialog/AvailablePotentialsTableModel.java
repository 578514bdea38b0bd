/*
 * Lists the potential libraries of the chosen potential sets as table rows showing match percent,
 * library name, whether the library is personal or built-in, and the potential path. The list is
 * rebuilt from the shared PotentialLibraries whenever the selected sets change, while match
 * percents are stored on each library's available potential and updated in place with matching
 * table events. Disabling hides every row without discarding the list, and sorting relies on a
 * TableRowSorter that the caller must hand over through setSorter first.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.workspace.md.Library;
import com.welvitix.workspace.md.PotentialLibraries;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

public class AvailablePotentialsTableModel extends AbstractTableModel {

	private static final String[] COLUMN_NAMES = { "Match", "Potential name", "Source", "Potential type" };
	public static final int NUMERIC_MATCH_INDEX = 0;
	public static final int POTENTIAL_NAME_INDEX = 1;
	public static final int SOURCE_INDEX = 2;

	private PotentialLibraries allLibraries;

	private ArrayList<Library> potentials;
	private TableRowSorter<AvailablePotentialsTableModel> sorter;
	/**
	 * When true, getRowCount reports zero so the table shows nothing, yet potentials keeps its
	 * contents for when the model is enabled again.
	 */
	private boolean disabled;

	public AvailablePotentialsTableModel(PotentialLibraries allLibraries,
			EnumSet<PotentialLibraries.PotentialSet> selectedSets, boolean allInteractions) {
		this.allLibraries = allLibraries;
		potentials = new ArrayList<>();
		// Libraries are appended set by set in the EnumSet's iteration order; nothing here removes
		// a library that appears in more than one set.
		for (PotentialLibraries.PotentialSet selectedSet : selectedSets)
			for (Library library : allLibraries.getLibraries(selectedSet)) {
				potentials.add(library);
			}
	}

	@Override
	public int getRowCount() {
		return disabled ? 0 : potentials.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(int col) {
		return COLUMN_NAMES[col];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Library library = potentials.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return library.getAvailablePotential().getMatchPercent();
		case 1:
			return library.toString();
		case 2:
			return library.isPersonal() ? "Personal" : "Built-in";
		case 3:
			return library.getAvailablePotential().getPotentialPath();
		default:
			return null;
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Declaring the match column as Integer lets the sorter compare numerically, so in
		// descending order 85 comes before 9 instead of after it as a text comparison would place
		// it.
		if (columnIndex == 0)
			return Integer.class;
		else
			return String.class;
	}

	/**
	 * 
	 * @param row
	 * @return the library shown in the given row
	 */
	public Library getLibrary(int row) {
		return potentials.get(row);
	}

	public void setPotentialSets(EnumSet<PotentialLibraries.PotentialSet> selectedSets) {
		potentials.clear();
		for (PotentialLibraries.PotentialSet selectedSet : selectedSets)
			for (Library library : allLibraries.getLibraries(selectedSet)) {
				potentials.add(library);
			}
		fireTableDataChanged();
	}

	/**
	 * Rows are matched by object identity, not equals; only the first matching row is updated and
	 * no event fires when the library is not listed.
	 */
	public void setMatchPercent(Library library, int matchPercent) {
		for (int i = 0; i < potentials.size(); i++)
			if (potentials.get(i) == library) {
				potentials.get(i).getAvailablePotential().setMatchPercent(matchPercent);
				fireTableRowsUpdated(i, i);
				break;
			}
	}

	public void clearMatchPercent() {
		for (int i = 0; i < potentials.size(); i++) {
			potentials.get(i).getAvailablePotential().setMatchPercent(null);
			// Events are skipped while disabled because the table then reports zero rows and these
			// row indices would not exist for it.
			if (!disabled)
				fireTableCellUpdated(i, NUMERIC_MATCH_INDEX);
		}
	}

	public void setSorter(TableRowSorter<AvailablePotentialsTableModel> sorter) {
		this.sorter = sorter;
	}

	/**
	 * Does nothing until setSorter has been called; otherwise orders rows by highest match first
	 * and breaks ties by potential name ascending.
	 */
	public void sortRows() {
		if (sorter == null)
			return;
		List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
		sortKeys.add(new RowSorter.SortKey(AvailablePotentialsTableModel.NUMERIC_MATCH_INDEX, SortOrder.DESCENDING));
		sortKeys.add(new RowSorter.SortKey(AvailablePotentialsTableModel.POTENTIAL_NAME_INDEX, SortOrder.ASCENDING));
		sorter.setSortKeys(sortKeys);
		sorter.sort();
	}

	public void setEnabled(boolean enabled) {
		disabled = !enabled;
		// A full data-changed event is needed because the row count jumps between zero and the
		// list size.
		fireTableDataChanged();
	}
}
