/*
 * Locks the sample's geometry and records an undoable edit. When canLockAtoms reports a conflict,
 * a warning from the LOCK_WILL_DISABLE_SEARCH resource offers OK and Cancel. Only OK continues,
 * after fixLockConflictingSearchLabels adjusts the conflicting search labels. After lockGeometry,
 * the atom label cache is discarded and all tables are notified so the display reflects the locks.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
public class W3DAdjustLockAction extends WorkspaceUndoableAction {
	private static final long serialVersionUID = 1L;

	private static Logger m_log = LogManager.getLogger(W3DAdjustLockAction.class);

	public W3DAdjustLockAction(final WorkspaceMainFrame parentWindow, final String labelKey, final String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	
	@Override
	protected void performAction(final ActionEvent e, final ChemicalSample sample, final CACheUndoManager um) throws Exception {
		if (!sample.canLockAtoms()) {
			final String msg = ResourceManager.getResource("LOCK_WILL_DISABLE_SEARCH");
			final Object[] options = new Object[] { ResourceManager.getResource("BUTTON_OK"), ResourceManager.getResource("BUTTON_CANCEL") };
			final int retVal = JOptionPane.showOptionDialog(m_parentWindow, msg, ResourceManager.getResource("WARNING_TITLE"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);

			// retVal is the index of the chosen option. OK is index 0, which equals
			// JOptionPane.OK_OPTION. Cancel (1) or closing the dialog (-1, CLOSED_OPTION) returns
			// without locking or changing any labels.
			if (retVal != JOptionPane.OK_OPTION) {
				return;
			}

			sample.fixLockConflictingSearchLabels();
		}

		sample.lockGeometry();
		// The label cache is dropped after locking so that atom labels are rebuilt from the new
		// lock state instead of reused from before.
		sample.getAtomViewTable().destroyLabelCache();
		sample.fireAllTablesDataChanged();
		um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
	

}
	public boolean canUndo() {
		return true;
	}
	
	public void undo() {
		m_log.trace("undo() --> Start");
		
		
		m_log.trace("undo() --> End");
	}


	public boolean canRedo() {
		return true;
	}

	public void redo() {
		m_log.trace("redo() --> Start");
		
	
		
		m_log.trace("redo() --> End");
	}
}
