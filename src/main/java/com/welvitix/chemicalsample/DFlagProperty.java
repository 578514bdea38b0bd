package com.welvitix.chemicalsample;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The dflag column of a part: selection and state flags ({@link SelFlag} bits) per row. It also
 * serves as the row selection model of the part's table views: the list selection mirrors the
 * USELECT flag ({@link #syncSelectionModel()} pushes flags to the list; list edits set flags).
 */
public class DFlagProperty extends IntProperty implements ListSelectionModel {

	private final DefaultListSelectionModel m_model = new DefaultListSelectionModel();
	private boolean m_syncing;

	/**
	 * @param header the column definition (dflag)
	 * @param part the owning part
	 */
	public DFlagProperty(SamplePropertyHeader header, SamplePart part) {
		super(header, part);
		m_model.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (m_syncing || e.getValueIsAdjusting()) {
					return;
				}
				int last = Math.min(e.getLastIndex(), size() - 1);
				for (int r = Math.max(0, e.getFirstIndex()); r <= last; r++) {
					setBit(r, SelFlag.USELECT.getSelFlag(), m_model.isSelectedIndex(r));
				}
			}
		});
	}

	private int bits(int row) {
		return getAsInt(row);
	}

	private void setBit(int row, int bit, boolean on) {
		if (row < 0 || row >= size()) {
			return;
		}
		int v = bits(row);
		int nv = on ? (v | bit) : (v & ~bit);
		if (nv != v || !isValid(row)) {
			set(row, nv);
		}
	}

	@Override
	void addRow() {
		super.addRow();
		set(size() - 1, 0);
	}

	/** @param row a row @param flag a flag @return true when the row carries the flag */
	public boolean flagIsSet(int row, SelFlag flag) {
		return flagIsSet(row, flag.getSelFlag());
	}

	/** @param row a row @param bits flag bits @return true when the row carries any of them */
	public boolean flagIsSet(int row, int bits) {
		if (row < 0 || row >= size()) {
			return false;
		}
		if (bits == 0) {
			return true;
		}
		return (bits(row) & bits) != 0;
	}

	/** @param ref a row @param flag a flag @return true when the row carries the flag */
	public boolean flagIsSet(PartRef ref, SelFlag flag) {
		return flagIsSet(index(ref), flag);
	}

	/** @param ref a row @return true when the row carries USELECT */
	public boolean isSelected(PartRef ref) {
		return flagIsSet(ref, SelFlag.USELECT);
	}

	/** @param row a row @return true when the row carries USELECT */
	public boolean isSelected(int row) {
		return flagIsSet(row, SelFlag.USELECT);
	}

	@Override
	public boolean isValid(int row) {
		return row >= 0 && row < size();
	}

	/** @param row a row to flag @param flag the flag */
	public void setSelectionFlag(int row, SelFlag flag) {
		setBit(row, flag.getSelFlag(), true);
	}

	/** @param row a row to flag @param bits the flag bits */
	public void setSelectionFlag(int row, int bits) {
		setBit(row, bits, true);
	}

	/** @param ref a row to flag @param flag the flag */
	public void setSelectionFlag(PartRef ref, SelFlag flag) {
		setSelectionFlag(index(ref), flag);
	}

	/** @param refs rows to flag @param flag the flag */
	public void setSelectionFlag(PartRef[] refs, SelFlag flag) {
		if (refs != null) {
			for (PartRef ref : refs) {
				setSelectionFlag(ref, flag);
			}
		}
	}

	/** @param ref a row to flag @param flag the flag */
	public void setFlag(PartRef ref, SelFlag flag) {
		setSelectionFlag(ref, flag);
	}

	/** @param ref a row @param flag the flag to clear */
	public void clearFlag(PartRef ref, SelFlag flag) {
		clearSelectionFlag(ref, flag);
	}

	/** @param row a row @param flag the flag to clear */
	public void clearSelectionFlag(int row, SelFlag flag) {
		setBit(row, flag.getSelFlag(), false);
	}

	/** @param row a row @param bits flag bits to clear */
	public void clearSelectionFlag(int row, int bits) {
		setBit(row, bits, false);
	}

	/** @param ref a row @param flag the flag to clear */
	public void clearSelectionFlag(PartRef ref, SelFlag flag) {
		clearSelectionFlag(index(ref), flag);
	}

	/** @param flag a flag to set on every row */
	public void setAllSelectionFlag(SelFlag flag) {
		for (int r = 0; r < size(); r++) {
			setBit(r, flag.getSelFlag(), true);
		}
	}

	/** @param flag a flag to clear on every row */
	public void clearAllSelectionFlag(SelFlag flag) {
		clearAllSelectionFlag(flag.getSelFlag());
	}

	/** @param bits flag bits to clear on every row */
	public void clearAllSelectionFlag(int bits) {
		for (int r = 0; r < size(); r++) {
			setBit(r, bits, false);
		}
	}

	/** Sets flag on every row carrying ifFlag. */
	public void setAllSelectionFlagIfSelected(SelFlag flag, SelFlag ifFlag) {
		for (int r = 0; r < size(); r++) {
			if (flagIsSet(r, ifFlag)) {
				setBit(r, flag.getSelFlag(), true);
			}
		}
	}

	/** Sets flag on every row carrying ifFlag. */
	public void flagIfFlagged(SelFlag flag, SelFlag ifFlag) {
		setAllSelectionFlagIfSelected(flag, ifFlag);
	}

	/** Sets flag on every row not carrying ifFlag. */
	public void flagIfNotFlagged(SelFlag flag, SelFlag ifFlag) {
		for (int r = 0; r < size(); r++) {
			if (!flagIsSet(r, ifFlag)) {
				setBit(r, flag.getSelFlag(), true);
			}
		}
	}

	/** Clears the bits flag on every row carrying the bits ifFlag. */
	public void clearAllSelectionFlagIfSelected(int flag, int ifFlag) {
		for (int r = 0; r < size(); r++) {
			if (flagIsSet(r, ifFlag)) {
				setBit(r, flag, false);
			}
		}
	}

	/** Clears flag on every row not carrying ifFlag. */
	public void clearAllSelectionFlagIfNotSelected(SelFlag flag, SelFlag ifFlag) {
		for (int r = 0; r < size(); r++) {
			if (!flagIsSet(r, ifFlag)) {
				setBit(r, flag.getSelFlag(), false);
			}
		}
	}

	/** Makes flag "to" equal to flag "from" on every row, then clears "from". */
	public void transferSelectionFlagFromTo(SelFlag from, SelFlag to) {
		for (int r = 0; r < size(); r++) {
			setBit(r, to.getSelFlag(), flagIsSet(r, from));
			setBit(r, from.getSelFlag(), false);
		}
	}

	/**
	 * For the first count rows listed, rows carrying flag2 get flag1 and lose flag2.
	 * @param flag1 bits to set
	 * @param flag2 bits tested and cleared
	 * @param count number of entries of rows to use
	 * @param rows row indexes
	 */
	public void setFlag1IfFlag2ThenClearFlag2(int flag1, int flag2, int count, int[] rows) {
		for (int i = 0; i < count && i < rows.length; i++) {
			if (flagIsSet(rows[i], flag2)) {
				setBit(rows[i], flag1, true);
				setBit(rows[i], flag2, false);
			}
		}
	}

	/** Toggles flag on every row. */
	public void invertSelection(SelFlag flag) {
		for (int r = 0; r < size(); r++) {
			setBit(r, flag.getSelFlag(), !flagIsSet(r, flag));
		}
	}

	/** @param flag a flag @return number of rows carrying it */
	public int countSelected(SelFlag flag) {
		int n = 0;
		for (int r = 0; r < size(); r++) {
			if (flagIsSet(r, flag)) {
				n++;
			}
		}
		return n;
	}

	/** @return true when every row carries USELECT (false for an empty part) */
	public boolean areAllSelected() {
		return size() > 0 && countSelected(SelFlag.USELECT) == size();
	}

	/** @param flag a flag @return references of the rows carrying it, in row order */
	public PartRef[] getSelectedPartRefs(SelFlag flag) {
		List<PartRef> list = new ArrayList<>();
		for (int r = 0; r < size(); r++) {
			if (flagIsSet(r, flag) && m_part != null) {
				list.add(m_part.getPartRef(r));
			}
		}
		return list.toArray(new PartRef[0]);
	}

	/** @return references of the rows carrying USELECT */
	public PartRef[] getSelectedPartRefs() {
		return getSelectedPartRefs(SelFlag.USELECT);
	}

	/**
	 * @param ref a row
	 * @param valid true gives the row a (cleared) flag value, false removes it
	 */
	public void setValid(PartRef ref, boolean valid) {
		int row = index(ref);
		if (valid) {
			if (row >= 0 && raw(row) == null) {
				set(row, 0);
			}
		} else {
			invalidate(row);
		}
	}

	/** Pushes the USELECT flags into the list selection model. */
	public void syncSelectionModel() {
		m_syncing = true;
		try {
			m_model.setValueIsAdjusting(true);
			m_model.clearSelection();
			for (int r = 0; r < size(); r++) {
				if (flagIsSet(r, SelFlag.USELECT)) {
					m_model.addSelectionInterval(r, r);
				}
			}
			m_model.setValueIsAdjusting(false);
		} finally {
			m_syncing = false;
		}
	}

	@Override
	public String getAsString(int row) {
		return isValid(row) ? "0x" + Integer.toHexString(getAsInt(row)) : null;
	}

	// ListSelectionModel, delegated to the list model

	@Override
	public void setSelectionInterval(int index0, int index1) {
		m_model.setSelectionInterval(index0, index1);
	}

	@Override
	public void addSelectionInterval(int index0, int index1) {
		m_model.addSelectionInterval(index0, index1);
	}

	@Override
	public void removeSelectionInterval(int index0, int index1) {
		m_model.removeSelectionInterval(index0, index1);
	}

	@Override
	public int getMinSelectionIndex() {
		return m_model.getMinSelectionIndex();
	}

	@Override
	public int getMaxSelectionIndex() {
		return m_model.getMaxSelectionIndex();
	}

	@Override
	public boolean isSelectedIndex(int index) {
		return m_model.isSelectedIndex(index);
	}

	@Override
	public int getAnchorSelectionIndex() {
		return m_model.getAnchorSelectionIndex();
	}

	@Override
	public void setAnchorSelectionIndex(int index) {
		m_model.setAnchorSelectionIndex(index);
	}

	@Override
	public int getLeadSelectionIndex() {
		return m_model.getLeadSelectionIndex();
	}

	@Override
	public void setLeadSelectionIndex(int index) {
		m_model.setLeadSelectionIndex(index);
	}

	@Override
	public void clearSelection() {
		m_model.clearSelection();
	}

	@Override
	public boolean isSelectionEmpty() {
		return m_model.isSelectionEmpty();
	}

	@Override
	public void insertIndexInterval(int index, int length, boolean before) {
		m_model.insertIndexInterval(index, length, before);
	}

	@Override
	public void removeIndexInterval(int index0, int index1) {
		m_model.removeIndexInterval(index0, index1);
	}

	@Override
	public void setValueIsAdjusting(boolean valueIsAdjusting) {
		m_model.setValueIsAdjusting(valueIsAdjusting);
	}

	@Override
	public boolean getValueIsAdjusting() {
		return m_model.getValueIsAdjusting();
	}

	@Override
	public void setSelectionMode(int selectionMode) {
		m_model.setSelectionMode(selectionMode);
	}

	@Override
	public int getSelectionMode() {
		return m_model.getSelectionMode();
	}

	@Override
	public void addListSelectionListener(ListSelectionListener x) {
		m_model.addListSelectionListener(x);
	}

	@Override
	public void removeListSelectionListener(ListSelectionListener x) {
		m_model.removeListSelectionListener(x);
	}
}
