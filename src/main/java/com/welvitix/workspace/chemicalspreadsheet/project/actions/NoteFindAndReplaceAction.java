/*
 * Opens a find-and-replace dialog for the note in the active tab of the active project window.
 * Unless the user cancels, it then records an entry with the workspace undo manager. The
 * accelerator character stored at construction picks the dialog mode when the action fires: 'R'
 * passes true to the dialog, and any other character passes false. Errors are logged and shown in
 * a dialog owned by the parent frame.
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
import com.welvitix.workspace.chemicalspreadsheet.dialog.FindAndReplaceDialog;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NoteFindAndReplaceAction extends PLUndoableAction {

    /**
     * Logger for this class
     */
    private static Logger m_log = LogManager.getLogger(NoteFindAndReplaceAction.class);
    /**
     * Frame used to position the dialog, as the source of the undo event, and as owner of the
     * error dialogs.
     */
    private WorkspaceMainFrame m_parentWindow = null;
    /**
     * Copy of the accelerator also passed to the superclass; actionPerformed compares it to 'R' to
     * choose the dialog mode.
     */
    private char accelerator;

    /**
     * 
     * @param parentWindow WorkspaceMainFrame
     * @param projectWindow ProjectWindow
     * @param labelKey String
     * @param tooltipKey String
     * @param accelerator char
     */
    public NoteFindAndReplaceAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow,
	    String labelKey, String tooltipKey, char accelerator) {
	super(labelKey, tooltipKey, accelerator);
	m_parentWindow = parentWindow;
	this.accelerator = accelerator;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {

	m_log.trace("actionPerformed() --> Start");
	// Fetched before the try so the manager is at hand once the dialog has been shown and checked.
	CACheUndoManager um = Workspace.getInstance().getUndoManager();

	try {

	    Component activeTab = Workspace.getInstance().getActiveProjectWindow().getActiveTab();

            // For any other kind of tab the action does nothing beyond its trace logging.
            if (activeTab instanceof PLNote plNote) {
		    // Example: an action built with accelerator 'R' opens the dialog with true, while one
		    // built with 'F' opens it with false.
		    FindAndReplaceDialog dialog = new FindAndReplaceDialog(plNote, (accelerator=='R'));
		    dialog.setLocationRelativeTo(m_parentWindow);
		    dialog.setVisible(true);
		    // Only a dialog that was not cancelled registers an edit, so cancelling leaves the
		    // undo history unchanged.
		    if (!dialog.wasCancelled()) {
			// The edit is reported with the parent frame as event source; its name comes from the
			// NOTEFINDANDREPLACE resource, and the undo and redo names prefix that with "Undo "
			// and "Redo ".
			um.undoableEditHappened(new UndoableEditEvent(m_parentWindow, new CACheUndoableEdit() {
			    @Override
			    public String getPresentationName() {
				return ResourceManager.getResource("NOTEFINDANDREPLACE");
			    }

			    @Override
			    public String getRedoPresentationName() {
				return "Redo " + getPresentationName();
			    }

			    @Override
			    public String getUndoPresentationName() {
				return "Undo " + getPresentationName();
			    }

			    @Override
			    public void undo() throws CannotUndoException {
			    }

			    @Override
			    public void redo() throws CannotRedoException {
			    }
			}));
		    }
	    }

	}

	catch (CACheException cre) {
	    // CACheException can show its own error modal, so it is caught before the generic
	    // Exception branch below.
	    m_log.error("actionPerformed() --> Caught an exception: ", cre);
	    cre.showErrorModal(m_parentWindow);
	}

	catch (Exception cee) {
	    m_log.error("actionPerformed() --> Caught an exception: ", cee);
	    JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(),
		    ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
	}

	finally {
	}

	m_log.trace("actionPerformed() --> End");

    }

}
