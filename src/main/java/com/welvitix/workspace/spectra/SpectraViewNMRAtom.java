/*
 * Lists the NMR nuclei the spectra views offer, each with a display label written with superscript
 * characters and its atomic number.
 */
package com.welvitix.workspace.spectra;

public enum SpectraViewNMRAtom {

	C13("\u00B9\u00B3C NMR",6),
    H1("\u00B9H NMR",1),
    F19("\u00B9\u2079F NMR",9);
    
	private String prettyString;
    private int anum;
    
	SpectraViewNMRAtom(String prettyString,int anum) {
		this.prettyString=prettyString;
		this.anum=anum;
	}
    
	public String getPrettyString() {
    	return prettyString;
    }
	
	public int getAtomicNumber() {
		return anum;
	}
	
}
