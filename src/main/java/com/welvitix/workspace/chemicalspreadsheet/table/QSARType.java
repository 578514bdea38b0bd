package com.welvitix.workspace.chemicalspreadsheet.table;

/**This class enumerates the different types of QSAR that the SampleTable
 * can store.  The different types represent different levels of requirement
 * for analysis (i.e. quick vs. intermediate, etc), or is 'wizard' when a 
 * wizard is to be used specifically.
 */
public class QSARType {
	
	/**
	 * These are plain int constants, so the compiler accepts any int where a type is expected.
	 */
	public static final int quick = 1;
	public static final int intermediate = 2;
	public static final int complete = 3;
	public static final int wizard = 4;
}
