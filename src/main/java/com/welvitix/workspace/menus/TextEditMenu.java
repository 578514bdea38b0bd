package com.welvitix.workspace.menus;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.CompoundTextUndoManager;
import com.welvitix.workspace.TextWindow;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * The Class TextEditMenu.
 */
public class TextEditMenu extends WorkspaceMenu {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Instantiates a new text edit menu.
	 * 
	 * @param parentWindow
	 *            the parent window
	 * @param labelKey
	 *            the label key
	 * @param undo
	 *            the undo
	 */
	public TextEditMenu(WorkspaceMainFrame parentWindow, String labelKey,
			CompoundTextUndoManager undo) {
		super(parentWindow, ResourceManager.getResource(labelKey));
		addMouseOverActionHandlers();
		
	}
	
	/**
	 * Adds the find items.
	 * 
	 * @param textWindow
	 *            the text window
	 */
	public void addFindItems(final TextWindow textWindow) {
		
		// Find item
		JMenuItem findItem = new JMenuItem(
				ResourceManager.getResource("WS_POPUP_FIND"));
		// Uses the platform menu shortcut key with F, which is Ctrl+F on Windows and Linux and
		// Cmd+F on macOS.
		findItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()));
		findItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textWindow.findText();
			}
		});
		// Each call adds a new pair of items. Calling this twice on one menu duplicates Find and
		// Find Next.
		add(findItem);
		
		// Find next item
		JMenuItem findNextItem = new JMenuItem(
				ResourceManager.getResource("TEXT_FIND_NEXT"));
		// F3 with no modifier, on every platform.
		findNextItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
		findNextItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Both listeners act on the textWindow passed in, never on whichever window
				// currently has focus.
				textWindow.nextOccurence();
			}
		});
		add(findNextItem);
	}
	
}
