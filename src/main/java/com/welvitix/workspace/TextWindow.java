/*
 * An MDI child window that edits a TextDocument in a monospaced, non-wrapping JTextArea. The text
 * area uses the document's own PlainDocument, so typing changes the document directly. A document
 * listener marks the document modified and keeps a "*" at the end of the title. Activation
 * rebuilds the main menus around a cached Edit menu that uses this window's undo manager. Find
 * stores a phrase, and nextOccurence searches it case-insensitively from the caret, wrapping to
 * the start. A right-click popup offers select all, copy and find.
 */
package com.welvitix.workspace;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.mdi.View;
import com.commonplatform.framework.ui.Application;
import com.jidesoft.swing.JideMenu;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.Explorers.ui.ModelExplorer;
import com.welvitix.workspace.menus.CACheHelpMenu;
import com.welvitix.workspace.menus.TextEditMenu;
import com.welvitix.workspace.window3d.menus.W3DFileMenu;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TextWindow extends WorkspaceChildWindow {

	private static final long serialVersionUID = 1L;
	private JTextArea textArea;
	private String searchedPhrase;
	private CompoundTextUndoManager undo;
	private TextEditMenu editMenu;

	public TextWindow(View view, MDIMainFrame parent) {
		super(view, parent);
		setLayout(new BorderLayout());

		// The area edits the document's PlainDocument directly, so no copying back is needed
		// before saving.
		textArea = new JTextArea(getDocument().getTextDocument());
		textArea.setLineWrap(false);
		textArea.setWrapStyleWord(false);
		// Documents that TextDocument reports as read-only open non-editable, including those
		// without a file path.
		textArea.setEditable(!getDocument().isReadOnly());
		textArea.setFont(new Font( "Monospaced", Font.PLAIN, 12 ));
		textArea.addMouseListener(new TextMouseAdapter());
		textArea.getDocument().addDocumentListener(new TextDocumentAdapter());

		// The undo manager is created once per window and is shared with the Edit menu built in
		// updateMainFrame.
		undo = new CompoundTextUndoManager(textArea);

		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		pack();

	}

	@Override
	public void onActivated(boolean activated) {
		super.onActivated(activated);
		if (activated) {

			// A text window has no chemical sample, so the model explorer is emptied; a
			// file-backed document is selected in the project tree.
			ModelExplorer.getInstance().setChemicalSample(null);				
			File docPath = getDocument().getFilePath();

			//notify project tracker
			if (docPath!=null){
				ProjectExplorer.getInstance().getTreeControl().selectNode(getDocument().getFilePath());
			}
		}
	}

	@Override
	public boolean close() {
		boolean closed = super.close();
		if (closed) {
			// Undo history is dropped only when the close actually went through.
			undo.discardAllEdits();
		}
		return closed;
	}

	@Override
	public void updateMainFrame(MDIMainFrame parentFrame, boolean activated) {
		JMenuBar menuBar = parentFrame.getMainMenuBar();
		if (activated) {
			// The File, Window and Help menus are rebuilt on every activation, but the Edit menu
			// is created once and reused, so its undo and find items stay bound to this window.
			menuBar.add(new W3DFileMenu((WorkspaceMainFrame) parentFrame, "MENU_FILE", super.m_toolMap, false));

			//Create Edit Menu
				if (editMenu == null) {
					editMenu = new TextEditMenu((WorkspaceMainFrame) parentFrame, "MENU_EDIT", undo);
					editMenu.addFindItems(this);
				}
				menuBar.add(editMenu);

			JideMenu windowMenu = new JideMenu(ResourceManager.getResource("MENU_WINDOW"));
			windowMenu.setMnemonic('W');
			menuBar.add(windowMenu);
			menuBar.add(new CACheHelpMenu());
		}
	}

	@Override
	public TextDocument getDocument() {
		return (TextDocument) super.getDocument();
	}

	@Override
	public TextView getView() {
		return (TextView) super.getView();
	}

	public void nextOccurence() {
		if (searchedPhrase==null)
			return;
		// Both the phrase and the text are lowercased, which makes the search case-insensitive.
		String lowerCasePhrase = searchedPhrase.toLowerCase();
		String searchedString = textArea.getText().toLowerCase();
		int searchStartIndex =  textArea.getCaretPosition();
		// The search starts at the caret. A match leaves the caret at its end, so repeated calls
		// advance: in "abcabc" with "bc" from caret 0, the match is 1..3, then 4..6, then the
		// search wraps to 1..3.
		int foundIndex = searchedString.indexOf(lowerCasePhrase, searchStartIndex);		
		if (foundIndex>=searchStartIndex) {
			textArea.getCaret().setSelectionVisible(true);
			textArea.getCaret().setDot(foundIndex);
			textArea.getCaret().moveDot(foundIndex+lowerCasePhrase.length());

		} else {
			// wrap around to the start of the text
			foundIndex = searchedString.indexOf(lowerCasePhrase);
			// The second search runs from the start. Any match here can only be at or before the
			// caret, because a later one would have been found above.
			if (foundIndex>=0 && foundIndex<=searchStartIndex) {
				textArea.getCaret().setSelectionVisible(true);
				textArea.getCaret().setDot(foundIndex);
				textArea.getCaret().moveDot(foundIndex+lowerCasePhrase.length());
			}
		}
		// The phrase is not in the text at all, so the selection collapses to the caret and a
		// message names the phrase.
		if (foundIndex < 0) {
			int position = textArea.getCaret().getDot();
			textArea.setCaretPosition(position);
			textArea.moveCaretPosition(position);	
			String message = ResourceManager.getMessage("TEXT_SEARCH_NOT_FOUND", new String[] {searchedPhrase});
			JOptionPane.showMessageDialog(m_Parent, message,
					ResourceManager.getResource("TEXT_SEARCH_TITLE"),
					JOptionPane.INFORMATION_MESSAGE);
		}	
	}

	public void findText() {
		// Cancelling the input dialog returns null, which clears the stored phrase and skips the
		// search.
		searchedPhrase = JOptionPane.showInputDialog(m_Parent,ResourceManager.getResource("TEXT_SEARCH_PHRASE"));
		if (searchedPhrase!=null)
			nextOccurence();
	}

	private class TextMouseAdapter extends MouseAdapter {

		@Override
		public void mousePressed(MouseEvent e) {
			// Which event triggers a popup depends on the platform, so both press and release are
			// checked.
			if (e.isPopupTrigger()) {
				showPopup(e);
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// click right mouse button brings menu
			if (e.isPopupTrigger()) {
				showPopup(e);
			}
		}

		public void showPopup(MouseEvent e) {
			// The popup is rebuilt on each trigger, and copy is enabled only while text is
			// selected.
			JMenuItem copyItem = new JMenuItem(
					ResourceManager.getResource("WS_POPUP_COPY"));
			copyItem.setEnabled(textArea.getSelectedText() != null);
			copyItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String selection = textArea.getSelectedText();
					Clipboard clipBoard = Toolkit.getDefaultToolkit()
							.getSystemClipboard();
					Transferable tText = new StringSelection(selection);
					clipBoard.setContents(tText, Application.getInstance());

				}
			});

			JMenuItem selectAllItem = new JMenuItem(
					ResourceManager.getResource("WS_POPUP_SELECT_ALL"));
			selectAllItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					textArea.selectAll();

				}
			});

			JMenuItem findItem = new JMenuItem(
					ResourceManager.getResource("WS_POPUP_FIND"));
			// The platform menu shortcut modifier is used, so the accelerator shown is Ctrl+F or
			// its platform equivalent.
			int Key_CTRL = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
			findItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Key_CTRL));
			findItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					findText();

				}
			});


			JPopupMenu popup = new JPopupMenu();

			popup.add(selectAllItem);
			popup.add(copyItem);
			popup.add(findItem);

			Point mousePoint = e.getPoint();
			popup.show(textArea, mousePoint.x, mousePoint.y);
		}
	}

	public void updateTitle() {
		// At most one "*" is added or removed, so repeated calls leave the title stable.
		String title = getTitle();
		if (getDocument().isModified()) {
			if (!title.endsWith("*")){
				setTitle(title.concat("*"));
			}
		}else {
			if (title.endsWith("*")){
				setTitle(title.substring(0, title.length()-1));
			}	
		}
		
	}

	private class TextDocumentAdapter implements DocumentListener {
		@Override
		public void changedUpdate(DocumentEvent e) {
			updateWorkspace();
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			updateWorkspace();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			updateWorkspace();
		}

		private void updateWorkspace() {
			// Every change, including attribute changes, marks the document modified and then
			// refreshes the title and the main frame.
			getDocument().setModified(true);
			updateTitle();
			m_Parent.updateFrame();		

		}

	}


}
