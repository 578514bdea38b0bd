package com.welvitix.workspace.menus;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.CACheRedoAction;
import com.welvitix.workspace.actions.CACheUndoAction;

import javax.swing.JMenuItem;

/** Menu object for workspace Edit menu */
@SuppressWarnings("serial")
public class CACheEditMenu extends WorkspaceMenu {
	/** Action to undo last operation */
	private CACheUndoAction undoAction;

	/** Action to repeat last undone operation */
	private CACheRedoAction redoAction;

	public CACheEditMenu(WorkspaceMainFrame parentWindow, String labelKey) {
		super(parentWindow, ResourceManager.getResource(labelKey));
		installUndoRedo();
		addMouseOverActionHandlers();
	}

	private void installUndoRedo() {
		undoAction = CACheUndoAction.getInstance();
		// The icon is cleared on the menu item only. The action keeps its own icon for any other
		// component bound to it.
		add(undoAction).setIcon(null);
		redoAction = CACheRedoAction.getInstance();
		add(redoAction).setIcon(null);
		// Link the two actions only after both have been fetched, so that neither link is set to
		// null.
		redoAction.setUndoAction(undoAction);
		undoAction.setRedoAction(redoAction);

		addSeparator();
	}

	public void destroy() {
		removeAll();
		undoAction = null;
		redoAction = null;
	}

	/**
	 * Add the mnemonic to the menu item (the character that is underlined and used
	 * in conjunction with the ALT key).
	 * 
	 * @param tmpItem item to add mnemonic to
	 * @param labelKey the key for the label on the item
	 */
	protected void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null) {
			// The cast unboxes the Character, so the null check must come first. A key with no
			// mnemonic leaves the item unchanged.
			tmpItem.setMnemonic((char) mne);
		}
	}
}
