/*
 * Menu action that toggles the writable library explorer, taking its label and tooltip from
 * resources and showing the explorer frame if it is hidden, hiding it otherwise.
 */
package com.welvitix.workspace.actions;

import com.welvitix.Explorers.ui.WritableLibraryExplorer;
import com.welvitix.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class LibraryExplorerAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    public LibraryExplorerAction() {
        super(ResourceManager.getResource("LIBRARY_EXPLORER_ITEM"));
        putValue(Action.SHORT_DESCRIPTION, ResourceManager.getResource("LIBRARY_EXPLORER_ITEM_TT"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // visible is the negation of isHidden, so showFrame receives true exactly when the frame
        // is hidden.
        boolean visible = !WritableLibraryExplorer.getInstance().isHidden();
        WritableLibraryExplorer.getInstance().showFrame(!visible);
    }
}
