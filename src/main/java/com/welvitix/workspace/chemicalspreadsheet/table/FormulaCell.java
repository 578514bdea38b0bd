/*
 * Describes a computed spreadsheet cell. The cell is always editable. Its description names the
 * cell it depends on. Text typed into it is footnoted as a manual entry. It is saved as an XML
 * element of type "equation" with a version number.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.chemicalspreadsheet.workbook.Footnote;

import org.dom4j.Element;

public class FormulaCell extends Cell {

	/**
	 * Written as the "version" attribute by toElement.
	 */
	private static final int VERSION = 1;

	public FormulaCell(Object object){
		super (object);
	}

	public FormulaCell (Object object, Column column){
		super(object, column);
	}
	@Override
	public String getCellDescription() {
		// The description has up to four lines: an optional dependency line with the parent's
		// address and value, a property line with the column heading, a fixed units line, and the
		// modification date.
		StringBuffer result = new StringBuffer();
		Cell parent = getParent();

		if (parent != null) {
			result.append(ResourceManager.getResource("DEPENDS_ON"));
			result.append(" ");
			result.append(parent.getDisplayAddress()).append(" (");
			result.append(parent.toString()).append(")");
			result.append("\n");
		}

		result.append(ResourceManager.getResource("PROPERTY"));
		result.append(column.getHeading(true));

		// The parent's value is appended again so that the property line reads, for example,
		// "heading  of 4.2".
		if (parent != null) {
			result.append(" ");
			result.append(" of ").append(parent.toString());
		}

		 result.append("\n");
		 result.append(ResourceManager.getResource("UNITS"));
		 result.append("unitless");
		 result.append("\n");
		 result.append("Modified: ");
		 result.append(getModifiedDateString());
		
		return result.toString();
	}

	public void setText(String theText){
		// The manual-entry footnote comes from the column's data model and is attached before the
		// text is stored. Any text set through this method is therefore marked as typed in.
		setFootnote(column.getDataModel().getOrMakeFootnote(Footnote.CommonFootnotes.BY_MANUAL_ENTRY));
		super.setText(theText);
	}
	@Override
	public boolean isEditable() {
		return true;
	}

	

	@Override
	public Cell copy() {
		// The copy is built from the value alone, without a column, and copyStandardAttrs fills in
		// the shared cell attributes.
		Cell result = new FormulaCell(value);
		copyStandardAttrs(result);
		
		return result;
	}

	@Override
	public void stopEvaluation() {

	}

	@Override
	public Element toElement() {
		Element cell = super.toElement();
		// The type and version attributes go between super.toElement and populateElement, in the
		// same order as the base serialisation.
		cell.addAttribute("type", "equation");
		cell.addAttribute("version", String.valueOf(VERSION));
		super.populateElement(cell);
		return cell;
	}

	public void setValue(Object aValue){
		// The value is normalised before the text is regenerated, so the displayed text follows
		// the stored value. Because setText is bypassed, no manual-entry footnote is added.
		value = enforceDataType(aValue);
		setTextFromValue();
	}

	

	
}
