/*
 * Stores a named table of string rows under fixed column names, with optional per-column defaults
 * and units, and writes it as an indented text block. addRow pads short rows with "*" so every
 * stored row has one cell per column. getValue resolves a "*" cell, or a name that is not a
 * column, through the defaults map. write measures column widths from names and cells, indents by
 * the depth of the parent chain, and prints optional #units, #default and #tag lines, then aligned
 * rows, inside name{ }.
 */
package com.welvitix.workspace.phase.io;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PhaseInputTable extends PhaseInputTag {
	String[] colNames = null;
	HashMap<String,String> defaultValues = null;
	ArrayList<String[]> rowValues = new ArrayList<String[]>();
	

	public PhaseInputTable( String name, String[] cols, HashMap<String,String> defaults, String[] units ) throws Exception {
		super(name);
		this.colNames = cols;
		this.defaultValues = defaults;
		if (units != null) {
			setUnits(units);
		}
	}
	public void addRow( String[] values ) throws Exception {
		if (values == null) {
			throw new Exception( "Row data is not specified." );
		}
		// Without defaults a row must match the column count exactly; with defaults it may be
		// shorter, and any cells past the last column are dropped.
		if ( defaultValues == null && values.length != colNames.length ) {
			throw new Exception( "Length of row data is not equivallent to columns" );
		}
		String[] valuesx = new String[colNames.length];

		// Missing trailing columns are filled with "*" (use default)
		for (int i = 0; i < colNames.length; i++ ) {
			if (i < values.length) {
				valuesx[i] = values[i];
			} else {
				valuesx[i] = "*";
			}
		}
		rowValues.add( valuesx );
	}
	public String[] getColumnNames() {
		return colNames;
	}
	public HashMap<String, String> getDefaultValues() {
		if (defaultValues == null) {
			return (new HashMap<String,String>());
		}
		return defaultValues;
	}
	public int getNumberOfRows() {
		return rowValues.size();
	}
	public String [] getRow( int idx ) {
		return rowValues.get(idx);
	}
	/**
	 * Column names match ignoring case, but defaults are looked up with col exactly as passed;
	 * e.g. with defaults {prec=on}, a "*" cell under prec yields "on", and a name that is neither
	 * a column nor a default yields the empty string.
	 */
	public String getValue( int idx, String col ) {
		int pos = -1;
		String value = "";
		for ( int i = 0; i < colNames.length; i++ ) {
			if ( colNames[i].equalsIgnoreCase(col) ) {
				pos = i;
				break;
			}
		}
		if ( 0 <= pos ) {
			value = rowValues.get(idx)[pos];
			if (value.equals("*") && defaultValues != null && defaultValues.containsKey(col)) {
				value = defaultValues.get(col);
			}
		} else if ( defaultValues != null && defaultValues.containsKey(col) ) {
			value = defaultValues.get(col);
		}
		return value;
	}
	@Override
	void write( BufferedWriter writer ) throws IOException {
		String[] colNames = getColumnNames();
		ArrayList<PhaseInputBlock> parents = getParents();
		int nRows = getNumberOfRows();
		// Each width is the longest of the column name and its cells, so column kx with cells 0
		// and 4 keeps width 2.
		int[] colSize = new int [colNames.length];

		for (int i = 0; i < colNames.length; i++ ) {
			if ( colSize[i] < colNames[i].length() ) {
				colSize[i] = colNames[i].length();
			}
		}
		for (int i = 0; i < nRows; i++) {
			String[] row = getRow(i);
			for (int j = 0; j < colNames.length; j++) {
				if ( colSize[j] < row[j].length() ) {
					colSize[j] = row[j].length();
				}
			}
		}
		// One tab per ancestor block; the body lines get one more.
		String indentString = "";
		for (int i = 0; i < parents.size(); i++ ) {
			indentString += "\t";
		}
		writer.write( indentString + getName() + "{" );
		writer.newLine();

		String header = "";
		
		String[] units = getUnits();
		if (units != null && 0 < units.length) {
			writer.write( indentString );
			writer.write( "\t" );
			writer.write( "#units " + units[0] );
			for (int i = 1; i < units.length; i++) {
				writer.write( " " + units[i] );
			}
			writer.newLine();
		}
		writer.write( indentString );
		writer.write( "\t" );
		if (defaultValues != null && 0 < defaultValues.size()) {
			header = "#default ";
			writer.write( header );
			Iterator<Map.Entry<String, String>> it = defaultValues.entrySet().iterator();
			int pos = 0;
			while (it.hasNext()) {
				Map.Entry<String, String> me = it.next();
				String key = me.getKey();
				String value = me.getValue();
				
				if (0 < pos) {
					writer.write(", ");
				}
				writer.write( key );
				writer.write(" = ");
				writer.write(value);
				pos++;
			}
		}
		// header keeps its last text because each row is prefixed with header.length() spaces,
		// five after "#tag ", which lines the first cell up under the first column name.
		if (0 < colNames.length) {
			// A nonempty header means the #default line is still open, so the column line starts
			// on a fresh, indented line.
			if (0 < header.length()) {
				writer.newLine();
				writer.write( indentString );
				writer.write( "\t" );
			}
			header = "#tag ";
			writer.write( header );
			for ( int i = 0; i < colNames.length; i++ ) {
				writer.write( colNames[i] );
				if ( i < colNames.length - 1 ) {
					writeSpace( writer, colSize[i] - colNames[i].length() );
					writer.write( " " );
				}
			}
		}
		writer.newLine();
		for (int i = 0; i < nRows; i++) {
			writer.write( indentString );
			writer.write( "\t" );
			String[] row = getRow(i);
			writeSpace( writer, header.length() );
			for (int j = 0; j < row.length; j++) {
				writer.write( row[j] );
				if ( j < row.length - 1 ) {
					writeSpace( writer, colSize[j] - row[j].length() );
					writer.write( " " );
				}
			}
			writer.newLine();
		}
		writer.write( indentString );
		writer.write( "}" );
		writer.newLine();
	}
	private void writeSpace(BufferedWriter writer, int num) throws IOException {
		for ( int i = 0; i < num; i++ ) {
			writer.write( " " );
		}
	}
}
