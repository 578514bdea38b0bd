package com.welvitix.chemicalsample;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.datadictionary.TableID;

/**
 * A table ("part", "object class") of a {@link ChemicalSample}: rows addressed by index and by
 * persistent id ({@link PartRef}), and typed columns ({@link SampleProperty}). Every part has the
 * columns ID and dflag (selection flags). A part is a Swing table model: column i is property i,
 * and the table shows one extra empty row at the end for entering new rows. In
 * "view selection only" mode only the rows carrying USELECT are shown.
 */
public class SamplePart extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(SamplePart.class);

	/** The sample holding the part (may be null for a stand-alone part). */
	protected ChemicalSample m_chemicalSample;
	/** The table name (interned). */
	protected String m_name;
	/** The table id. */
	protected TableID m_tableID;
	/** Columns by name, in column order. */
	protected final LinkedHashMap<String, SampleProperty> m_properties = new LinkedHashMap<>();
	/** Columns in column order. */
	protected final List<SampleProperty> m_propertyList = new ArrayList<>();
	/** The ID column. */
	protected IDSampleProperty m_idProperty;
	/** The dflag column. */
	protected DFlagProperty m_dflagProperty;
	private int m_rows;
	private int m_nextID = 1;
	private boolean m_viewSelectionOnly;

	/**
	 * Makes an empty part.
	 * @param name the table name
	 * @param chemicalSample the sample holding it (may be null)
	 */
	public SamplePart(String name, ChemicalSample chemicalSample) {
		m_chemicalSample = chemicalSample;
		m_name = name.intern();
		m_tableID = DataDictionary.getInstance().getOrMakeTableID(m_name);
		DataDictionary dd = DataDictionary.getInstance();
		m_idProperty = (IDSampleProperty) addPropertyInternal(
				SamplePropertyFactory.createProperty(dd.getSamplePropertyHeader("ID"), this));
		m_dflagProperty = (DFlagProperty) addPropertyInternal(
				SamplePropertyFactory.createProperty(dd.getSamplePropertyHeader("dflag"), this));
	}

	private SampleProperty addPropertyInternal(SampleProperty p) {
		p.setSamplePart(this);
		p.ensureSize(m_rows);
		m_properties.put(p.getName(), p);
		m_propertyList.add(p);
		return p;
	}

	/** @return the sample holding the part */
	public ChemicalSample getChemicalSample() {
		return m_chemicalSample;
	}

	/** @param cs the sample holding the part */
	void setChemicalSample(ChemicalSample cs) {
		m_chemicalSample = cs;
	}

	/** @return the table name */
	public String getName() {
		return m_name;
	}

	/** @return the table id */
	public TableID getID() {
		return m_tableID;
	}

	/** @param id a table id @return true when this part is that table */
	public boolean isTableID(TableID id) {
		return m_tableID == id;
	}

	/** @return number of rows */
	public int size() {
		return m_rows;
	}

	/** @return the ID column */
	public IDSampleProperty getIDProperty() {
		return m_idProperty;
	}

	/** @return the dflag (selection) column */
	public DFlagProperty getDFlagProperty() {
		return m_dflagProperty;
	}

	/** @return the dflag (selection) column */
	public DFlagProperty getOrMakeDFlagProperty() {
		return m_dflagProperty;
	}

	/** @param name a column name @return the column, or null when the part has none of that name */
	public SampleProperty getProperty(String name) {
		return name == null ? null : m_properties.get(name);
	}

	/**
	 * Properties are numbered from 1: property k is the table column k - 1 (Edit &gt; Find pairs
	 * column j with property j + 1).
	 * @param index a property number
	 * @return the property, or null when out of range
	 */
	public SampleProperty getProperty(int index) {
		return column(index - 1);
	}

	/** @param column a table column index @return its property, or null when out of range */
	private SampleProperty column(int column) {
		return column >= 0 && column < m_propertyList.size() ? m_propertyList.get(column) : null;
	}

	/** @param name a column name @return the column, or null */
	public SampleProperty get(String name) {
		return getProperty(name);
	}

	/** @return the columns in order */
	public List<SampleProperty> getProperties() {
		return new ArrayList<>(m_propertyList);
	}

	/**
	 * Returns a column, making it (from the data dictionary definition; a text column when the
	 * dictionary does not know the name) when the part lacks it.
	 * @param name the column name
	 * @return the column
	 */
	public SampleProperty getOrMakeProperty(String name) {
		SampleProperty p = m_properties.get(name);
		if (p == null) {
			SamplePropertyHeader h = DataDictionary.getInstance().getSamplePropertyHeader(m_tableID, name);
			if (h == null) {
				h = new SamplePropertyHeader(name, "noUnits", 0, 1, DataType.STRING);
			}
			p = addPropertyInternal(SamplePropertyFactory.createProperty(h, this));
			fireTableStructureChanged();
		}
		return p;
	}

	/**
	 * Adds a column (replacing a column of the same name).
	 * @param property the column
	 */
	public void addProperty(SampleProperty property) {
		SampleProperty old = m_properties.get(property.getName());
		if (old != null) {
			m_propertyList.remove(old);
			m_properties.remove(old.getName());
		}
		addPropertyInternal(property);
		fireTableStructureChanged();
	}

	/** @param name a column to remove (ID and dflag stay) */
	public void removeProperty(String name) {
		SampleProperty p = m_properties.get(name);
		if (p != null && p != m_idProperty && p != m_dflagProperty) {
			m_properties.remove(name);
			m_propertyList.remove(p);
			fireTableStructureChanged();
		}
	}

	/**
	 * Adds a row with a new id.
	 * @return its reference
	 */
	public PartRef addNewPart() {
		return addNewPart(m_nextID);
	}

	/**
	 * Adds a row with a given id (or returns the row that already has it).
	 * @param id the persistent id
	 * @return its reference
	 */
	public PartRef addNewPart(int id) {
		int existing = m_idProperty.idToIndex(id);
		if (existing >= 0) {
			return getPartRef(existing);
		}
		for (SampleProperty p : m_propertyList) {
			p.ensureSize(m_rows);
			p.addRow();
		}
		m_rows++;
		m_idProperty.set(m_rows - 1, id);
		m_dflagProperty.set(m_rows - 1, 0);
		m_nextID = Math.max(m_nextID, id + 1);
		return PartRef.getPartRef(m_tableID, id);
	}

	/** @param row a row @return its reference, null when out of range */
	public PartRef getPartRef(int row) {
		return m_idProperty.getPartRef(row);
	}

	/** @param id a persistent id @return its reference when the row exists, else null */
	public PartRef createPartRefFromID(int id) {
		return m_idProperty.idToIndex(id) >= 0 ? PartRef.getPartRef(m_tableID, id) : null;
	}

	/** @param ref a reference @return its row index, -1 when not in this part */
	public int IDtoIndex(PartRef ref) {
		return m_idProperty.IDtoIndex(ref);
	}

	/** @param row a row @return true when the row exists */
	public boolean isValid(int row) {
		return row >= 0 && row < m_rows;
	}

	/** @param ref a reference @return true when the row exists in this part */
	public boolean isValid(PartRef ref) {
		return IDtoIndex(ref) >= 0;
	}

	/** @return number of rows */
	public int countValid() {
		return m_rows;
	}

	/** @return all references, in row order */
	public PartRef[] getAllPartRefs() {
		PartRef[] refs = new PartRef[m_rows];
		for (int r = 0; r < m_rows; r++) {
			refs[r] = getPartRef(r);
		}
		return refs;
	}

	/**
	 * Removes one row from this part only (no connectors are touched).
	 * @param ref the row
	 */
	public void deleteUnSafe(PartRef ref) {
		int row = IDtoIndex(ref);
		if (row < 0) {
			return;
		}
		for (SampleProperty p : m_propertyList) {
			p.ensureSize(m_rows);
			p.removeRow(row);
		}
		m_rows--;
	}

	/**
	 * Removes several rows of this part at once (no connectors are touched).
	 * @param refs the rows (references of other tables are ignored)
	 */
	public void deleteUnSafe(java.util.Collection<PartRef> refs) {
		java.util.BitSet rows = new java.util.BitSet();
		for (PartRef r : refs) {
			int i = IDtoIndex(r);
			if (i >= 0) {
				rows.set(i);
			}
		}
		if (rows.isEmpty()) {
			return;
		}
		for (SampleProperty p : m_propertyList) {
			p.ensureSize(m_rows);
			p.removeRows(rows);
		}
		m_rows -= rows.cardinality();
	}

	/**
	 * Removes a row; in a sample, its connectors go too.
	 * @param ref the row
	 */
	public void delete(PartRef ref) {
		if (m_chemicalSample != null) {
			m_chemicalSample.delete(ref);
		} else {
			deleteUnSafe(ref);
		}
	}

	/** Removes every row. */
	public void deleteAll() {
		if (m_chemicalSample != null && m_tableID != DataDictionary.CONNECTORID && m_rows > 0) {
			Connectors con = m_chemicalSample.getConnectorsTable();
			if (con != null) {
				con.removeConnectionsOfTable(m_tableID);
			}
		}
		for (SampleProperty p : m_propertyList) {
			p.clearRows();
		}
		m_rows = 0;
	}

	// ---- selection

	/** @return references of the rows carrying USELECT */
	public PartRef[] getSelectedPartRefs() {
		return m_dflagProperty.getSelectedPartRefs(SelFlag.USELECT);
	}

	/** @param flag a flag @return references of the rows carrying it */
	public PartRef[] getSelectedPartRefs(SelFlag flag) {
		return m_dflagProperty.getSelectedPartRefs(flag);
	}

	/**
	 * Adds the rows carrying a flag to a list.
	 * @param list list to fill (may be null)
	 * @param flag the flag
	 * @return the flagged references
	 */
	public PartRef[] getSelectedPartRefs(PartRefList list, SelFlag flag) {
		PartRef[] refs = m_dflagProperty.getSelectedPartRefs(flag);
		if (list != null) {
			for (PartRef r : refs) {
				list.add(r);
			}
		}
		return refs;
	}

	/** @return number of rows carrying USELECT */
	public int getSelectedCount() {
		return m_dflagProperty.countSelected(SelFlag.USELECT);
	}

	/** @param flag a flag @return number of rows carrying it */
	public int countSelected(SelFlag flag) {
		return m_dflagProperty.countSelected(flag);
	}

	/** @return true when the user selected any row */
	public boolean hasUserSelectedObjects() {
		return getSelectedCount() > 0;
	}

	/** @param row a row @param flag a flag @return true when the row carries it */
	public boolean partIsSelected(int row, SelFlag flag) {
		return m_dflagProperty.flagIsSet(row, flag);
	}

	/** @param ref a row @param flag a flag @return true when the row carries it */
	public boolean partIsSelected(PartRef ref, SelFlag flag) {
		return m_dflagProperty.flagIsSet(IDtoIndex(ref), flag);
	}

	/** @param ref a row @return true when the row carries USELECT */
	public boolean isSelected(PartRef ref) {
		return partIsSelected(ref, SelFlag.USELECT);
	}

	/** @param ref a row @param flag a flag @return true when the row carries it */
	public boolean isSelected(PartRef ref, SelFlag flag) {
		return partIsSelected(ref, flag);
	}

	/** @param ref a row to give USELECT */
	public void selectPart(PartRef ref) {
		m_dflagProperty.setSelectionFlag(ref, SelFlag.USELECT);
	}

	/** @param ref a row @param bits flag bits to set on it */
	public void selectPart(PartRef ref, int bits) {
		m_dflagProperty.setSelectionFlag(IDtoIndex(ref), bits);
	}

	/** @param ref a row @param bits flag bits to clear */
	public void clearSelectPart(PartRef ref, int bits) {
		m_dflagProperty.clearSelectionFlag(IDtoIndex(ref), bits);
	}

	/** @param flag a flag to set on every row */
	public void setAllSelectionFlag(SelFlag flag) {
		m_dflagProperty.setAllSelectionFlag(flag);
	}

	/** @param flag a flag to clear on every row */
	public void clearAllSelectionFlag(SelFlag flag) {
		m_dflagProperty.clearAllSelectionFlag(flag);
	}

	/** @param flag a flag to set on every row */
	public void selectAll(SelFlag flag) {
		m_dflagProperty.setAllSelectionFlag(flag);
	}

	/** @param flag a flag to toggle on every row */
	public void invertSelection(SelFlag flag) {
		m_dflagProperty.invertSelection(flag);
	}

	/** Sets flag on every row not carrying ifFlag. */
	public void flagIfNotFlagged(SelFlag flag, SelFlag ifFlag) {
		m_dflagProperty.flagIfNotFlagged(flag, ifFlag);
	}

	// ---- values

	/**
	 * Writes one value addressed by reference and column name; the column is made when missing.
	 * @param ref cell address
	 * @param data the value
	 */
	public void setValueAt(ValueRef ref, DataWithUnits data) {
		int row = IDtoIndex(ref.getPartRef());
		if (row < 0) {
			return;
		}
		SampleProperty p = getOrMakeProperty(ref.getPropertyName());
		p.put(row, data == null ? null : data.getValueString());
		fireTableRowsUpdated(row, row);
	}

	/**
	 * Copies every value of a row of another part into a row of this part (every column of the
	 * other part is made here, also where the row has no value in it; the ID stays).
	 * @param from source row
	 * @param fromPart source part
	 * @param to destination row in this part
	 * @param appendData when true, only values this row lacks are copied
	 */
	public void copyValues(PartRef from, SamplePart fromPart, PartRef to, boolean appendData) {
		int src = fromPart.IDtoIndex(from);
		int dst = IDtoIndex(to);
		if (src < 0 || dst < 0) {
			return;
		}
		for (SampleProperty sp : fromPart.m_propertyList) {
			if (sp == fromPart.m_idProperty) {
				continue;
			}
			SampleProperty dp = sp == fromPart.m_dflagProperty ? m_dflagProperty : getOrMakeProperty(sp.getName());
			if (!sp.isValid(src) || appendData && dp.isValid(dst) && dp != m_dflagProperty) {
				continue;
			}
			if (dp.getClass() == sp.getClass()) {
				dp.copyValueFrom(sp, src, dst);
			} else {
				dp.put(dst, sp.getAsString(src));
			}
		}
	}

	/**
	 * Appends a copy of a row of another part of the same table, with a new id.
	 * @param from source row
	 * @param fromPart source part
	 * @return the new row's reference
	 */
	public PartRef copyPart(PartRef from, SamplePart fromPart) {
		ChemicalSample cs = getChemicalSample();
		// a copy into a new clip sample keeps the ids, so the source's references find their
		// copies again after the clip is pasted
		PartRef to = cs != null && cs.isKeepingIds() && from.isTable(m_tableID) && IDtoIndex(from) < 0
				? addNewPart(from.getPartIDasInt()) : addNewPart();
		copyValues(from, fromPart, to, false);
		return to;
	}

	/**
	 * Makes a deep copy of this part for another sample (same class, columns, rows, ids).
	 * @param target the sample of the copy
	 * @return the copy
	 */
	public SamplePart copyPart(ChemicalSample target) {
		SamplePart copy = ChemicalSample.instantiatePart(getClass(), m_name, target);
		for (SampleProperty sp : m_propertyList) {
			if (copy.getProperty(sp.getName()) == null) {
				copy.addPropertyInternal(SamplePropertyFactory.createProperty(sp.getHeader(), copy));
			}
		}
		for (int r = 0; r < m_rows; r++) {
			PartRef ref = copy.addNewPart(getPartRef(r).getPartIDasInt());
			int dst = copy.IDtoIndex(ref);
			for (SampleProperty sp : m_propertyList) {
				if (sp != m_idProperty) {
					copy.getProperty(sp.getName()).copyValueFrom(sp, r, dst);
				}
			}
		}
		copy.m_nextID = m_nextID;
		copyExtraInto(copy);
		return copy;
	}

	/**
	 * Hook for parts that keep state outside their columns: copies that state into a deep copy.
	 * @param copy the copy made by {@link #copyPart(ChemicalSample)}
	 */
	protected void copyExtraInto(SamplePart copy) {
	}

	/** @param ref a row @return a short label (table name and id) */
	public String getPartRefLabel(PartRef ref) {
		if (ref == null) {
			return "";
		}
		return m_name + " " + ref.getPartIDasInt();
	}

	/** @return width in pixels of the label column */
	public int getPartRefLabelWidth() {
		return 80;
	}

	// ---- table model

	/** @param on show only rows carrying USELECT */
	public void setViewSelectionOnly(boolean on) {
		m_viewSelectionOnly = on;
		fireTableDataChanged();
	}

	/** @return true when only selected rows are shown */
	public boolean isViewSelectionOnly() {
		return m_viewSelectionOnly;
	}

	/**
	 * Maps a shown row to the part's row.
	 * @param visibleRow row of the table view
	 * @return the part row (the row count for the extra empty row)
	 */
	public int computeRowIndexInSamplePropertiesWorkbook(int visibleRow) {
		if (!m_viewSelectionOnly) {
			return visibleRow;
		}
		int seen = -1;
		for (int r = 0; r < m_rows; r++) {
			if (m_dflagProperty.flagIsSet(r, SelFlag.USELECT)) {
				seen++;
				if (seen == visibleRow) {
					return r;
				}
			}
		}
		return m_rows + (visibleRow - seen - 1);
	}

	/** @param visibleRow row of the table view @return the reference of the part row shown there */
	public PartRef getPartRefAtViewSelectionOnlyVisibleRowIndex(int visibleRow) {
		return getPartRef(computeRowIndexInSamplePropertiesWorkbook(visibleRow));
	}

	/**
	 * Sets or clears USELECT of a shown row and repaints it.
	 * @param visibleRow row of the table view
	 * @param selected the new state
	 */
	public void setRowSelectedFromSamplePropertyWorkbookAndFireTableRowsUpdated(int visibleRow, boolean selected) {
		int row = computeRowIndexInSamplePropertiesWorkbook(visibleRow);
		if (row < 0 || row >= m_rows) {
			return;
		}
		if (selected) {
			m_dflagProperty.setSelectionFlag(row, SelFlag.USELECT);
		} else {
			m_dflagProperty.clearSelectionFlag(row, SelFlag.USELECT);
		}
		fireTableRowsUpdated(visibleRow, visibleRow);
	}

	/**
	 * Sets a cell from the workbook; a value in the extra empty row adds a row.
	 * @param value the text or number
	 * @param visibleRow row of the table view
	 * @param column column index
	 * @param usePcc when true, atom symbol/number edits keep the other in step
	 * @throws NumberFormatException when a number column gets text that is not a number
	 */
	public void inSamplePropertyWorkbookSetValueAt(Object value, int visibleRow, int column, boolean usePcc) {
		if (value == null) {
			return;
		}
		SampleProperty p = column(column);
		if (p == null || p == m_idProperty) {
			return;
		}
		int row = computeRowIndexInSamplePropertiesWorkbook(visibleRow);
		String text = value.toString().trim();
		if (p.getDataType() == DataType.FLOAT && !text.isEmpty()) {
			for (String f : text.split("[\\s,]+")) {
				Double.parseDouble(f);
			}
		}
		if (row >= m_rows) {
			addNewPart();
			row = m_rows - 1;
		}
		p.put(row, text);
		valueEdited(row, p, usePcc);
		fireTableDataChanged();
		if (m_chemicalSample != null) {
			m_chemicalSample.setIsModified(true);
		}
	}

	/**
	 * Hook called after the workbook edited a cell.
	 * @param row the row
	 * @param property the column
	 * @param usePcc whether dependent columns should follow
	 */
	protected void valueEdited(int row, SampleProperty property, boolean usePcc) {
	}

	@Override
	public int getRowCount() {
		int shown = m_viewSelectionOnly ? m_dflagProperty.countSelected(SelFlag.USELECT) : m_rows;
		return shown + 1;
	}

	@Override
	public int getColumnCount() {
		return m_propertyList.size();
	}

	@Override
	public String getColumnName(int column) {
		SampleProperty p = column(column);
		return p == null ? "" : p.getName();
	}

	@Override
	public Object getValueAt(int visibleRow, int column) {
		int row = computeRowIndexInSamplePropertiesWorkbook(visibleRow);
		SampleProperty p = column(column);
		if (p == null || row < 0 || row >= m_rows) {
			return null;
		}
		if (p instanceof DoubleProperty && p.isValid(row)) {
			double[] v = ((DoubleProperty) p).getAsDoubles(row);
			StringBuilder sb = new StringBuilder();
			String fmt = "%." + Math.max(0, p.getDisplayDigits()) + "f";
			for (int i = 0; i < v.length; i++) {
				sb.append(i > 0 ? " " : "").append(String.format(java.util.Locale.ENGLISH, fmt, v[i]));
			}
			return sb.toString();
		}
		return p.getAsString(row);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		SampleProperty p = column(column);
		return p != null && p != m_idProperty && p.getHeader().isEditable();
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		inSamplePropertyWorkbookSetValueAt(value, row, column, true);
	}

	/** @param column a column @return true for number columns */
	public boolean isNumericColumn(int column) {
		SampleProperty p = column(column);
		return p != null && p.getDataType() != DataType.STRING && p.getDataType() != DataType.NAME;
	}

	/** @param column a column @return the horizontal alignment of its cells */
	public int getColumnJustification(int column) {
		return isNumericColumn(column) ? SwingConstants.RIGHT : SwingConstants.LEFT;
	}

	@Override
	public String toString() {
		return m_name;
	}
}
