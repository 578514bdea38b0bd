package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.chemicalspreadsheet.workbook.Footnote;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Element;

/**Stores a regression coefficient.
 */
public class RegressionCell extends Cell{

    /**
     * Logger, registered under the Cell class.
     */
	private static Logger m_log = LogManager.getLogger( Cell.class );
	
	private static final int VERSION = 1;
	
	/**
	 * Create a new RegressionCell containing the given value.
	 * 
	 * @param value The value of the Cell.
	 */
	public RegressionCell( Double value ) {
		super( value );
	}
	
	/**
	 * Create a new RegressionCell containing the given value.
	 * 
	 * @param value The value of the Cell.
	 */
	public RegressionCell( Object value ) {
		super( value );
	}

	/**
	 * Creates a new RegressionCell with the given Double value and column.
	 * 
	 * @param value The value of the new cell.
	 * @param column The column containing the new cell.
	 */
	public RegressionCell( Double value, Column column ) {
		super( value, column );
	}

	/**
	 * Creates a new RegressionCell with the given double value and column.
	 * 
	 * @param value The value of the new cell.
	 * @param column The column containing the new cell.
	 */
	public RegressionCell( double value, Column column ) {
		// The primitive is boxed so this shares the Double constructor path.
		super( Double.valueOf( value ), column );
	}
	
	/**
	 * Returns a description of the cell (like a tool tip for the cell).
	 * 
	 * @return A description of the cell.
	 */
	public String getCellDescription() {
		StringBuffer result = new StringBuffer();
		Cell parent = getParent();
		if( parent != null ) {
			result.append( ResourceManager.getResource( "DEPENDS_ON" ) );
			result.append( " " );
			result.append( parent.getDisplayAddress() ).append( " (" );
			result.append( parent.toString() ).append( ")" );
			result.append( "\n" );
		}
		result.append( ResourceManager.getResource( "PROPERTY" ) );
		result.append( column.getHeading( true ) );
		if( parent != null  )
			result.append( " " ) .append( " of ").append( parent.toString() );
		result.append( "\n" );	
		
		result.append( ResourceManager.getResource( "VALUE" ) );
		result.append( " " + value );
		result.append( "\n" );

		result.append( ResourceManager.getResource( "UNITS" ) );
		// Regression coefficients are always reported as unitless.
		result.append( "unitless" );
		result.append( "\n" );

		result.append( "Modified: " ); 
		result.append( getModifiedDateString());
		return result.toString();
	}

	/**
	 * Returns whether the cell is editable.
	 * 
	 * @return Always true.
	 */
	public boolean isEditable() {
		return true;
	}

	/**
	 * Sets the text of the Cell. The value of the Cell will be updated to match.
	 * This should only be used when a user types in a value.
	 * 
	 * @param theText the desired text of the Cell.
	 */
	public void setText( String theText ) {
		
		// Every text entry marks the cell as manually entered, with no procedure check as in
		// PropertyCell. column must be set.
		setFootnote( column.getDataModel().getOrMakeFootnote( Footnote.CommonFootnotes.BY_MANUAL_ENTRY ));
		super.setText( theText );
		
	}

	/**
	 * Returns a copy of this cell.
	 * 
	 * @return A copy of this cell.
	 */
	public Cell copy() {
		// Only Double values carry over to the copy; any other value type gives a copy with a null
		// value.
		Cell result = null;
		// A null argument picks the RegressionCell(Double) constructor, because it is the more
		// specific overload.
		if( value instanceof Double )
			result = new RegressionCell( (Double)value );
		else
			result = new RegressionCell( null );

		copyStandardAttrs( result );
		return result;
	}

	public void stopEvaluation() {
		// Do nothing
	}

	/**
	 * Returns a dom4j Element encoding of this RegressionCell.
	 * 
	 * @return A dom4j Element encoding of this RegressionCell.
	 */
	public Element toElement() {
		Element cell = super.toElement();
		cell.addAttribute( "type", "regression" );
		cell.addAttribute( "version", String.valueOf( VERSION ) );
		super.populateElement( cell );
		return cell;
	}

	/**
	 * Sets the value of the RegressionCell. The text of the RegressionCell will be updated to match.
	 * 
	 * @param aValue the Object to set the value to.
	 */
	public void setValue( Object aValue ) {
		// Stored exactly as given: no type enforcement, and the footnote is left unchanged.
		value = aValue;
		setTextFromValue();
	}
}
