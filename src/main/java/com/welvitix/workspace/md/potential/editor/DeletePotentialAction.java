/*
 * Removes one named potential from a library and the same entry from the list model. It uses the
 * list index captured when the action was created.
 */
package com.welvitix.workspace.md.potential.editor;

import com.welvitix.workspace.md.Library;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.JOptionPane;

public class DeletePotentialAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	private JList<String> potentialsList;
	private int selectedIndex;
	private Library library;
	
	public DeletePotentialAction(JList<String> potentialsList, int selectedIndex, Library library) {
		super("Delete Selected Potential");
		putValue(SHORT_DESCRIPTION, "Delete the selected potential from this library");
		this.potentialsList = potentialsList;
		this.selectedIndex = selectedIndex;
		this.library = library;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
	
		// The index is read only now, so it must still point at the intended item. A null element
		// stops the action before anything is deleted.
		String itemName = potentialsList.getModel().getElementAt(selectedIndex);
		if (itemName == null) {
			JOptionPane.showMessageDialog(potentialsList, 
					"Internal error: cannot identify selected potential",
					"Delete Selected Potential", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// The library item is deleted before the list entry. The cast requires the list to be
		// backed by a DefaultComboBoxModel.
		library.deleteItem(itemName);
		((DefaultComboBoxModel<String>) potentialsList.getModel()).removeElementAt(selectedIndex);
	
	}
	
}
