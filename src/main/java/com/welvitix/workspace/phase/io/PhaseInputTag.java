/*
 * Base for named entries of a block tree: keeps a lowercased name, a parent link and a units
 * array, and leaves text output to subclasses through write.
 */
package com.welvitix.workspace.phase.io;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;

public abstract class PhaseInputTag {

	String name = null;
	PhaseInputBlock parent = null;
	private String[] units = new String[0];

	PhaseInputTag( String name ) {
		this.name = name.toLowerCase();
	}
	public String getName() {
		return name;
	}
	public String[] getUnits() {
		return units;
	}
	PhaseInputBlock getParent() {
		return parent;
	}
	void setParent(PhaseInputBlock parent) {
		this.parent = parent;
	}
	/**
	 * Collects ancestors nearest first; the list's size is the nesting depth that write uses for
	 * indentation.
	 */
	ArrayList<PhaseInputBlock> getParents() {
		ArrayList<PhaseInputBlock> parents = new ArrayList<PhaseInputBlock>();
		PhaseInputBlock myParent = getParent();
		if (myParent != null) {
			parents.add(myParent);
			while ((myParent = myParent.getParent()) != null) {
				parents.add(myParent);
			}
		}
		return parents;
	}
	/**
	 * null becomes an empty array, so getUnits never returns null.
	 */
	public void setUnits(String[] units) {
		if ( units != null ) {
			this.units = units;
		} else {
			this.units = new String[0];
		}
	}
	abstract void write( BufferedWriter writer ) throws IOException;
}
