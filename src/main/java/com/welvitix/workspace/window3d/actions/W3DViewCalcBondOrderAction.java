/*
 * Switches the active window's part of the sample to a calculated-bond-order display and records
 * an undo point for it. performAction selects everything, takes a full copy of the sample, and
 * then asks ChemicalSampleDisplayTypeSetter to apply the display. If that succeeds, it flags the
 * caches for rebuilding, repaints, updates the status line and registers a WorkspaceUndoableEdit
 * built from the copy. If it fails, a resource-based warning is shown and no edit is registered.
 * Both branches clear the wait cursor.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.visualization.ChemicalSampleDisplayTypeSetter;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Displays bonds of the molecule using calculated bond orders.
 */
public class W3DViewCalcBondOrderAction extends WorkspaceUndoableAction {
	private static final long serialVersionUID = 1L;
	/** log4j logger for this class */
	private static Logger m_log = LogManager
			.getLogger(W3DViewCalcBondOrderAction.class);

	/**
	 * Constructor.
	 * 
	 * @param parentWindow
	 *            parent frame object
	 * @param labelKey
	 *            Key for entry in resource that is used for label.
	 * @param tooltipKey
	 *            Key for tooltip text; if not null, removes tooltip.
	 */
	public W3DViewCalcBondOrderAction(WorkspaceMainFrame parentWindow,
			String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welvitix.workspace.WorkspaceUndoableAction#performAction(java.awt.event.ActionEvent,
	 * com.welvitix.chemicalsample.ChemicalSample,
	 * com.welvitix.workspace.CACheUndoManager)
	 */
	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample,
			CACheUndoManager um) throws Exception {
		Util.setWaitCursor(m_parentWindow, true);

		// Selection runs before copyAll, so whatever state the copy captures is taken after
		// everything is selected.
		chemicalSample.selectAll();
		m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);

		// The boolean result picks the branch; on false, the copy in m_copyForUndo is never handed
		// to the undo manager.
		if (ChemicalSampleDisplayTypeSetter.displayAsCalculatedBondOrder(
				chemicalSample, m_chemicalSampleWindow.getWindowPartRef())) {
			// The caches are flagged before the repaint so that the redraw is built for the new
			// bond display.
			chemicalSample.setNeedsNewVerticesAndVisibleCaches(true);
			ChemicalSampleView view = m_chemicalSampleWindow.getView();
			view.getDisplay().repaint();
			m_chemicalSampleWindow.updateStatusLine();
			um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
					new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(),
							m_chemicalSampleWindow)));
			Util.setWaitCursor(m_parentWindow, false);
		} else {
			// The wait cursor is reset before the modal warning, because showMessageDialog blocks
			// until the user dismisses it.
			Util.setWaitCursor(m_parentWindow, false);
			JOptionPane.showMessageDialog(
					m_parentWindow,
					ResourceManager.getResource("NO_CALCULATED_BOND_ORDER"),
					ResourceManager.getResource("WARNING_TITLE_KEY"),
					JOptionPane.WARNING_MESSAGE);
		}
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
