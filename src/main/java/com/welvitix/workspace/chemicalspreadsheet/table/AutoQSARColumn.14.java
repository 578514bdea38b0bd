package com.welvitix.workspace.chemicalspreadsheet.table;
import com.welvitix.ProgressListener;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.workspace.chemicalspreadsheet.dialog.QSARSettings;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.swing.table.TableColumn;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AutoQSARColumn extends QSARColumn implements ProgressListener {
	private static Logger m_log = LogManager.getLogger( AutoQSARColumn.class );
	private boolean m_previouslyPreconditioned = false;	

	private String m_procedureName;	

	private String m_propertyName;




	void renumberCellsToMatchIndex() {
		super.renumberCellsToMatchIndex();
		int n = m_dependents.size();
		// Unlike setSize, this covers every dependent, including index 0, so each cell's row index
		// equals its position.
		for( int j=0; j<n; j++ ) {
			Column column = (Column)m_dependents.get( j );
			CellListModel cells = column.m_cells;
			for( int i=0; i<cells.size(); i++ ) {
				Cell cell = cells.getCellAt( i );
				if( cell != null ) 
					cell.setRowIndex( i );
			}
		}
	}
	
	public void setSize( int rowCount ) {
		super.setSize( rowCount );
		if( m_dependents != null ) {
			int n = m_dependents.size();
			// Starts at 1, so the dependent at index 0 is not resized here. Null entries are
			// skipped.
			for( int i=1; i<n; i++ ) {
				Column dependent = (Column)m_dependents.get( i );
				if( dependent != null )
					dependent.setSize( rowCount );
			}
		}
	}	
	
	public void nullAllRowsToFirstSelected( int[] selectedRows ) {
		super.nullAllRowsToFirstSelected( selectedRows );
		if( m_dependents != null ) {
			int n = m_dependents.size();
			// Starts at 1, as in setSize, so the dependent at index 0 is left alone.
			for( int i=1; i<n; i++ ) {
				Column dependent = (Column)m_dependents.get( i );
				if( dependent != null )
					dependent.nullAllRowsToFirstSelected( selectedRows );
			}
		}
	}	
	
	public void unSelectHeaderCell() {
		headerCell.unselectHeader();
	}
	
	
	public ColumnStatistics getColumnStatistics() {
		// Created on first request, and then the same instance is returned.
		if( columnStatistics == null ) 
			columnStatistics = new ColumnStatistics( this );
		return columnStatistics;
	}	
	
	public void reassignDependents( HashMap oldColumnsToNewColumns ) {
		int n = m_dependents.size();
		for( int i=0; i<n; i++ ) {
			Column column = (Column)m_dependents.get( i );
			if( column != null ) {
				// Columns with no entry in the map keep their old dependent. Null entries stay
				// null.
				Column newColumn = (Column)oldColumnsToNewColumns.get( column );
				if( newColumn != null ) 
					m_dependents.set( i, newColumn );
			}
		}
	}


	public Column findParentColumn( DataModel m_dataModel ) {
		Column foundParentColumn = null;
		foundParentColumn = RootColumnProvider.getRootSampleColumn( m_dataModel, null );
		return foundParentColumn;
	}

	
	public void setPreviouslyPreconditioned(boolean previouslyPreconditioned) {
		this.m_previouslyPreconditioned = previouslyPreconditioned;
	}	
	

	/**
	 * Trim the selected rows for evaluation
	 * 
	 * @param selectedRows
	 */
	
	@Override
	public int[] trimSelectionForEvaluation( int[] selectedRows ) {
		Column dataColumn = (Column)getDependents().get( 0 );
		return trimSelectionForEvaluation( selectedRows, dataColumn );
	}
	

	/**
	 * Trim the selected rows for evaluation
	 * 
	 * @param selectedRows
	 * @param columns       
	 *            - Dependent columns
	 */
	public int[] trimSelectionForEvaluation( int[] selectedRows, Column ... columns ) {
		int[] trimmedSelectedRows = new int[ selectedRows.length ];
		int next = 0;		
		// Keeps a row if at least one given column has a cell there, and keeps the selection
		// order. Null columns count as empty, and with no columns the result is empty. Example:
		// rows {2, 5, 7} where row 5 is empty in every column give {2, 7}.
		for( int i=0; i<selectedRows.length; i++ ) { // ignore any rows that are empty in every given column 
			boolean presentAnywhere = false;
			for( Column column : columns )
				presentAnywhere |= column == null ? false : column.getCellAt( selectedRows[ i ] ) != null;
		    if( presentAnywhere ) trimmedSelectedRows[ next++ ] = selectedRows[ i ];
		}			    
	    // Copy only the filled part, so the result length equals the number of kept rows.
	    int[] trimmedSelection = new int[ next ];
	    System.arraycopy( trimmedSelectedRows, 0, trimmedSelection, 0, next );
	    return trimmedSelection;
	}
		
	
	/**
	 * Validate the selection - return false if any of the source samples in the
	 * parent column are missing or are missing chemical reference structures.
	 * 
	 * @param selectedRows
	 */
	private boolean isSourceSamplesValid( int[] selectedRows ) {
		Column sampleColumn = m_tableDataModel.getColumnByModelIndex( m_parentModelIndex );
		for( int i=0; i<selectedRows.length; i++ ) { 
			Cell sampleCell = sampleColumn.getCellAt( selectedRows[ i ] );
			if( sampleCell == null ) return false;
			ChemicalSampleReference sampleRef = sampleCell.getChemicalSampleReference();
			if( sampleRef == null ) return false;
			if( ! sampleRef.referencedFileExists() ) return false;
		}
		return true;
	}
	
	
	/** Return name of this QSARColumn as appears in heading
	 * @see com.welvitix.workspace.chemicalspreadsheet.table.Column#getHeading(boolean)
	 */
	@Override
	public String getHeading( boolean includeSource ) {
		if( this.userDefinedHeading != null ) return userDefinedHeading;
		String heading = "";
		if( m_propertyName == null ) {
			// With no property name, the heading is only the procedure name. A null name is
			// appended as the text "null".
			heading += m_procedureName;
		}
		else {
			heading += m_propertyName;
			try {
				// The procedure name is read as a descriptor count. "1" gives ", 1 descriptor" and
				// "12" gives ", 12 descriptors". Any other text is appended as it stands, and a
				// warning is logged.
				int descCount = Integer.parseInt( m_procedureName );
				if( descCount == 1 )
					heading += ", 1 descriptor";
				else
					heading += ", " + m_procedureName + " descriptors";
			} catch( NumberFormatException nfe ) {
				heading += ", " + m_procedureName;
				m_log.warn( "Non-numeric procedure name: " + m_procedureName );
			}
		}
		Column parentColumn = getParentColumn();
		if( parentColumn != null )
			heading += " (from " + parentColumn.getHeaderValue().toString() + ")";		
		return heading;
	}
	
	
	private void reset() {
		if( m_selectedRows != null ) {
			setSelectedCellValue( m_selectedRows, null, 0 );
		}
		// Coefficients become an empty array, not null.
		m_coefficients = new double[] {};
	}
	
	
	/**
	 * Get settings from this Column
	 */
	public QSARSettings getSettings() {		
		// A new settings object is built on every call. Changing it does not change this column.
		QSARSettings sett = new QSARSettings();
		sett.setMoleculeColumnModelIndex( m_parentModelIndex );
		sett.setInWater( isWaterModel() );
		sett.setPreviouslyPreconditioned( m_previouslyPreconditioned );
		return sett;
	}	
	

	/***************************************************************************
	 * Dump current data to a CSV file for examination
	 * 
	 */
	private void exportCSV( File csvFile, List<Column> rawDescriptors ) 
			throws IOException 
	{
		DataModel.CustomColumnModel sampleColumnModel =
				(DataModel.CustomColumnModel)m_tableDataModel.getSampleColumnModel();
		// The try-with-resources closes the printer, which closes the writer, even when a write
		// fails.
		try( CSVPrinter csv = new CSVPrinter( new FileWriter( csvFile ), CSVFormat.EXCEL ) ) {
			ArrayList<String> csvHeader = new ArrayList<String>();
			Enumeration<TableColumn> sampleColumns = sampleColumnModel.getColumns();
			while( sampleColumns.hasMoreElements() ) {
				Column column = (Column)sampleColumns.nextElement();
				String columnName = column.getHeading( true );
				csvHeader.add( columnName );
			}
			for( int i=0; i<rawDescriptors.size(); i++ ) {
				String columnName = rawDescriptors.get( i ).getHeading( true );
				csvHeader.add( columnName );
				// The test data column goes right after the first descriptor. The row loop below
				// must insert it at the same place, or the values fall under the wrong headings.
				if( i == 0 && m_testDataColumn != null ) 
					csvHeader.add( m_testDataColumn.getHeading( true ) );
			}
			if( m_cvPredictionColumn != null )
				csvHeader.add( m_cvPredictionColumn.getHeading( true ) );
			if( m_errorColumn != null )
				csvHeader.add( m_errorColumn.getHeading( true ) );
			
			csv.printRecord( csvHeader );			
			int n = m_tableDataModel.lastRowWithData();
			// Rows run from 0 through lastRowWithData inclusive. Missing cells are written as
			// empty strings, so every record has as many fields as the header.
			for( int i=0; i<=n; i++ ) {
				ArrayList<String> csvRecord = new ArrayList<String>();
				// An Enumeration can be walked only once, so it is fetched again for each row.
				sampleColumns = sampleColumnModel.getColumns();
				while( sampleColumns.hasMoreElements() ) {
					Column column = (Column)sampleColumns.nextElement();
					Cell cell = column.getCellAt( i );
					csvRecord.add( cell != null ? cell.toString() : "" );
				}
				for( int desc=0; desc<rawDescriptors.size(); desc++ ) {
					Column qsarDescriptor = rawDescriptors.get( desc );
					addCell( csvRecord, qsarDescriptor, i ); 
					if( desc == 0 && m_testDataColumn != null )
						addCell( csvRecord, m_testDataColumn, i ); 
				}
				if( m_cvPredictionColumn != null )
					addCell( csvRecord, m_cvPredictionColumn, i );
				if( m_errorColumn != null )
					addCell( csvRecord, m_errorColumn, i );				
				csv.printRecord( csvRecord );
			}
		}
	}
	
	
	private void addCell( ArrayList<String> csvRecord, Column column, int cellIndex ) {
		String value = "";
		Cell cell = column.getCellAt( cellIndex );
		if( cell != null )
			value = cell.toString();
		csvRecord.add( value );
	}
	
	
	private void dumpDescriptors( DescriptorCache cache ) {
		for( PropertyColumn propCol : cache.getCachedColumns() ) {
			// A LinkedHashSet drops repeated names and keeps the order in which they are first
			// found.
			Set<String> propNames = new LinkedHashSet<String>();
			getPropertyNames( propCol, propNames );
			StringBuffer sb = new StringBuffer( "\"" );
			sb.append( propCol.getPropertyName() );
			sb.append( " -> " );
			boolean first = true;
			for( String propName : propNames ) {
				if( first )
					first = false;
				else
					sb.append( ", " );
				sb.append( propName );
			}
			sb.append( "\"," );
			// Each line is written to standard output as a quoted entry ending in a comma.
			System.out.println( sb.toString() );
		}
	}	
	
	
	private void getPropertyNames( PropertyColumn col, Set<String> propNames ) {
		// Recurses through transformed columns. Names from the scaling column come before those
		// from the column being transformed.
		if( col instanceof TransformedPropertyColumn ) {
			TransformedPropertyColumn transCol = (TransformedPropertyColumn)col;
			if( transCol.getScalingColumn() != null )
				getPropertyNames( transCol.getScalingColumn(), propNames );
			if( transCol.getColumnToTransform() != null )
				getPropertyNames( transCol.getColumnToTransform(), propNames );
		}
		else {
			propNames.add( col.getPropertyName() );
		}
	}
	

}
