package com.welvitix.workspace.chemicalspreadsheet.table;

import com.commonplatform.iplugin.IComputeEngine;
import com.welvitix.CACheFileType;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.procedure.ProcedureDispatcher;
import com.welvitix.workspace.chemicalspreadsheet.workbook.Footnote;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Element;

/**Cell that stores a property value.
 */
public class PropertyCell extends Cell {

	/**
	 * Logger for this class.
	 */
	private static final Logger m_log = LogManager.getLogger(PropertyCell.class);	


	private static final int VERSION = 1;

	/**Reference to resulting sample.
	 */
	private ChemicalSampleReference resultingSample;
	/**Comment appended to the text of the cell.
	 */
	private String comment;

	/**
	 * Create a new Cell containing the given value and column.
	 * 
	 * @param value The value of the Cell.
	 * @param column The column containing the Cell.
	 */
	public PropertyCell( Object value, PropertyColumn column ) {
		super( value, column );

		// Integer values get zero digits after the decimal, and this must happen before
		// setTextFromValue below so the first text is formatted with it.
		if( value instanceof Integer ) {
			FormattingAttrs attr = getFormattingAttrs();
			attr.setDigitsAfterDecimal( 0 );
			setFormattingAttrs( attr );
		}

		// A null value leaves the text as the superclass constructor set it.
		if( value != null )
			setTextFromValue();
	}

	/**
	 * Creates a new property cell.
	 * 
	 * @param value
	 *            The value of the new cell.
	 */
	public PropertyCell( Object value ) {
		super( value );

		// This constructor has no column, so the formatting attributes may be null and the change
		// is skipped.
		if( value instanceof Integer ) {
			FormattingAttrs attr = getFormattingAttrs();
			if( attr != null ) {
				attr.setDigitsAfterDecimal( 0 );
				setFormattingAttrs( attr );
			}
		}

		if( value != null )
			setTextFromValue();
	}

	@Override
	public String getCellDescription() {
		//GUIQA: The following code determines what gets shown as 'information' for 
		//the cell when it is selected
		StringBuffer result  = new StringBuffer();

		result.append( ResourceManager.getResource( "DEPENDS_ON" ));
		result.append( " " );
		// With no parent, the "depends on" line holds only the label.
		Cell parent = getParent();
		if( parent != null  ){
			result.append( parent.getDisplayAddress()).append( " (");
			result.append(parent.toString()).append( ")");
		}
		result.append( "\n" );	
		result.append( ResourceManager.getResource( "PROPERTY" ));
		result.append( " " );
		result.append( column.getHeading( true ));
		if( parent != null  )
			result.append( " of ").append( parent.toString());
		result.append( "\n" );	

		result.append( ResourceManager.getResource("UNITS") );
		// Assumes the cell sits in a PropertyColumn.
		PropertyColumn propertyColumn = (PropertyColumn)column;
		String units = propertyColumn.getUnits();
		result.append( units );
		result.append( "\n" );

		if( resultingSample != null ) {
			result.append( "Resulting sample: " );
			result.append( resultingSample.getPath() );
			result.append( "\n" );
		}

		result.append( "Modified: " ); 
		result.append( getModifiedDateString());
		return result.toString();
	}

