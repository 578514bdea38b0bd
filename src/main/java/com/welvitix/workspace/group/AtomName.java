/*
 * Holds an atom label made of an element symbol, a numeric id and a name, plus the part reference
 * it belongs to. toString writes the same space-separated form that the string constructor parses.
 */
package com.welvitix.workspace.group;

import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.util.StringTokenizer;

public class AtomName {

	private String symbol;
	private int id = 0;
	private String name;
	private PartRef m_partRef;

	public AtomName() {

	}

	/**
	 * Parses a label of the form "symbol id name".
	 */
	public AtomName(String name) {
		// For "C 12 CA" this gives symbol C, id 12 and name CA. Missing tokens leave null and 0,
		// extra tokens are ignored, and a non-numeric second token throws NumberFormatException.
		StringTokenizer tokens = new StringTokenizer(name, " ");
		int i = 0;
		while (tokens.hasMoreTokens()) {
			if (i == 0) {
				symbol = tokens.nextToken();
			}
			else if (i == 1) {
				id = Integer.parseInt(tokens.nextToken());
			}
			else if (i == 2) {
				this.name = tokens.nextToken();
				return;
			}
			i++;
		}

	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
    public String toString() {
		return symbol + " " + id + " " + name;
	}

	public void setPartRef(PartRef pRef) {
		m_partRef = pRef;
		// The id always follows the part's integer id, replacing any parsed value.
		id = m_partRef.getPartIDasInt();
	}

	public PartRef getPartRef() {
		return m_partRef;
	}

}
