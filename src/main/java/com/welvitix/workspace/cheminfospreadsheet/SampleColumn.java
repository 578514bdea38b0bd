/*
 * Holds a growable array of sample cells, each a name and a SMILES string, and converts it to and
 * from a JSON array. addSampleCell appends at cellCount after ensureCapacity reallocates when
 * full, deserialize replaces the whole contents, and serialize writes only the first cellCount
 * cells.
 */
package com.welvitix.workspace.cheminfospreadsheet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  Column of samples, each defined by name and SMILES.
 *  
 */
public class SampleColumn {
	private SampleCell[] cells;
	/**
	 * Number of filled slots; array entries at or beyond it are unused capacity.
	 */
	private int cellCount = 0;

	public SampleColumn() {
		cells = new SampleCell[DataModel.DataTableModel.getColumnLength(cellCount)];
	}
	
	public SampleCell getCell(int index) {
		return cells[index];
	}

	public int addSampleCell(SampleCell sampleCell) {
		ensureCapacity();
		int sampleIndex = cellCount++;
		cells[sampleIndex] = sampleCell;
		return sampleIndex;
	}

	public int getCellCount() {
		return cellCount;
	}
	
	public JSONArray serialize() {
		JSONArray sampleArray = new JSONArray();
		for (int i = 0; i < cellCount; i++) {
			JSONObject sample = new JSONObject();
			sample.put("name", cells[i].getName());
			sample.put("smiles", cells[i].getSMILES());
			sampleArray.put(sample);
		}
		return sampleArray;
	}

	public void deserialize(JSONArray sampleArray) {
		cellCount = sampleArray.length();
		cells = new SampleCell[DataModel.DataTableModel.getColumnLength(cellCount)] ;
		for (int i = 0; i < cellCount; i++) {
			JSONObject sample =  sampleArray.getJSONObject(i);
			// A missing or JSON-null smiles entry becomes a null SMILES, while name must be
			// present as a string.
			String smiles = null;
			if (!sample.isNull("smiles")) {
				smiles = sample.getString("smiles");
			}
			cells[i] = new SampleCell(sample.getString("name"), smiles);
		}
	}

	private void ensureCapacity() {
		// Grows only when every slot is filled, copying the cellCount existing entries into an
		// array sized by the column-length rule for one more cell.
		if (cellCount >= cells.length) {
			SampleCell[] tmp = new SampleCell[DataModel.DataTableModel.getColumnLength(cellCount + 1)];
			System.arraycopy(cells, 0, tmp, 0, cellCount);
			cells = tmp;
		}
	}
}
