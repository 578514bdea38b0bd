/*
 * A heavyweight popup menu for a list of potentials, holding one item: a delete action bound to
 * the list, the selected index and the library.
 */
package com.welvitix.workspace.md.potential.editor;

import com.welvitix.workspace.md.Library;

import javax.swing.JList;
import javax.swing.JPopupMenu;

public class PotentialListContextMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	public PotentialListContextMenu(JList<String> potentialsList, int selectedIndex, Library library) {
		setLightWeightPopupEnabled(false);
		add(new DeletePotentialAction(potentialsList, selectedIndex, library));
	}
	
}
