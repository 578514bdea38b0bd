package com.welvitix.workspace.cheminfospreadsheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

import org.json.JSONObject;

/**
 * The data model and data IO holder for the spreadsheet content.
 * 
 *
 */
public class DataModel {
	// The sample part
	private SampleColumn sampleColumn;
	
	// The data part
	private ArrayList<DataColumn> dataColumns;
	// This will be copied from the dataColumns when published content
	private int dataColumnsPublishedCount;

	// Table models
	private DataTableModel sampleModel;
	private DataTableModel dataModel;

	public DataModel() {
		clear();
	}

	// Model maintenance.

	public void clear() {
		// Only the content is replaced. The table models and the published count are kept, so
		// fireNewContent is needed before the tables reflect the cleared model.
		sampleColumn = new SampleColumn();
		dataColumns = new ArrayList<>();
	}

	public int addSample(String name, String smiles) {
		SampleCell cell = new SampleCell(name, smiles);
		return sampleColumn.addSampleCell(cell);
	}
	
	public int getSampleCount() {
		return sampleColumn.getCellCount();
	}

	public String getSampleName(int row) {
		String name = null;
		// A row at or past the sample count gives null instead of an index error.
		if (row < sampleColumn.getCellCount()) {
			name = sampleColumn.getCell(row).getName();
		}
		return name;
	}
	
	public String getSampleSMILES(int row) {
		String smiles = null;
		if (row < sampleColumn.getCellCount()) {
			smiles = sampleColumn.getCell(row).getSMILES();
		}
		return smiles;
	}

	/*
	 * Create an instance of a data column of the specified type with the specified name.
	 * Return the index which identifies this column in the model.
	 */
	public int createDataColumn(String columnName, DataColumnType columnType) {
		DataColumn dataColumn = new DataColumn(columnName, columnType);
		dataColumns.add(dataColumn);
		// The index is the list position. It stays valid while columns are only appended; clear
		// and deserialize replace the list.
		return dataColumns.size() - 1;
	}
	
	/**
	 * Returns the test/train column or null.
	 * 
	 * @return
	 */
	public TestTrainColumn getTestTrainDataColumn() {
		TestTrainColumn testTrainColumn = null;
		// Every column is scanned, so with more than one test/train column the last one is
		// returned.
		for(DataColumn dataColumn : dataColumns) {
			if (dataColumn instanceof TestTrainColumn) {
				testTrainColumn = (TestTrainColumn) dataColumn;
			}
		}
		return testTrainColumn;
	}
	
	public TestTrainColumn createTestTrainDataColumn(DataColumn targetColumn) {
		// Name is the test/train.
		TestTrainColumn testTrainColumn = new TestTrainColumn("test/train", sampleColumn.getCellCount(), targetColumn);
		dataColumns.add(testTrainColumn);
		return testTrainColumn;
	}

	/**
	 * Returns the number of data columns.
	 * 
	 * @return number of data columns
	 */
	public int getDataColumnCount() {
		return dataColumns.size();
	}
	
	/**
	 * Returns the index-th data column or null.
	 * @param index
	 * @return
	 */
	public DataColumn getDataColumn(int index) {
		if (dataColumns.size() > index) {
			return dataColumns.get(index);
		} else {
			return null;
		}
	}
	
	public void setValueAt(int rowIndex, int dataColumnIndex, Object value) {
		if (dataColumnIndex >= dataColumns.size()) {
			throw new IllegalArgumentException(String.format("There are %d data columns in the model but %d-th has been referenced.", dataColumns.size(), dataColumnIndex));
		}
		dataColumns.get(dataColumnIndex).setData(rowIndex, value);
	}
	
	/**
	 * Set the index-th row of the data column with name columnName to the value.
	 * Create such a data column of the regular type if there is none.
	 * 
	 * @param columnName name of the data column
	 * @param index row to set
	 * @param value value for the row
	 */
	public void setValue(String columnName, int index,  String value) {
		DataColumn dataColumn = null;
		for (DataColumn candidate : dataColumns) {
			// The first column with this name is used. A new one is appended as REGULAR and
			// appears in the table only after fireNewContent.
			if (candidate.getName().equals(columnName)) {
				dataColumn = candidate;
				break;
			}
		}
		if (dataColumn == null) {
			/*
			 * No column named as such exists yet. Create it and add to the model.
			 */
			dataColumn = new DataColumn(columnName, DataColumnType.REGULAR);
			dataColumns.add(dataColumn);
		}
		dataColumn.setData(index, value);
	}

	/**
	 * Publishes the current content. Fires data changed on the sample side
	 * and structure changed on the data side.
	 */
	public void fireNewContent() {
		// The table models only read the first dataColumnsPublishedCount columns, so columns added
		// after this call stay hidden until it is called again. The data side fires a structure
		// change because its column count and names can change; the sample side always has two
		// columns.
		dataColumnsPublishedCount = dataColumns.size();
		getSampleTableModel().fireTableDataChanged();
		getDataTableModel().fireTableStructureChanged();
	}

	public AbstractTableModel getSampleTableModel() {
		// Created once and cached, so listeners added to the returned model keep receiving the
		// fire calls.
		if (sampleModel == null) {
			sampleModel = new DataTableModel(DataTableModel.Side.SAMPLE);
		}

		return sampleModel;
	}

