/*
 * Builds the panel of transition tables for a spectra window, with one table per sample and tabs
 * when there is more than one sample. The table model is chosen from the window's class, and Raman
 * windows share the IR model. Each update rebuilds the tables and then installs new selection
 * models that hold the stored selections. A user selection is reported to window.selectionChanged
 * with the table's index and a boolean array in model-row order.
 */
package com.welvitix.workspace.spectra;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.NMRChemicalShiftType;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

public class SpectraViewTables extends JPanel {
	private static final long serialVersionUID = 1L;
	
	private SpectraViewWindow window;
	private SpectraType spectraType;
	private SpectraViewNMRAtom nmrAtom;
	private Component tables;
	
	private ArrayList<JTable> tableList;
	
	private enum SpectraType { NMR, IR, UV};
	
	public SpectraViewTables(SpectraViewWindow window) {
		this.window = window;
		setLayout(new BorderLayout());
		if (window instanceof SpectraViewNMRWindow) {
			spectraType = SpectraType.NMR;
		} else if (window instanceof SpectraViewUVWindow) {
			spectraType = SpectraType.UV;
		} else if (window instanceof SpectraViewIRWindow) {
			spectraType = SpectraType.IR;
		} else if (window instanceof SpectraViewRamanWindow) {
			// Raman uses the IR table layout
			spectraType = SpectraType.IR;
		} else {
			// Any other window type is rejected here, so every later branch on spectraType covers
			// all cases.
			throw new IllegalArgumentException("Unsupported window type");
		}
	}
	public void updateTables(SpectraValues values, int selectionMode) {
		updateTables(values, selectionMode, null);
	}

	public void updateTables(SpectraValues values, int selectionMode, SpectraViewNMRAtom nmrAtom) {

		// getPeakData reads nmrAtom while the tables are being built, so it has to be set before
		// getTables runs.
		this.nmrAtom = nmrAtom;
		if (tables != null) {
			remove(tables);
		}
		// getTable appends every table it builds to this list, so starting a new list keeps list
		// index i equal to sample index i.
		tableList = new ArrayList<>();
		tables = getTables(values);
		add(tables, BorderLayout.CENTER);
		
		updateSelection(values, selectionMode);
	}

