package com.welvitix.chemicalsample;

import java.util.HashMap;
import java.util.Map;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The ID column of a part: the persistent id of every row. It maps between row indexes and
 * {@link PartRef}s.
 */
public class IDSampleProperty extends IntProperty {

	private Map<Integer, Integer> m_index;

	/**
	 * @param header the column definition (ID)
	 * @param part the owning part
	 */
	public IDSampleProperty(SamplePropertyHeader header, SamplePart part) {
		super(header, part);
	}

	@Override
	protected void setRaw(int row, Object value) {
		Object old = raw(row);
		super.setRaw(row, value);
		if (m_index != null) {
			if (old != null) {
				m_index.remove(((int[]) old)[0]);
			}
			if (value != null) {
				m_index.put(((int[]) value)[0], row);
			}
		}
	}

	@Override
	void removeRow(int row) {
		super.removeRow(row);
		m_index = null;
	}

	@Override
	void removeRows(java.util.BitSet rows) {
		super.removeRows(rows);
		m_index = null;
	}

	@Override
	void clearRows() {
		super.clearRows();
		m_index = null;
	}

	/**
	 * @param id a persistent id
	 * @return its row index, -1 when absent
	 */
	public int idToIndex(int id) {
		if (m_index == null) {
			Map<Integer, Integer> map = new HashMap<>();
			for (int r = 0; r < size(); r++) {
				if (isValid(r)) {
					map.put(getAsInt(r), r);
				}
			}
			m_index = map;
		}
		Integer r = m_index.get(id);
		return r == null ? -1 : r;
	}

	/**
	 * @param ref a reference
	 * @return the row index of the reference in this part, -1 when absent or in another table
	 */
	public int IDtoIndex(PartRef ref) {
		if (ref == null || m_part == null || ref.getTableID() != m_part.getID()) {
			return -1;
		}
		return idToIndex(ref.getPartIDasInt());
	}

	@Override
	protected int index(PartRef ref) {
		return IDtoIndex(ref);
	}

	/** @param row a row @return its reference, null when out of range */
	public PartRef getPartRef(int row) {
		if (!isValid(row) || m_part == null) {
			return null;
		}
		return PartRef.getPartRef(m_part.getID(), getAsInt(row));
	}

	/** @return the largest id in use, 0 when none */
	public int getMaxID() {
		int max = 0;
		for (int r = 0; r < size(); r++) {
			max = Math.max(max, getAsInt(r));
		}
		return max;
	}

	/** Flags rows whose id lies in [low, high]. */
	public void selectByPropertyInRange(int low, int high, SelFlag flag, boolean inSelection) {
		selectRows(r -> getAsInt(r) >= low && getAsInt(r) <= high, flag, inSelection);
	}

	/** Flags rows whose id lies outside [low, high]. */
	public void selectByPropertyOutOfRange(int low, int high, SelFlag flag, boolean inSelection) {
		selectRows(r -> getAsInt(r) < low || getAsInt(r) > high, flag, inSelection);
	}
}