	public AbstractTableModel getDataTableModel() {
		if (dataModel == null) {
			dataModel = new DataTableModel(DataTableModel.Side.DATA);
		}

		return dataModel;
	}

	/**
	 * Serializes the data model to JSON object.
	 *  
	 * @return the serialized model
	 */
	public JSONObject serialize() {
		JSONObject dataModelObject = new JSONObject();
		// the samples
		dataModelObject.put("samples", sampleColumn.serialize());
		// the data columns
		int columnCount = 0;
		for (DataColumn dataColumn : dataColumns) {
			// Keys are numbered from 1 in list order, e.g. "data column 1", "data column 2".
			// deserialize restores the column order from that suffix.
			dataModelObject.put(String.format("data column %d", ++columnCount), dataColumn.serialize());
		}
		
		return dataModelObject;
	}

	/**
	 * Deserializes the model from the passed in object.
	 * 
	 * @param dataModelObject
	 */
	public void deserialize(JSONObject dataModelObject) {
		// the samples
		sampleColumn.deserialize(dataModelObject.getJSONArray("samples"));
		// the data columns
		ArrayList<String> columnKeys = new ArrayList<String>();
		Iterator<String> keyIter = dataModelObject.keys();
		while (keyIter.hasNext()) {
			String key = keyIter.next();
			// Every key starting with "data column" must end in whitespace and an integer, or the
			// sort throws NumberFormatException.
			if (key.startsWith("data column")) {
				columnKeys.add(key);
			}
		}
		// JSONObject key order is not defined, so columns are put back in the order of the number
		// after "data column". Numeric order keeps "data column 10" after "data column 9", where
		// string order would put it before "data column 2".
		Collections.sort(columnKeys, new IndexComparator());
		dataColumns.clear();
		for (String columnKey : columnKeys) {
			DataColumn dataColumn = DataColumn.deserialize(dataModelObject.getJSONObject(columnKey));
			dataColumns.add(dataColumn);
		}
	}

	// Inner classes

	/**
	 * 
	 * Compares key strings ending with a number as a suffix.
	 *
	 */
	private class IndexComparator  implements Comparator<String> {

		@Override
		public int compare(String o1, String o2) {
			String[] o1tokens = o1.split("\\s+");
			int i1 = Integer.valueOf(o1tokens[o1tokens.length - 1]);
			String[] o2tokens = o2.split("\\s+");
			int i2 = Integer.valueOf(o2tokens[o2tokens.length - 1]);
			return Integer.compare(i1, i2);
		}
	}
	
	/**
	 * Base table model for both sample and data sides.
	 *
	 */
	public class DataTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 7428703322731009305L;
		
		// Minimal number of allowed rows in the table
		private static final int MIN_ROWS = 20;
		// Minimal number of allowed columns in the table
		private static final int MIN_COLS = 20;

		/**
		 * Side of the table represented by the model.
		 *
		 */
		public static enum Side {
			SAMPLE,
			DATA
		};

		// Column lengths to choose from, in increasing order
		private static final int COLUMN_LENGTH[] = {1000, 10000, 50000, 100000,
			200000, 500000, 1000000, 2000000, 5000000};

		private Side side;

		public DataTableModel(Side side) {
			this.side = side;
		}

		@Override
		public int getRowCount () {
			// Both sides use the sample count, so data rows line up with samples. At least
			// MIN_ROWS rows show, e.g. 5 samples give 20 rows and 35 samples give 35.
			return Math.max(sampleColumn.getCellCount(), MIN_ROWS);
		}

		@Override
		public int getColumnCount() {
			if (side == Side.SAMPLE) {
				return 2;
			} else {
				// e.g. 3 published columns give 20 table columns. Columns past the published count
				// have no name, String class and null values.
				return Math.max(dataColumnsPublishedCount, MIN_COLS);
			}
		}

		@Override
		public String getColumnName(int column) {
			if (side == Side.SAMPLE) {
				if (column == 0) {
					return "sample name";
				} else {
					return "molecule";
				}
			} else {
				if (column < dataColumnsPublishedCount) {
					return dataColumns.get(column).getName();
				} else {
					return null;
				}
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (side == Side.SAMPLE) {
				return String.class;
			} else {
				if (columnIndex < dataColumnsPublishedCount) {
					return dataColumns.get(columnIndex).getDataType().getDataColumnClass();
				} else {
					return String.class;
				}
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Object value = null;
			if (side == Side.SAMPLE) {
				// Rows past the sample count are requested because of MIN_ROWS; a null cell leaves
				// the value null.
				SampleCell sampleCell = sampleColumn.getCell(rowIndex);
				if (sampleCell != null) {
					if (columnIndex == 0) {
						value = sampleCell.getName();
					} else {
						value = sampleCell.getSMILES();
					}
				}
			} else {
				if (columnIndex < dataColumnsPublishedCount) {
					DataColumn dataColumn = dataColumns.get(columnIndex);
					value = dataColumn.getValueAt(rowIndex);
				}
			}
			return value;
		}

		/**
		 * Returns the smallest listed length strictly greater than dataLength: 999 gives 1000,
		 * 1000 gives 10000, and 5000000 or more throws.
		 */
		public static int getColumnLength(final int dataLength) {
			for (final Integer candidate: COLUMN_LENGTH) {
				if (candidate.intValue() > dataLength)  {
					return candidate;
				}
			}
			throw new RuntimeException("Unreasonable data length: " + dataLength);
		}
	}

}
