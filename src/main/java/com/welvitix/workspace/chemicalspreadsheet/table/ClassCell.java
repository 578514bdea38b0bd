package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.ResourceManager;

import org.dom4j.Element;

/**
 * 
 * Cell to be used for targets. The value of the cell is a class, but should be
 * displayed as a list of options (names) in the table.
 * 
 */
public class ClassCell extends Cell {

	/**
	 * constructor
	 * 
	 * @param v
	 *            EvalClass to be stored in this cell
	 */
	public ClassCell(Object v) {
		super(v);

		// The display text is set once, from the value given at construction.
		this.setTextFromValue();
	}

	/**
	 * Two-line description: the localized class label and the value, then the modification date.
	 */
	public String getCellDescription() {
		StringBuffer result = new StringBuffer();
		result.append(ResourceManager.getResource("CLASS_VALUE"));
		result.append(" ");
		result.append(value);
		result.append("\n");
		result.append("Modified: ");
		result.append(this.getModifiedDateString());

		return result.toString();
	}

	/**
	 * Editable column type
	 * 
	 * @return true
	 */
	public boolean isEditable() {
		return true;
	}

	/**
	 * 
	 * @return a proper cell copy (to be used by Column.makeCopy())
	 */
	public Cell copy() {
		// The copy is built from the same value, then the common attributes are copied onto it by
		// the parent class.
		Cell result = new ClassCell(this.value);
		super.copyStandardAttrs(result);

		return result;
	}

	/**
	 * Procedure is not expected to stop (very fast)
	 */
	public void stopEvaluation() {
	}

	/**
	 * To describe in XML
	 */
	public Element toElement() {
		Element cell = super.toElement();
		// The type attribute is added before the shared attributes are written into the element.
		cell.addAttribute("type", "class");
		super.populateElement(cell);
		return cell;
	}

}
