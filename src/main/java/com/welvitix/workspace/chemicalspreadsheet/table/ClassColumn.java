package com.welvitix.workspace.chemicalspreadsheet.table;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.dom4j.Element;

/**
 * 
 * Column, storing classes (strings) and displaying them as a combobox.
 * Allows editibility - combobox in cell editor mode ONLY.  
 * 
 */
public class ClassColumn extends Column {

	private static final long serialVersionUID = 3622716379169131582L;
	/**
	 * This one array backs the editor, the renderer, every copy of this column and the "classes"
	 * XML attribute.
	 */
	private String[] classes;

	private TableCellEditor editor;
	private TableCellRenderer renderer;

	public ClassColumn(DataModel dm, int modelIndex, String[] classes,
			boolean addSelectionCheckbox) {
		super(dm, modelIndex, addSelectionCheckbox);

		this.classes = classes;

		// One editor and one renderer are built here and reused for every cell in the column.
		editor = new ComboBoxEditor(classes);
		renderer = new ComboBoxRenderer(classes);
	}

	@Override
	public int evaluate(int[] selectedRows, EvaluationProgressMonitor monitor,
			boolean silently) {
		// Nothing is evaluated: no cell changes and 0 is returned, matching canCellEvaluate
		// returning false.
		return 0;
	}

	@Override
	public Column copy(DataModel targetDataModel, boolean assignNewModelIndex) {
		// With assignNewModelIndex the copy takes the next index from the target model; otherwise
		// it keeps this column's index.
		int modelIndex = assignNewModelIndex ? targetDataModel
				.getNextModelIndex() : getModelIndex();
		ClassColumn result = new ClassColumn(targetDataModel,
				modelIndex, this.classes, this.addSelectionCheckbox);

		return this.populate(result);
	}

	@Override
	public Column makeEmptyCopy(DataModel targetDataModel,
			boolean assignNewModelIndex) {
		int modelIndex = assignNewModelIndex ? targetDataModel
				.getNextModelIndex() : getModelIndex();

		ClassColumn result = new ClassColumn(targetDataModel, modelIndex,
				this.classes, this.addSelectionCheckbox);
		return this.populateEmptyCopy(result);
	}

	@Override
	public void updateInfo(ColumnDescriptor info) {
	}

	@Override
	public Cell createNewCell(Cell parent, Object value) {
		// The parent argument is not used; the new cell is only bound to this column.
		ClassCell result = new ClassCell(value);
		result.setColumn(this);
		return result;
	}

	@Override
	public boolean canCellEvaluate(int selectedRow) {
		return false;
	}

	/**
	 * Reading a class column from XML is not supported.
	 * @param cell
	 * @return always null
	 */
	public Column read(Element cell) {
		return null;
		
	} // end Column read(Element)

	@Override
	public String getType() {
		return "class";
	}

	@Override
	public TableCellEditor getCellEditor() {
		return editor;
	}

	@Override
	public TableCellRenderer getCellRenderer() {
		return renderer;
	}

	public String getHeading(boolean includeSource) {
		if (userDefinedHeading != null) {
			return userDefinedHeading;
		}

		// A user-defined heading wins; otherwise a parent headed "Activity" gives "classes (from
		// Activity)".
		String heading = "classes";

		Column parentColumn = this.getParentColumn();

		if (parentColumn != null) {
			heading = heading + " (from "
					+ parentColumn.getHeaderValue().toString() + ")";

		}
		return heading;
	}

	public Element toElement() {
		Element column = super.toElement();

		String classesString = "";

		// Joined with commas and no spaces: {"A","B"} gives "A,B", and an empty array gives "".
		for (String cl : classes) {
			if (classesString.length() > 0) {
				classesString = classesString + ",";
			}

			classesString = classesString + cl;
		}
		column.addAttribute("type", this.getType());
		column.addAttribute("classes", classesString);

		Element cells = cellsToElement();
		column.add(cells);
		return column;
	}

	/**
	 * 
	 * Renderer displays non-editable combobox keeping it's appearance same as in
	 * editor mode W/O selection checkbox shown
	 * 
	 */
	private class ComboBoxRenderer extends JComboBox implements TableCellRenderer {
		/**
		 * constructor to be used by constructing combobox editor
		 * 
		 * @param items
		 *            passes to DefaultCellEditor, to display combobox while
		 *            editing
		 */
		public ComboBoxRenderer(String[] items) {
			super(items);

		}

		/**
		 * render method. Understands different selection statuses
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// The combobox takes the table's own colors so it matches both selected and unselected
			// rows.
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}

			// Select the current value
			setSelectedItem(value);
			// The same combobox is returned for every cell, so colors and selection are reset on
			// each call above.
			return this;
		}
	}

	/**
	 * Combobox editor allows to populate combobox with array of stings
	 *
	 */
	private class ComboBoxEditor extends DefaultCellEditor {
		/**
		 * Constructor populating the supplied array of strings into editor
		 * combobox
		 * 
		 * @param items
		 *            Array of strings to be displayed
		 */
		public ComboBoxEditor(String[] items) {
			super(new JComboBox(items));

			// set single click to start editing
			// but for clappy table this will result in
			// selection of the row not causing combobox
			// selection box to show
			// that's why we set effect of two clicks - to show C.B.
			this.setClickCountToStart(2);
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			// The combobox comes from DefaultCellEditor and is shared by all cells; the cell's
			// value is selected on it each time editing starts.
			JComboBox combo = (JComboBox) super.getTableCellEditorComponent(
					table, value, isSelected, row, column);

			// Select the current value
			combo.setSelectedItem(value);
			return combo;
		}
	}

}
