/*
 * Opens the find-and-replace dialog on the worksheet in the active tab of the active project
 * window. Unless the user cancels, it then records one entry in the workspace undo manager. The
 * cancel check reads the dialog's state right after setVisible(true) returns. The recorded entry
 * supplies a localized name that is used for the undo and redo menu text. A CACheException shows
 * its own modal, and any other exception is shown in a message dialog with its text.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheUndoableEdit;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.dialog.FindAndReplaceDialog;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBFindAndReplaceAction extends PLUndoableAction {

	private static Logger m_log = LogManager.getLogger(WBFindAndReplaceAction.class);

	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Kept so that actionPerformed can pass true to the dialog only when the accelerator is 'R',
	 * and false for any other key.
	 */
	private char accelerator;

	/**
	 * Constructor.
	 * 
	 * @param parentWindow
	 *            Parent Frame
	 * @param labelKey
	 *            Label resource key
	 * @param tooltipKey
	 *            Tooltip resource key
	 */
	public WBFindAndReplaceAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey, char accelerator) {

		super(labelKey, tooltipKey, accelerator);

		m_parentWindow = parentWindow;
		this.accelerator = accelerator;
	}

	/**
	 * Handle an Action Event. Once the dialog is closed without cancelling,
	 * a marker edit is added to the undo manager.
	 * 
	 */
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");

		CACheUndoManager um = Workspace.getInstance().getUndoManager();

		try {

			MDIChildWindow window = m_parentWindow.getActiveChildWindow();
			if (window != null && window instanceof ProjectWindow) {

				Component c = ((ProjectWindow) window).getActiveTab();

				if (c != null) {

					// The tab is cast without a type check; if it is not a PLWorksheet, the
					// ClassCastException is reported by the generic handler below.
					PLWorksheet plWorksheet = (PLWorksheet) ((ProjectWindow) window).getActiveTab();

					FindAndReplaceDialog dialog = new FindAndReplaceDialog(plWorksheet, accelerator == 'R');
					dialog.setLocationRelativeTo(m_parentWindow);
					dialog.setVisible(true);

					if (!dialog.wasCancelled()) {
						// The event source here is the main frame, not the triggering event's own
						// source as in the formatting actions.
						um.undoableEditHappened(new UndoableEditEvent(m_parentWindow, new CACheUndoableEdit() {

							@Override
							public String getPresentationName() {
								return ResourceManager.getResource("NOTEFINDANDREPLACE");
							}

							@Override
							public String getRedoPresentationName() {
								// With a presentation name of, say, X, this yields "Redo X"; the
								// undo variant builds "Undo X" the same way.
								return "Redo " + this.getPresentationName();
							}

							@Override
							public String getUndoPresentationName() {
								return "Undo " + this.getPresentationName();
							}

							@Override
							public void undo() throws CannotUndoException {
							}

							@Override
							public void redo() throws CannotRedoException {
							}

						}));
					}

				} // if c !=null
			}
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(m_parentWindow);
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);

			JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}

		m_log.trace("actionPerformed() --> End");

	}

}
