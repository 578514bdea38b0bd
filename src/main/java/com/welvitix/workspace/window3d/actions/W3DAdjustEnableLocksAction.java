/*
 * Switches geometry-lock enforcement on the sample to the opposite state. It then discards the
 * atom view table's label cache and notifies every table, so the display is rebuilt for the new
 * state. The switch is not recorded with the undo manager.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class W3DAdjustEnableLocksAction extends WorkspaceUndoableAction {
	private static final long serialVersionUID = 1L;

	public W3DAdjustEnableLocksAction(final WorkspaceMainFrame parentWindow, final String labelKey, final String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	
	@Override
	protected void performAction(final ActionEvent e, final ChemicalSample sample, final CACheUndoManager um) throws Exception {
		final boolean enabled = sample.geometryLocksEnabled();
		sample.enableGeometryLocks(!enabled);
		sample.getAtomViewTable().destroyLabelCache();
		sample.fireAllTablesDataChanged();
	}

}
