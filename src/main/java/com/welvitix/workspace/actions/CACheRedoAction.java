/*
 * Provides the single redo action for the workspace undo manager, paired with the undo action
 * through setUndoAction. Running it redoes one edit while a wait cursor is shown. It then
 * refreshes the enabled state and label of both actions and the active window's menu bar. As an
 * undoable-edit listener it re-reads canRedo whenever a new edit arrives.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CACheRedoAction extends CACheAction implements UndoableEditListener {
	private CACheUndoAction m_undoAction;
	private static CACheRedoAction m_redoAction;
	private static Logger m_log = LogManager.getLogger(CACheRedoAction.class);

	/**
	 * Created on the first call and reused after that, so every caller shares one action and its
	 * undo pairing.
	 */
	public static CACheRedoAction getInstance() {
		if (m_redoAction == null)
			m_redoAction = new CACheRedoAction();
		return m_redoAction;
	}

	public void setUndoAction(CACheUndoAction undoAction) {
		m_undoAction = undoAction;
	}

	private CACheRedoAction() {
		super("EDIT_REDO", "", "", "EDIT_REDO_TOOLTIP");
		// The shortcut is Z with the platform menu-shortcut modifier plus Shift.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke('Z', Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + KeyEvent.SHIFT_DOWN_MASK));
		// Starts disabled until updateEnabled finds an edit to redo.
		setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			final Workspace workspace = Workspace.getInstance();
			Util.setWaitCursor(workspace.getMainFrame(), true);

			workspace.getUndoManager().redo();
			updateEnabled();
			// setUndoAction must have been called first; otherwise this throws, and the catch
			// below shows the error dialog.
			m_undoAction.updateEnabled();

			MDIChildWindow childWindow = workspace.getMainFrame().getActiveChildWindow();
			if (childWindow != null) {
				workspace.getMainFrame().updateMenuBar(childWindow);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			m_log.error(ex.toString());
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ex.toString(), "WELVITIX", JOptionPane.ERROR_MESSAGE);
		} finally {
			// Runs after errors too, so the wait cursor is always cleared.
			Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
		}
	}

	public void updateEnabled() {
		setEnabled(Workspace.getInstance().getUndoManager().canRedo());
		// The menu text follows the manager's redo presentation name, so it names the edit that
		// would be redone.
		this.putValue(Action.NAME, Workspace.getInstance().getUndoManager().getRedoPresentationName());
	}

	@Override
	public void undoableEditHappened(UndoableEditEvent event) {
		updateEnabled();
	}

	@Override
	public void destroy() {
		// Drops the link to the undo action; actionPerformed would fail after this until
		// setUndoAction is called again.
		m_undoAction = null;
	}
}