	public void updateSelection(SpectraValues values, int selectionMode) {
		// When there are no samples, getTables still builds one empty table, but this loop does
		// not run, so that table keeps its default selection model.
		for (int i=0; i<values.chemicalSampleNames.length; i++) {
			JTable table = tableList.get(i);
			// Each update gets a new model, so listeners attached to earlier models no longer
			// reach this panel. The mode comes from window.isAnimate().
			DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
			selectionModel.setSelectionMode(window.isAnimate() ? DefaultListSelectionModel.SINGLE_SELECTION
					: DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			selectionModel.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					selectionChanged(e);
				}
			});
			for (int j=0; j<values.transitionSelected[i].length; j++) {
				if (values.transitionSelected[i][j]) {
					// Selections are stored by model row, so each row index is converted to a view
					// index; this matters for the sorted NMR tables.
					selectionModel.addSelectionInterval(table.convertRowIndexToView(j), table.convertRowIndexToView(j));
				}
			}
			// The selected rows are added before the model is installed. The events they fire
			// therefore match no table in selectionChanged, and the window is not told about its
			// own stored selection.
			table.setSelectionModel(selectionModel);
		}
	}

	public void updateSelectionMode(int mode) {
		for (JTable table : tableList) {
			// The cast holds because updateSelection installs a DefaultListSelectionModel on every
			// table.
			DefaultListSelectionModel selectionModel = (DefaultListSelectionModel) table.getSelectionModel();
			selectionModel.setSelectionMode(mode);			
		}
	}

	private Component getTables(SpectraValues values) {
		Component tables = null;
		// With more than one sample the tables go into tabs; one sample gets a single table, and
		// none gets one table with a null index, which leaves its model empty.
		if (values.chemicalSampleNames.length > 1) {
			JTabbedPane sampleTabbedPane = new JTabbedPane();
			for (int i=0; i<values.chemicalSampleNames.length; i++) {
				sampleTabbedPane.addTab(values.chemicalSampleNames[i], null, getTable(values, Integer.valueOf(i)), null);
			}
			tables = sampleTabbedPane;

		} else if (values.chemicalSampleNames.length == 1) {
			tables = getTable(values, 0);
		} else {
			tables = getTable(values, null);
		}
		return tables;
	}

	
	private Component getTable(SpectraValues values, Integer sampleIndex) {

		AbstractTableModel sampleTableModel = null;
		// When the index is null, the model is left without data, so the table has no rows.
		if (spectraType == SpectraType.IR) {
			sampleTableModel = new SpectraViewIRTableModel(window);
			if (sampleIndex != null) {
				((SpectraViewIRTableModel) sampleTableModel).update(values, sampleIndex);
			}
		} else if (spectraType == SpectraType.UV) {
			sampleTableModel = new SpectraViewUVTableModel(window);
			if (sampleIndex != null) {
				((SpectraViewUVTableModel) sampleTableModel).update((SpectraValuesUV) values, sampleIndex);
			}
		} else if (spectraType == SpectraType.NMR) {
			sampleTableModel = new SpectraViewNMRTableModel(window);
			if (sampleIndex != null) {
				// NMR rows come from the sample's atom table, filtered by the current nmrAtom and
				// the sample's shift type.
				ChemicalSample cs = values.chemicalSamplesInOrder[sampleIndex].getChemicalSample();
				NMRChemicalShiftType shiftType = ((SpectraValuesNMR) values).shiftType[sampleIndex];
				Map<PartRef, Double> peakData = getPeakData(cs, shiftType);
				((SpectraViewNMRTableModel) sampleTableModel).update(cs, peakData, shiftType);
			}
		}
	
		JTable sampleTable = new JTable();
		JScrollPane sampleScrollPane = new JScrollPane();
		sampleScrollPane.setViewportView(sampleTable);
		sampleTable.setModel(sampleTableModel);
		tableList.add(sampleTable);
		
		if (spectraType == SpectraType.NMR) {
			// NMR tables are sorted on column 0 in descending order, comparing the values as
			// numbers. For example, "12.5" sorts before "9.8", which plain string order would
			// reverse.
			TableRowSorter<SpectraViewNMRTableModel> sorter = new TableRowSorter<SpectraViewNMRTableModel>((SpectraViewNMRTableModel) sampleTableModel);
			sorter.setComparator(0, new FormattedValueComparator());
			sampleTable.setRowSorter(sorter);
			List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
			sortKeys.add(new RowSorter.SortKey(0, SortOrder.DESCENDING));
			sorter.setSortKeys(sortKeys);
			sorter.sort();
		}

		return sampleScrollPane;
	
	}

	private void selectionChanged(ListSelectionEvent e) {
		// Events sent while the selection is still being dragged are ignored, so the window is
		// told once the change has settled.
		if (e.getValueIsAdjusting()) { return; }
		DefaultListSelectionModel source = (DefaultListSelectionModel) e.getSource();
		for (int i=0; i<tableList.size(); i++) {
			// The event source is matched by identity to find which sample's table changed.
			if (tableList.get(i).getSelectionModel() == source) {
				boolean[] selection = new boolean[tableList.get(i).getRowCount()];
				for (int j=0; j<selection.length; j++) {
					// The array is indexed by model row, so the window gets the same row order
					// whatever the sort.
					selection[j] = tableList.get(i).isRowSelected(tableList.get(i).convertRowIndexToView(j));
				}
				window.selectionChanged(i, selection);
			}
		}
	}

	private Map<PartRef, Double> getPeakData (ChemicalSample chemSamp, NMRChemicalShiftType shiftType) {
		Atoms atomTable = chemSamp.getAtomsTable();
		LinkedHashMap<PartRef, Double> sampleRawPeaks = new LinkedHashMap<PartRef, Double>();
		for (int i=0; i<atomTable.size(); i++) {
			// Only atoms with the selected atomic number and a non-null shift become peaks;
			// LinkedHashMap keeps them in atom-table order.
			if (atomTable.getAtomicNumber (i) == nmrAtom.getAtomicNumber()) {
				Double shift = atomTable.getChemicalShift (i, shiftType);
				if (shift != null) {
					sampleRawPeaks.put (atomTable.getPartRef(i), shift);
				}
			}
		}
		return sampleRawPeaks;
	}

	private class FormattedValueComparator implements Comparator<String> {
		public int compare(String name1, String name2) {
			Double item1 = Double.valueOf(name1);
			Double item2 = Double.valueOf(name2);
			if (item1 != null && item2 != null) {
				return item1.compareTo(item2);
			} else {
				return 0;
			}
		}
	}
}
