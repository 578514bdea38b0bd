/*
 * Stores a TEST or TRAIN marker for each row, either set from strings through setData or generated
 * as a random split over the rows of a target column, and reports it as a numeric code.
 */
package com.welvitix.workspace.cheminfospreadsheet;

import java.util.Random;

/**
 *  Column marking each row as test or train data.
 *  
 */
public class TestTrainColumn extends DataColumn {
	public final static String DEFAULT_NAME = "test/train";
	public enum Value {
		TEST, TRAIN
	};
	private final static double TEST_THRESHOLD =  0.2;

	public TestTrainColumn(String name) {
		super(name, DataColumnType.TEST_TRAIN);
		data = new Value[DataModel.DataTableModel.getColumnLength(1)];
	}

	public TestTrainColumn(String name, int size, DataColumn targetColumn) {
		super(name, DataColumnType.TEST_TRAIN);
		data = new Value[size];
		dataCount = size;
		// Fixed seed keeps the random test/train split reproducible
		Random testRandom = new Random(17);
		for (int i = 0; i < size; i++) {
			Object targetValue = targetColumn.getValueAt(i);
			// Rows with no target value or a GREYZONE class stay null, so getTestCode returns -1
			// for them.
			if (targetValue != null
					  		&& targetValue != DataClass.GREYZONE) {
				// About a fifth of the eligible rows draw a value at or below 0.2 and become TEST.
				if (testRandom.nextDouble() <= TEST_THRESHOLD) {
					data[i] = Value.TEST;
				} else {
					data[i] = Value.TRAIN;
				}
			}
		}
	}

	@Override
	public void setData(int index, Object value) {
		// The string must match an enum name exactly, such as "TEST"; any other text makes valueOf
		// throw.
		super.setData(index, Value.valueOf((String) value));
	}

	public int getTestCode(int row) {
		if (data[row] == null) {
			return -1;
		} else {
			return (Value) data[row] == Value.TEST ? 1 : 0;
		}
	}
	
}
