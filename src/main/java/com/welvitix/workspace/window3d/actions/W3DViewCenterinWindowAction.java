package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.Workspace3DView;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Centers the view in the window.
 */
public class W3DViewCenterinWindowAction extends WorkspaceUndoableAction {
	/** log4j logger for this class */
	private static Logger m_log = LogManager
			.getLogger(W3DViewCenterinWindowAction.class);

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
	public W3DViewCenterinWindowAction(WorkspaceMainFrame parentWindow,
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
		// Dispatches on window type. A 3D workspace window centers its single view, and a
		// conformation window centers its conformation view and, if present, its map view. Other
		// window types are left as they are, and no undo edit is registered.
		if (m_chemicalSampleWindow instanceof Workspace3DChildWindow) {
			((Workspace3DView) m_chemicalSampleWindow.getView())
					.fitInWindow(ViewSettings.ResetViewStyle.CENTER);
		} else if (m_chemicalSampleWindow instanceof Conformation3DChildWindow) {
			((Conformation3DChildWindow) m_chemicalSampleWindow)
					.getConformation3DView().fitInWindow(ViewSettings.ResetViewStyle.CENTER);
			// The map view may be absent. When it exists, it is centered with the same style so
			// both views reset together.
			if (((Conformation3DChildWindow) m_chemicalSampleWindow)
					.getMap3DView() != null)
				((Conformation3DChildWindow) m_chemicalSampleWindow)
						.getMap3DView().fitInWindow(ViewSettings.ResetViewStyle.CENTER);

		}
	}
}
