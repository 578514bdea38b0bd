/*
 * Finds the root sample column or root part column of a data model, asking the user through a
 * ColumnChooser dialog when more than one candidate exists. An instance either holds a sample
 * column given to it or resolves one on first request from its model and column, then keeps it.
 * Both lookups return null when there are no candidates or the user cancels the dialog.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.CACheApplication;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.dialog.ColumnChooser;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.util.ArrayList;

/**Class which provides a root parts or samples column based on the datamodel
 * and the selected column.
 */
public class RootColumnProvider {
	
	private DataModel model;
	private Column column;
	/**Root sample column given if the constructor with a sample column is called.
	 */
	private Column rootSampleColumn;
	
	public RootColumnProvider( DataModel model, Column column ) {
		this.model = model;
		this.column = column;
	}
	
	/**Constructor for when there is a known sample column.
	 * @param rootSampleColumn
	 */
	public RootColumnProvider( Column rootSampleColumn ) {
		this.rootSampleColumn = rootSampleColumn;
	}	
	
	public Column getRootSampleColumn() {
		// A null result is not kept, so a later call searches again and may ask the user again.
		if( rootSampleColumn == null )
			rootSampleColumn = getRootSampleColumn( model, column );
		return rootSampleColumn;
	}
	
	public static PartColumn getRootPartColumn( DataModel model ) {
		PartColumn root = null;
		
		ArrayList<? extends Column> roots = model.getPartColumns();
		if( roots.size() > 1 ) {
			ColumnChooser rootChooser = new ColumnChooser( roots, null );
			rootChooser.setLocationRelativeTo( CACheApplication.getApplication().getActiveWindow() );
			rootChooser.setVisible( true );
			if( ! rootChooser.wasCancelled() )
				root = (PartColumn)rootChooser.getSelectedColumn();
		} else if( roots.size() > 0 )
			root = (PartColumn)roots.get( 0 );
		
		return root;
	}
	
	public static Column getRootSampleColumn( DataModel model, Column column ) {
		// Uses the SOURCE_HEADING resource as the chooser's instruction text.
		return getRootSampleColumn( model, column, ResourceManager.getResource( "SOURCE_HEADING" ));
	}
	
	public static Column getRootSampleColumn( DataModel model, Column column, String instructionString ) {
		Column root = null;
		
		ArrayList<Column> roots = model.getRootSampleColumns();
		// Two or more roots show the chooser, with the given column passed to it. Exactly one root
		// is returned without a dialog, and no roots give null.
		if( roots.size() > 1 ) {
			ColumnChooser rootChooser = new ColumnChooser( roots, column, instructionString );
			ProjectWindow activeWindow = Workspace.getInstance().getActiveProjectWindow();
			if( activeWindow != null )
				rootChooser.setLocationRelativeTo( activeWindow );
			rootChooser.setVisible( true );
			if( ! rootChooser.wasCancelled() )
				root = rootChooser.getSelectedColumn();
		} else if( roots.size() > 0 )
			root = roots.get( 0 );
		
		return root;
	}
}
