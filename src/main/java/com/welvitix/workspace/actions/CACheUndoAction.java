/*
 * Provides the single undo action for the workspace undo manager, paired with the redo action
 * through setRedoAction. Running it undoes one edit while a wait cursor is shown, and updates the
 * menu bar for the active window. It then refreshes the enabled state and label of itself and,
 * when one is set, of the redo action.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotUndoException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CACheUndoAction extends CACheAction implements UndoableEditListener {
	private static Logger m_log = LogManager.getLogger(CACheUndoAction.class);

	private CACheRedoAction m_redoAction;
	private static CACheUndoAction m_undoAction;

	/**
	 * Created on the first call and shared by every caller after that.
	 */
	public static CACheUndoAction getInstance() {
		if (m_undoAction == null) {
			m_undoAction = new CACheUndoAction();
		}
		return m_undoAction;
	}

	public void setRedoAction(CACheRedoAction redoAction) {
		m_redoAction = redoAction;
	}

	private CACheUndoAction() {
		super("EDIT_UNDO", "", "", "EDIT_UNDO_TOOLTIP", 'Z');
		// Starts disabled until updateEnabled finds an edit to undo.
		setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Workspace workspace = null;
		try {
			workspace = Workspace.getInstance();
			Util.setWaitCursor(workspace.getMainFrame(), true);

			// A CannotUndoException is only logged and the menu bar update is skipped. The enabled
			// states below are still refreshed so the actions match the manager.
			try {
				workspace.getUndoManager().undo();

				final MDIChildWindow childWindow = workspace.getMainFrame().getActiveChildWindow();
				if (childWindow != null) {
					workspace.getMainFrame().updateMenuBar(childWindow);
				}
			} catch (CannotUndoException ex) {
				m_log.error(ex);
			}
			updateEnabled();
			// A missing redo partner is skipped rather than causing an error.
			if (m_redoAction != null) {
				m_redoAction.updateEnabled();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			m_log.error(ex.toString());
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ex.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
		} finally {
			// workspace is null only if getInstance itself threw, and then there is no frame whose
			// cursor needs resetting.
			if (workspace != null) {
				Util.setWaitCursor(workspace.getMainFrame(), false);
			}
		}
	}

	public void updateEnabled() {
		setEnabled(Workspace.getInstance().getUndoManager().canUndo());
		this.putValue(Action.NAME, Workspace.getInstance().getUndoManager().getUndoPresentationName());
	}

	@Override
	public void undoableEditHappened(UndoableEditEvent e) {
		// Each new edit can make undo available, so the enabled state and label are re-read.
		updateEnabled();
	}

	@Override
	public void destroy() {
		m_redoAction = null;
	}

}
