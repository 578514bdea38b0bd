/*
 * Inserts a new rich-text note tab into the active project window and records the insertion with
 * the workspace undo manager. An editable JEditorPane is seeded with a placeholder HTML paragraph,
 * wrapped in a PLNote and added as a tab; only then is an anonymous undoable edit registered,
 * whose undo removes that tab and whose redo adds it again. Failures are logged and shown to the
 * user, a CACheException through its own modal and anything else in a plain error dialog.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheUndoableEdit;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.PLNote;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEditInsertNoteAction extends PLUndoableAction {
	private static Logger m_log = LogManager.getLogger(WBEditInsertNoteAction.class);
	private WorkspaceMainFrame m_parentWindow;

	public WBEditInsertNoteAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey,
			String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		CACheUndoManager um = Workspace.getInstance().getUndoManager();

		try {
			// create a new document pane, and add it to the tabbed pane
			JEditorPane editorPane = new JEditorPane();

			editorPane.setEditable(true);
			// The placeholder paragraph gives the new note visible text instead of an empty pane.
			editorPane.setText("<HTML><p>Empty</p></HTML>");

			// create rich text note from the pane
			final ProjectWindow projectWindow = Workspace.getInstance().getActiveProjectWindow();
			// The window and the note are declared final so the anonymous edit below can capture
			// them and act on the same objects later.
			final PLNote plNote = new PLNote(projectWindow, editorPane);
			projectWindow.addTab(plNote);

			// The edit is registered only after addTab returns, so an exception while building or
			// adding the note reaches the catch blocks and leaves nothing on the undo stack.
			um.undoableEditHappened(new UndoableEditEvent(m_parentWindow, new CACheUndoableEdit() {
				public String getPresentationName() {
					return ResourceManager.getResource("WBEDITINSERTNOTE");
				}

				public String getRedoPresentationName() {
					// Both labels are built from the localized WBEDITINSERTNOTE text, prefixed
					// with Redo or Undo.
					return "Redo " + getPresentationName();
				}

				public String getUndoPresentationName() {
					return "Undo " + getPresentationName();
				}

				public void undo() throws CannotUndoException {
					// Undo and redo use the project window the note was added to.
					projectWindow.removeTab(plNote);
				}

				public void redo() throws CannotRedoException {
					projectWindow.addTab(plNote);
				}
			}));
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(m_parentWindow);
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"),
					JOptionPane.ERROR_MESSAGE);
		}
		m_log.trace("actionPerformed() --> End");
	}
}
