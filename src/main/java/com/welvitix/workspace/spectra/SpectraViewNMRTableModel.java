/*
 * Table model listing one NMR peak per row: a formatted chemical shift value and an atom name made
 * from the element symbol and part ID. update replaces all rows from a map of atom references to
 * shifts. It reports a structure change because the first column's header names the shift type.
 */
package com.welvitix.workspace.spectra;

import com.welvitix.PrintfFormat;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.NMRChemicalShiftType;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.util.Iterator;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class SpectraViewNMRTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private ChemicalSample cs;
	private Double[] values;
	private PartRef[] atomRefs;
	private NMRChemicalShiftType shiftType;
	private PrintfFormat energyFormat = new PrintfFormat("%.6g");

	
	public SpectraViewNMRTableModel(SpectraViewWindow spectraView) {
		
		// A default shift type is set so the column header can be built before the first update.
		shiftType=NMRChemicalShiftType.getDefault();
	}

	/**
	 * Update the data in this table.
	 * @param cs the chemical sample containing the PeakData.
	 * @param peakData the PeakData
	 * @param shiftType the NMRChemicalShiftType desired.
	 */
	public void update(ChemicalSample cs,Map<PartRef,Double> peakData, NMRChemicalShiftType shiftType) {
		this.cs=cs;
		this.shiftType = shiftType;

		// Store the data
		this.values = new Double[peakData.size()];
		this.atomRefs=new PartRef[peakData.size()];
		// Rows follow the map's key iteration order. atomRefs[i] and values[i] always describe the
		// same peak.
		int index=0;
		Iterator<PartRef> atomRefIter = peakData.keySet().iterator();
		while (atomRefIter.hasNext()) {
			atomRefs[index] = atomRefIter.next();
			values[index]=peakData.get(atomRefs[index]);
			index++;
		}
		// The header names the shift type, so the whole structure is reported as changed.
		fireTableStructureChanged();
	}
	
	@Override
	public int getRowCount() {
		// Before the first update there is no data, so the table shows zero rows.
		return (values!=null) ? values.length : 0;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}
	@Override
	public String getColumnName(int column) {
		if (column==0) return shiftType.name()+" Shifts";
		if (column==1) return "Atom name";
		return null;
	}
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// The shift is shown with six significant digits. For example, 123.456789 is displayed as
		// 123.457.
		if (columnIndex==0) return energyFormat.sprintf(values[rowIndex]);
		if (columnIndex==1) return getAtomName(rowIndex);
		return null;
		}
	
	private String getAtomName(int rowIndex) {
		String name=null;
		Atoms atomTable=cs.getAtomsTable();
		name=atomTable.getAtomSymbol(atomRefs[rowIndex]);
		// The part ID is appended to the symbol, so carbon with ID 12 reads C12.
		name=name+atomRefs[rowIndex].getPartIDasInt();
		return name;
	}

}
