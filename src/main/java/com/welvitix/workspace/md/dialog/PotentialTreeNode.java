/*
 * Tree node that is either a named folder with a File location or, once it holds a Library, a leaf
 * for that library.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.workspace.md.Library;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

public class PotentialTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = -2909718985588922386L;
	private File location;
	private Library library;
	
	public PotentialTreeNode(String name, File location) {
		super(name);
		this.location = location;
	}

	public PotentialTreeNode(Library library) {
		super(library);
		this.library = library;
		this.location = library.getPath();
	}

	public File getLocation() {
		return location;
	}
	
	@Override
	public boolean isLeaf() {
		// Leafness depends on holding a library, not on child count, so an empty folder still
		// reports non-leaf.
		return library != null;
	}

	@Override
	public void setUserObject(Object object) {
		// Only Library objects are accepted; a null argument fails with a NullPointerException
		// from getClass.
		if(!(object instanceof Library))
			throw new IllegalArgumentException(object.getClass().getName() + " is not Library");
		
		super.setUserObject(object);
		this.library = (Library) object;
	}

	/**
	 * 
	 * @return <code>null</code> for items that are not libraries (i.e., for folder nodes)
	 */
	public Library getLibrary() {
		return library;
	}
}
