/*
 * Holds a reference to one part of a chemical sample (a PartRef) together with the label shown in
 * the spreadsheet. The constructor takes both from a PartRefDescriptor. copy rebuilds a cell from
 * the stored value. toElement writes the label plus the table name and numeric ID of the reference
 * to XML. setText parses a typed ID, resolves it against the owning PartColumn's table and checks
 * it against the sample held by the parent SampleCell.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.IDSampleProperty;
import com.welvitix.chemicalsample.PartRefDescriptor;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.datadictionary.TableID;
import com.welvitix.workspace.chemicalspreadsheet.workbook.Footnote;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

/**
 * A null m_pRef marks an empty or error cell; each accessor and the XML and description writers
 * check for it.
 */
public class PartCell extends Cell {
	
	/////////////////////////////////////////////////////////////////////////////
	// private attributes //////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////
	private PartRef m_pRef;
	
	/////////////////////////////////////////////////////////////////////////////
	// private constants //////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////
	private static final int VERSION = 1;
	
	///////////////////////////////////////////////////////////////////////////
	// public constructors
	///////////////////////////////////////////////////////////////////////////
	public PartCell (PartRefDescriptor desc)
	{
		super(desc);
		// A null descriptor leaves both the reference and the label unset; PartColumn uses this to
		// make filler cells.
		if (desc != null) {
			m_pRef = desc.getPartRef();
			text = desc.getLabel();
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// public accessors
	///////////////////////////////////////////////////////////////////////////
	public TableID getTableID()
	{
		if (m_pRef != null)
			return m_pRef.getTableID();
		else
			return null;
	}

	@Override
	public String getCellDescription() 
	{
		// Builds a multi-line description: parent address and value, table name, numeric part ID,
		// then modification date; a missing reference prints the literal word null.
		StringBuffer result = new StringBuffer();
		result.append(ResourceManager.getResource("DEPENDS_ON"));
		result.append(" ");
		Cell parent = this.getParent();
		if (parent != null) {
			result.append(parent.getDisplayAddress()).append(" (");
			result.append(parent.toString()).append(")");
			result.append("\n");
		}
		result.append(ResourceManager.getResource("CLASS"));
		result.append(" ");
		if (m_pRef != null) {
			result.append(DataDictionary.getInstance()
					.getTableName(m_pRef.getTableID()));
		} else
			result.append("null");
		 result.append("\n");
		 
		 result.append(ResourceManager.getResource("OBJECT_ID"));
		 result.append(" ");
		 if (m_pRef != null) {
			 result.append(m_pRef.getPartIDasInt());
		 } else
			 result.append("null");
		 result.append("\n");
		 
 		 result.append("Modified: ");
		 result.append(this.getModifiedDateString());
	     return result.toString(); 
	}
	
	public PartRef getPartRef()
	{
		return m_pRef;
	}

	///////////////////////////////////////////////////////////////////////////
	// public methods
	///////////////////////////////////////////////////////////////////////////

	@Override
	public boolean isEditable() 
	{
		return true;
	}

	@Override
	public Cell copy()
	{
		Cell result = null;
		
		// value must hold a PartRefDescriptor here, or the cast throws ClassCastException.
		if (value != null)
			result = new PartCell((PartRefDescriptor)value);
		else
			result = new PartCell(null);
		// copy standard attrs.
		copyStandardAttrs(result);
		return result;
	}
	
	@Override
	public void stopEvaluation()
	{
	}

	@Override
	public Element toElement() {
		Element cell = super.toElement();
		cell.addAttribute("type", "part" );
		cell.addAttribute("version", String.valueOf(VERSION));
		Element val = cell.addElement("value");
		// With a null label the value element stays empty, and saving also sets the field to an
		// empty string.
		if (text != null) {
			val.setText(text);
		} else {
			text = "";
		}
		//  <partRef tableID="SYSTEM" partID="42" /> 
		Element pr = cell.addElement("partRef");
		// Without a reference the partRef element is still written, but with no attributes.
		if (m_pRef != null) {
			pr.addAttribute("tableID", DataDictionary.getInstance().getTableName(
					m_pRef.getTableID()));
			pr.addAttribute("partID", Integer.toString(m_pRef.getPartIDasInt()));
		}
		return cell;
	}

	@Override
	public void setText(String text) 
	{
		super.setText(text);
		// Every text set this way gets the manual-entry footnote before parsing; column must
		// already be set, or this line throws.
		setFootnote(column.getDataModel().getOrMakeFootnote(Footnote.CommonFootnotes.BY_MANUAL_ENTRY));
		//text may have been changed by the user
		try {
			int partIDnumber = 0;
			String numberString = text; 
			//need to deal with strings with a non-numeric prefix, like e26
			if (!StringUtils.isNumeric(numberString)) {
				do
				{//strip leading chars until what remains is numeric
					if (numberString.length() > 0)
						numberString = numberString.substring(1);
					else
						break;
				} while (!StringUtils.isNumeric(numberString));
			}
			partIDnumber = Integer.parseInt(numberString);	
			// The cast means this only works inside a PartColumn; that column's partId names the
			// table for the new reference.
			PartColumn partColumn = (PartColumn)column;
			String tableName = partColumn.getPartId();
			TableID tableID = DataDictionary.getInstance().getTableID(tableName);
			m_pRef = PartRef.getPartRef(tableID,  partIDnumber);
			// The label becomes the sample's own label for the part, or "not found"; if there is
			// no parent cell or no sample, the text set above is not reassigned.
			if (m_pRef != null) {
			//if this part is a member in the sample...
				SampleCell sampleCell = (SampleCell) getParent();
				if (sampleCell != null)
				{
					ChemicalSample chemicalSample = sampleCell.getChemicalSample();
					if (chemicalSample != null)
				    { 
						SamplePart samplePart = chemicalSample.getSamplePart(tableID);
					    if (samplePart != null) 
						{
					    	IDSampleProperty idProperty = samplePart.getIDProperty();
							int partIndex = idProperty.IDtoIndex(m_pRef);
							if (partIndex >= 0) 
							   this.text = samplePart.getPartRefLabel(m_pRef);
							else 
							   this.text = "not found";
						} else 							
						   this.text = "not found";
					}
				}
			} else {
				this.text = "not found";
			} 
		} catch (NumberFormatException e) {
			this.text= "";
		}
	}
}
