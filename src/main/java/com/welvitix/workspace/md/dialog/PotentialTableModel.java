package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.LibraryMatch;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Three-column table: entry, library name, match summary. Subclasses fill entries and
 * potLibMatches in buildEntries, and both arrays are indexed by the same row number.
 */
public abstract class PotentialTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -4912969546700103177L;
	
	/**
	 * Chemical sample referenced
	 */
	protected ChemicalSample cs;

	/**
	 * Potentials presentation in chemical sample
	 */
	protected Object[] entries;	// if this is an atom list, this is an integer. Otherwise, it is a group (which has basically a PartRef1 supergroup name and 
								// a List<PartRef> of members
	
	/**
	 * List of parallel elements to <code>entries</code>. 
	 * It contains <code>LibraryMatch</code> objects for pair potentials that correspond to consecutive members of the entries list.
	 * These elements may be null - which means that no match has yet been made between the corresponding <code>Potential</code> object 
	 * and any library.
	 */
	protected LibraryMatch[] potLibMatches;
	
	/**
	 * Sets the chemical sample and collects data from it
	 * @param cs
	 */
	protected PotentialTableModel(ChemicalSample cs) {
		this.cs = cs;
		
		// With a null sample nothing is built: the row count is 0, and getMatch/setMatch would
		// fail on the null array.
		if(cs != null)
			extractData();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public int getRowCount() {
		return entries != null ? entries.length : 0;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(entries != null) {
			if(columnIndex == 0) // molecule name or pair of molecules
				return entries[rowIndex];
			
			else if(columnIndex == 1) { // name of library
				LibraryMatch libraryMatch = getMatch(rowIndex);
				
				if(libraryMatch != null) 
					return libraryMatch.getLibraryName(); 
				else
					return null;			
			}
			else if(columnIndex == 2) {
				LibraryMatch libraryMatch = getMatch(rowIndex);
					// check if any match has been made		
				int allSubs = 0;
				int matchedSubs = 0;
				int percentMatched = 0;
				
				if(libraryMatch != null) {
					// Guards the division below. allSubs is the identified count, and matchedSubs
					// counts the non-null parameter arrays over all functions.
					if(libraryMatch.getIdentifiedSubstructuresCount() > 0) {
						allSubs = libraryMatch.getIdentifiedSubstructuresCount();
						for(Integer functionID : libraryMatch.getMatches().keySet()) {
							Map<int[],double[]> functionMatches = libraryMatch.getMatches().get(functionID);
							
							for(double[] substMatchParams : functionMatches.values()) {
								if(substMatchParams != null) // if match has been found
									matchedSubs++;
							}
						}
						
						// Integer percent, e.g. 2 of 3 gives 66. With 1 of 150 the result is 0, so
						// it is raised to 1 to show that some match exists.
						percentMatched = 100 * matchedSubs / allSubs;
						
						if( percentMatched == 0 && matchedSubs > 0)
							percentMatched = 1;
					}
				}
				// With no match this gives "0% (0/0)".
				return String.format("%d%% (%d/%d)",percentMatched, matchedSubs, allSubs);
			}
		}
		return null;
	}
	
	public String getMoleculeName(int rowIndex) {
		// Requires a non-null entry in this row.
		return getValueAt(rowIndex,0).toString();
	}
	
	/**
	 * Method sets the library match for chosen potential 
	 * @param index the consecutive number of potential in <code>entries</code> list and <code>potLibMatches</code> array
	 * @param match library match
	 */
	public void setMatch(int index, LibraryMatch match) {
		potLibMatches[index] = match;
	}
	
	/**
	 * Method returns library match for selected potential
	 * @param index
	 * @return
	 */
	public LibraryMatch getMatch(int index) {
		return potLibMatches[index];
	}

	public void clear() {
		// Both arrays are dropped, so the row count becomes 0 until they are rebuilt.
		entries = null;	// if this is an atom list, this is an integer. Otherwise, it is a group (which has basically a PartRef1 supergroup name and 
		// a List<PartRef> of members
		potLibMatches = null;		
	}

	/**
	 * Method extracts data from chemical sample (supergroups).
	 * Then, basing on it, it builds proper entries.
	 */
	private void extractData() {
		Supergroups sg = cs.getSupergroups();
		
		PartRefList sgList = sg.getAllSupergroups();
		
		buildEntries(sgList);
	}

	protected abstract void buildEntries(PartRefList sgList);

	public abstract PartRef getMoleculeRef(int index);

	public abstract PartRef getMolecule1Ref(int index);

	public abstract PartRef getMolecule2Ref(int index);
}
