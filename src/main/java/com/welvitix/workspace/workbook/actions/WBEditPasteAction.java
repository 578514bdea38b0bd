/*
 * Pastes into a chemical sample's sheet, either rows of atom text from the system clipboard or the
 * workspace's clip sample, and registers the change for undo. actionPerformed picks the target
 * table, snapshots the whole sample into m_copyForUndo, then calls pasteFromClipboard when the
 * table is visible or pastes the clip sample directly when it is not. pasteFromClipboard reads
 * m_cs and m_copyForUndo, so it must run inside actionPerformed after they are set and before the
 * finally block clears them. Every clipboard row is parsed and checked with validateAtomString and
 * formatNumeric before any cell is written, so one bad row leaves the sheet unchanged.
 */
package com.welvitix.workspace.workbook.actions;

import com.commonplatform.framework.ui.MessageDialog;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.workbook.SamplePartSheet;
import com.welvitix.workspace.workbook.SamplePropertyColumns;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEditPasteAction extends UndoableCACheAction {
	
	private static Logger m_log = LogManager.getLogger( WBEditPasteAction.class );
	
	private ChemicalSampleChildWindow m_parentWindow;
	private SamplePartSheet m_activeTable;
	/**
	 * Reassigned from the active table on each run and cleared to null in the finally block, so
	 * the value a constructor sets is not the one a paste uses.
	 */
	private ChemicalSample m_cs;
	/* used to undo the paste */
	private ChemicalSample m_copyForUndo;

	/**
	 * Grouping is switched off in both formatters so a thousands separator stops the parse;
	 * formatNumeric then sees unread text and rejects the field, e.g. "1,000" under the US format
	 * stops at index 1 of 5.
	 */
	private static NumberFormat defaultFormatter = createDefaultFormatter();
	private static NumberFormat usFormatter = createUSFormatter();
	/**
	 * Matches letters optionally followed by digits in parentheses, e.g. "C" or "C(12)", but not
	 * "C12" or "(12)".
	 */
	private static Pattern atomStringPattern = Pattern.compile("[a-zA-Z]+(\\(\\d+\\))?");	
	
	/**
	 * The table is not known here; it is taken from the workbook's active table each time the
	 * action runs.
	 */
	public WBEditPasteAction(WorkbookWindow parentWindow, String labelKey, String iconName, String iconPressedName, String tooltipKey, char accelerator){
		super(labelKey, iconName, iconPressedName, tooltipKey, accelerator ) ;
		m_parentWindow = parentWindow;
		m_cs = m_parentWindow.getChemicalSample();
		setDisableWhenLocked( true );
	}
	
	private static NumberFormat createDefaultFormatter(){
		NumberFormat result = NumberFormat.getInstance(Locale.getDefault());
		result.setGroupingUsed(false);
		return result;
	}
	
	private static NumberFormat createUSFormatter(){
		NumberFormat result = NumberFormat.getInstance(Locale.US);
		result.setGroupingUsed(false);
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.welvitix.actions.UndoableCACheAction#destroy()
	 */
	@Override
	public void destroy() {
		super.destroy();
		m_parentWindow = null;
		m_copyForUndo=null;
	}

	
	/**
	 * Binds the action to one fixed sheet; unless the parent window is a WorkbookWindow, every run
	 * pastes into this table.
	 */
	public WBEditPasteAction(Workspace3DChildWindow parentWindow, SamplePartSheet table, String labelKey, String iconName, String iconPressedName, String tooltipKey, char accelerator){
		super(labelKey, iconName, iconPressedName, tooltipKey, accelerator );
		m_parentWindow = parentWindow;
		m_activeTable = table;
		m_cs = m_activeTable.getSamplePart().getChemicalSample();
		setDisableWhenLocked( true );	
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace(  "actionPerformed() --> Start"  );
		
		// For a workbook, m_activeTable is re-read on every run, so the paste goes to the active table.
		if ( m_parentWindow != null && m_parentWindow instanceof WorkbookWindow ) {
			WorkbookWindow tmpBook = ( WorkbookWindow ) m_parentWindow;
			m_activeTable = ( SamplePartSheet ) tmpBook.getActiveTable();
		}		
		
		CACheUndoManager um = Workspace.getInstance().getUndoManager();
		
		try {
			JTable sampleProperties = m_activeTable.getSamplePropertiesTable();
			SamplePart model = ( SamplePart ) m_activeTable.getModel();
			m_cs = m_activeTable.getSamplePart().getChemicalSample(); 
			// The full copy is taken before any change so the undo edit can restore the sample as
			// it was; a null copy means no undo edit is posted.
			m_copyForUndo = CACheUndoManager.copyAll(this.m_cs);
			
			// A visible sheet takes text rows from the system clipboard; otherwise the workspace
			// clip sample, if there is one, is pasted into the sample as a whole, then the status
			// line and tables are refreshed.
			if ( m_activeTable.isVisible() ) {
				pasteFromClipboard( e, sampleProperties, model );
			}
			else {
				if (Workspace.getClipSample() != null ){
					m_cs.paste(m_parentWindow.getWindowPartRef(),Workspace.getClipSample());
					m_parentWindow.updateStatusLine();
					m_cs.fireAllTablesDataChanged();
					if ( m_copyForUndo != null ) {
						um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
								new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(),m_parentWindow )));
					}
				}
			}
		}		
		catch (Exception cee){
			// Any exception thrown while pasting is shown in an error dialog over the active
			// table; the undo edit is not posted because its call comes after the failing step.
			m_log.error( "actionPerformed() --> Caught an exception: ", cee );
			JOptionPane.showMessageDialog(m_activeTable, cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"),
					JOptionPane.ERROR_MESSAGE);
		}
		finally {
			// clear out any left over references to copy for undo
			try {
				// Both fields are cleared after every run, on success or failure, so the snapshot
				// is not held between pastes.
				m_copyForUndo = null;
				m_cs = null;
			} catch (CACheException cre) {
				m_log.error( "actionPerformed() --> Caught an exception trying to recover from failed action: ", cre );
				cre.showErrorModal( m_activeTable );
			}
		}
		
		m_log.trace(  "actionPerformed() --> End"  );
	}
	    
    /**
     * Parses the clipboard only when it offers a string flavor; other content or an empty
     * clipboard does nothing. Lines are split on "\n" with a StringTokenizer, which skips empty
     * lines.
     */
    private void pasteFromClipboard( ActionEvent e, JTable sampleProperties, SamplePart model ) {
    	// obtain system clipboard
   	
    	Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    	
    	Transferable clipContents  = clipboard.getContents(this);
    	
    	if (clipContents != null){
    		
    	    try {
    	    	if (clipContents.isDataFlavorSupported(DataFlavor.stringFlavor)){
    	    		String trstring = (String)clipContents.getTransferData(DataFlavor.stringFlavor);
    	    		m_log.debug( "String is:" + trstring );		
    		
    	    		StringTokenizer st1 = new StringTokenizer(trstring, "\n");
    	    		
    	    		// Writing starts at the table's current last row index, so with 5 rows and 2
    	    		// accepted lines the values go to rows 4 and 5.
    	    		int lastRowIndex = sampleProperties.getRowCount() - 1 ;
    	    		
    	    		List<Object[]> filteredRows = new ArrayList<Object[]>();
    	    		
    	    		// Each line is split on single whitespace characters first and on commas
    	    		// second; the first split whose fields pass every check wins. For "C, 0.1,
    	    		// 0.2, 0.3" in a 4-column table, the whitespace split yields "C," which fails
    	    		// the atom check, and the comma split then succeeds after trimming.
    	    		String[] atomSeparators = { "\\s", "," };
					while (st1.hasMoreTokens()) { 
					//parsing each row				    		
    	    			String rowstring = st1.nextToken();
   	    		
    	    			int i = 0;
    	    			String[] words;
						boolean success = false;
						String detailedErrorMessage = null;
						for ( String atomSeparator: atomSeparators ){
							words = rowstring.split(atomSeparator);
	    	    		
	    	    			// When both splits fail, the message shown is the one from the comma
	    	    			// attempt, so a line without commas in a table of more than one column
	    	    			// reports "Invalid column count".
	    	    			if (words.length != ( m_activeTable.getColumnCount())) {
	    	    				detailedErrorMessage = "Invalid column count";
	    	    			}
	    	    			else{
	    	    				for (int j = 0; j < words.length; j++) {
		    	    				words[j] = words[j].trim();
		    	    			} // remove leading and trailing spaces before parsing row values;
	    	    				String atomString = words[0];
	    	    				
	    	    				if ( !validateAtomString( atomString ) ) {
									detailedErrorMessage = "Invalid atom symbol: " + atomString;
								}
	    	    				else{
	    	    					// atomString OK, check coordinates
	    	    					Double fracX = formatNumeric( words[1] );
		    	    				Double fracY = formatNumeric( words[2] );
		    	    				Double fracZ = formatNumeric( words[3] );
		    	    				
		    	    				// Only fields 1 to 3 are converted, and each must be accepted
		    	    				// by formatNumeric, which returns null otherwise.
		    	    				if ( fracX == null || fracY == null || fracZ == null  ) {
		    	    					detailedErrorMessage = "Coordinates values must be numeric";
									}
		    	    				else{
		    	    					filteredRows.add( new Object[]{ atomString, fracX, fracY, fracZ } );
		    	    					success = true;
		    	    					break;
		    	    				}
	    	    				}
	    	    			}
	    	    		}//end for
	    	    		// One rejected line stops the whole paste before any cell is written, and
	    	    		// no undo edit is posted.
	    	    		if ( !success ) { 
							displayWarning( rowstring, detailedErrorMessage );
							return;
						} 			    	
    	    			i++;
    	    		}
					//fill sheet with input data
    	    		for ( int i = 0; i < filteredRows.size(); i++ ) {
						Object[] filteredRow = filteredRows.get( i );
						// SamplePropertyColumns tables get the four-argument setValueAt with
						// false; other tables get the standard JTable setter. Both write atom, x,
						// y and z into columns 0 to 3.
						if ( sampleProperties instanceof SamplePropertyColumns ) {
							( (SamplePropertyColumns) sampleProperties ).setValueAt( filteredRow[ 0 ], lastRowIndex + i, 0, false );
							( (SamplePropertyColumns) sampleProperties ).setValueAt( filteredRow[ 1 ], lastRowIndex + i, 1, false );
							( (SamplePropertyColumns) sampleProperties ).setValueAt( filteredRow[ 2 ], lastRowIndex + i, 2, false );
							( (SamplePropertyColumns) sampleProperties ).setValueAt( filteredRow[ 3 ], lastRowIndex + i, 3, false );
						}
						else {
							sampleProperties.setValueAt( filteredRow[ 0 ], lastRowIndex + i, 0 );
							sampleProperties.setValueAt( filteredRow[ 1 ], lastRowIndex + i, 1 );
							sampleProperties.setValueAt( filteredRow[ 2 ], lastRowIndex + i, 2 );
							sampleProperties.setValueAt( filteredRow[ 3 ], lastRowIndex + i, 3 );
						} 						
					}

    	    		
					// Tables are refreshed once after all rows are written, and the undo edit
					// carries the snapshot taken in actionPerformed.
					m_cs.fireAllTablesDataChanged();
					if ( m_copyForUndo != null ) {
						Workspace.getInstance().getUndoManager().undoableEditHappened(new UndoableEditEvent(m_activeTable,
								new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_parentWindow)));
					}
    	    	}
    	    			
			} catch (UnsupportedFlavorException e1) {
				// A flavor or I/O failure while reading the clipboard is printed and ends the
				// paste with nothing written.
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
    	}
    }
   
    /**
     * Accepts a symbol only if it matches atomStringPattern and the part before any "(" has an
     * atomic number above zero in PeriodicTable; "C(12)" is checked as "C".
     */
    private boolean validateAtomString( String atomString ) {
    	boolean result = false;
    	
    	
    	Matcher matcher = atomStringPattern.matcher( atomString );
    	if ( matcher.matches() ) {
    		String atomSymbol = atomString;
    		if ( atomString.contains( "(" ) ) {
    			atomSymbol = atomString.substring( 0, atomString.indexOf( "(" ) );
    		}
    		
    		if ( PeriodicTable.getAtomicNumber( atomSymbol ) > 0 ) {
    			result = true;
    		}
    	}
    	
    	
		return result;
	}

    /**
     * Tries Util.parseDouble, then the default-locale format, then the US format, and returns null
     * only when all three fail. The fallbacks accept a field only when the whole field is read as
     * a number.
     */
    public static Double formatNumeric( String value ) {
		// Each step runs only while result is still null, so the first parser that succeeds
		// decides the value.
		Double result = null;
		
		try {
			result = Util.parseDouble( value );
		}
		catch ( NumberFormatException e ) {}
		
		if ( result == null ) {
			try {
				ParsePosition pos = new ParsePosition( 0 );
				Number number = defaultFormatter.parse( value, pos );
				// Requiring the parse position to reach the end rejects partial reads, e.g.
				// "1.5abc" stops at index 3 of 6; an empty field gives null here because nothing
				// can be parsed.
				if ( number != null && pos.getIndex() == value.length() ) {
					// The parsed Number, a Long for "7" or a Double for "7.5", is turned into a
					// Double through its string form.
					result = Util.parseDouble( number.toString() );
				}
			}
			catch ( NumberFormatException e ) {}
		}

		if ( result == null ) {
			try {
				ParsePosition pos = new ParsePosition( 0 );
				Number number = usFormatter.parse( value, pos );
				if ( number != null && pos.getIndex() == value.length() ) {
					result = Util.parseDouble( number.toString() );
				}
			}
			catch ( NumberFormatException e ) {}
		}
		
		return result;
	}

    /**
     * Shows the rejected line and the reason on separate lines in an error dialog over the parent
     * window.
     */
    private void displayWarning( String rowContent, String detailedMessage ) {
		MessageDialog.showErrorDialog(
			this.m_parentWindow,
			ResourceManager.getResource( "ERROR_TITLE_KEY" ),
			"Invalid input row: " + rowContent + "\n" + detailedMessage,
			false,
			true );
	}
    
}