	@Override
	public boolean isEditable() {
		if (isEvaluating()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns a copy of this cell.
	 * 
	 * @return A copy of this cell.
	 */
	public Cell copy() {
		// The new cell is built from the value and comment; everything else reaches it through
		// copyStandardAttrs.
		PropertyCell result = new PropertyCell(value);
		result.comment = comment;
		copyStandardAttrs(result);
		return result;
	}

	/**
	 * Stop evaluation.
	 */
	public void stopEvaluation() {
		// Only status codes 1, 2 and 8 with a live procedure are stopped; in any other state this
		// call does nothing.
		if ( (procedure != null) && ((evaluationStatus == Cell.QUEUED) || (evaluationStatus == Cell.EVALUATING) || (evaluationStatus == Cell.DETACHED)) ) {
			// The cell switches to the stopping status and text before the terminate request is
			// sent.
			setStoppingStatus();
			// Output files are turned off, and the procedure is killed with its files discarded.
			procedure.setReturnOutputFiles( false );
			ProcedureDispatcher.getInstance().terminateProcedure(procedure, IComputeEngine.TerminateMethod.KILL_AND_DISCARD_FILES);
		}
	}

	private void setStoppingStatus() {
		evaluationStatus = Cell.STOPPING;
		value = ResourceManager.getResource( "STOPPING" );
		text = ResourceManager.getResource( "STOPPING" );
		setDocument( null );
	}

	/**
	 * Returns a dom4j Element encoding of this Cell.
	 * 
	 * @return A dom4j Element encoding of this Cell.
	 */
	public Element toElement() {
		Element cell = super.toElement();
		cell.addAttribute( "type", "property" );
		// The type and version attributes identify the cell kind when the element is read back.
		cell.addAttribute( "version", String.valueOf( VERSION ) );
		if( resultingSample != null ) {
			Element val = cell.addElement( "resultingSample" );
			// The sample is stored by absolute path.
			val.setText( resultingSample.getAbsolutePath() );
		}
		
		// The comment element is written only when a comment is set.
		if (comment != null) {
			Element val = cell.addElement("comment");
			val.setText( comment );
		}
		super.populateElement( cell );
		return cell;
	}

	/**
	 * Sets the text of the Cell. The value of the Cell will be updated to match.
	 * 
	 * @param theText the desired text of the Cell.
	 */
	public void setText( String theText ) {
		PropertyColumn col = (PropertyColumn)column;
		
		// Null or empty text clears both value and text.
		if (StringUtils.isEmpty(theText)) {
			value = null;
			text = "";
		} else {
			// The typed text is parsed into the value and then rebuilt from it, so the stored text
			// is the formatted value plus any comment, not the typed string.
			stringToValue(theText);
			setTextFromValue();
		}
		super.setText(text);
		// Cells outside the "ManualEntry" procedure column get the manual-entry footnote.
		// getProcedureID must not return null here.
		if (!col.getProcedureID().equals("ManualEntry")) {
			setFootnote(column.getDataModel().getOrMakeFootnote( Footnote.CommonFootnotes.BY_MANUAL_ENTRY ));
		}
	}

	/**
	 * Sets the value of the Cell. The text of the Cell will be updated to match
	 * and the footnote is cleared.
	 * 
	 * @param newValue the Object to set the value to.
	 */
	public void setValue( Object newValue ) {
		// Unlike setText, this clears the footnote.
		value = enforceDataType( newValue );
		setTextFromValue();
		setFootnote( null );
	}

	/**
	 * Returns the value after enforcing its data type.
	 * 
	 * @return The value object
	 */
	public Object getValue() {
		// Reading the value also stores the type-enforced form back into the cell.
		value = enforceDataType( value );
		return value;
	}

	/**
	 * Checks if this cell can be evaluated in a scheduler queue.
	 * 
	 * @return true if this cell can be evaluated in a queue; false otherwise.
	 */
	public boolean canBeEvaluatedInAQueue() {
		return ((PropertyColumn)column).canBeEvaluatedInAQueue();
	}
	
	public void setChemicalSampleReference( ChemicalSampleReference ref ) {
		resultingSample = ref;
	}
	
	public ChemicalSampleReference getChemicalSampleReference() { return resultingSample; }
	
	protected void clearChemicalSampleReference() {
		super.clearChemicalSampleReference();
		resultingSample = null;
	}
	
	/**
	 * The comment follows the formatted value after one space, e.g. "1.25" with comment "est."
	 * gives "1.25 est.".
	 */
	protected void setTextFromValue() {
		super.setTextFromValue();
		if (comment != null) {
			text = text + " " + comment;
		}
	}
	
	/**
	 * Gets called if the reference has been saved to a file in which case the 
	 * reference gives the new location, or if the status of the reference is
	 * no longer editing, which means it has been closed or is in a way 'read-only'.
	 */
	public void statusChanged( ChemicalSampleReference ref, boolean sampleChanged ) {
		// A reference that this cell no longer holds, after a clear or a replacement, is ignored.
		if( resultingSample != ref )
			return;
		if( resultingSample.isEditing() ) {
			text = ResourceManager.getResource( "EDITING" ) + resultingSample.getName();
			text = CACheFileType.trimCSFType( text );
		} else 
			setTextFromValue();
		setDocument( null );
		if( column != null ) {
			try {
				// Failures while notifying the table are logged and do not stop the status change.
				column.m_tableDataModel.fireCellChanged( getRowIndex(), column.getModelIndex(), sampleChanged, false );
			} catch( Exception e ) {
				m_log.error( "Caught an exception trying to fire tableChangedEvent", e );
			}
		}
	}
	
	/**
	 * The new comment does not appear in the text until setTextFromValue runs again.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}
}
