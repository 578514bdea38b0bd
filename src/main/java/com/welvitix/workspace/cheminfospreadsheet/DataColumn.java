/*
 * Holds one named, typed column of values as a growable array. The array is read through
 * getValueAt and written through setData, and the column converts to and from a JSON object with
 * name, type and data keys.
 */
package com.welvitix.workspace.cheminfospreadsheet;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataColumn {
	protected String name;
	protected DataColumnType type;
	protected Object[] data;
	/**
	 * One past the highest index ever written. Every slot at or above it is null, and getValueAt
	 * returns null for those indexes.
	 */
	protected int dataCount;
	
	public DataColumn(String name, DataColumnType type) {
		this.name = name;
		this.type = type;
		this.data = new Object[DataModel.DataTableModel.getColumnLength(1)];
	}
	
	public String getName() {
		return name;
	}

	public DataColumnType getDataType() {
		return type;
	}
	
	public int getDataCount() {
		return dataCount;
	}
	
	public Object getValueAt(int index) {
		if(index < dataCount) {
			return data[index];
		}
		
		return null;
	}
	
	/**
	 * Writing past the end grows the array and leaves any skipped slots null. For example, on an
	 * empty column setData(4, v) makes dataCount 5, and slots 0 to 3 read as null.
	 */
	public void setData(int index, Object value) {
		ensureCapacity(index);
		data[index] = value;
		
		if(dataCount <= index) {
			dataCount = index + 1;
		}
	}
	
	public JSONObject serialize() {
		JSONObject columnObject = new JSONObject();
		columnObject.put("name", name);
		columnObject.put("type", type.name());
		JSONArray dataArray = new JSONArray();
		
		for(int i = 0; i < dataCount; i++) {
			dataArray.put(getValueAt(i));
		}
		
		columnObject.put("data", dataArray);
		
		return columnObject;
	}
	
	/**
	 * Deserializes a DataColumn from a JSONObject.
	 * @param columnObject the JSON form of the column
	 * @return the deserialized DataColumn, different "kinds" (classes such as TestTrainColumn extending DataColumn) are created,
	 * so typically this should be saved in a variable of type DataColumn
	 */
	public static DataColumn deserialize(JSONObject columnObject) {
		// REGULAR and CLASSIFIED become plain DataColumns and TEST_TRAIN becomes a
		// TestTrainColumn, which between them covers every DataColumnType constant.
		DataColumnType type = columnObject.getEnum(DataColumnType.class, "type");
		
		DataColumn column = null;
		
		if(type == DataColumnType.REGULAR || type == DataColumnType.CLASSIFIED) {
			column = new DataColumn(columnObject.getString("name"), type);
		}
		else if(type == DataColumnType.TEST_TRAIN) {
			column = new TestTrainColumn(columnObject.getString("name"));
		}
		
		JSONArray dataArray = columnObject.getJSONArray("data");
		
		for(int i = 0; i < dataArray.length(); i++) {
			// Null JSON entries are skipped, so those slots stay null and dataCount ends at the
			// last non-null entry.
			if(!dataArray.isNull(i)) {
				// CLASSIFIED values are read back by name as DataClass constants; other types keep
				// whatever JSON value was stored.
				if(type == DataColumnType.CLASSIFIED) {
					column.setData(i, dataArray.getEnum(DataClass.class, i));
				}
				else {
					column.setData(i, dataArray.get(i));
				}
			}
		}
		
		return column;
	}
	
	/**
	 * The new length comes from DataModel's sizing rule. Copying only the first dataCount entries
	 * keeps every written value, because nothing is stored at or above dataCount.
	 */
	private void ensureCapacity(int requestedIndex) {
		if(requestedIndex >= data.length) {
			Object[] tmp = new Object[DataModel.DataTableModel.getColumnLength(requestedIndex)];
			System.arraycopy(data, 0, tmp, 0, dataCount);
			data = tmp;
		}
	}
}
