/*
 * Selects atoms or bonds by clicking, or everything inside a rectangle dragged in the window. A
 * press stores the press point and the renderer's mouse position. Drags, except popup triggers,
 * update a selection range from that point to the cursor in the view settings. On release, the
 * mouse mode is set to SELECT before the base handler, then the rectangle is cleared and
 * selection-changed fires.
 */
package com.welvitix.workspace.window3d;

import com.commonplatform.visualization.ChemicalSampleRenderer;
import com.commonplatform.visualization.GLDisplay;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MouseMode;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.Workspace3DChildWindow;

import java.awt.event.MouseEvent;

/**
 * Implementation of select tool used in the 3D Window.
 * <p>Click on atoms or bonds to add to a selection set.</p>
 * <p>Drag in the window to select within a rectangle.</p>
 */
public class SelectTool extends ChemicalSampleMouseSelectionEventHandler {

	/**
	 * Sample and view settings are captured once, at construction.
	 */
	private ChemicalSample chemSamp;
	private ViewSettings viewSet;
	private java.awt.Point pressPoint;

	public SelectTool(Workspace3DChildWindow parentWindow) {
		super(parentWindow);
		this.chemSamp = parentWindow.getChemicalSample();
		this.viewSet = chemSamp.getViewSettings(parentWindow.getWindowPartRef());
	}

	@Override
	public void onMouseDragged(GLDisplay parent, MouseEvent e) {
		// Popup-trigger drags neither draw a rectangle nor reach the base handler.
		if (isPopupTrigger(e))
			return;

		// Needs pressPoint from an earlier press on this tool.
		java.awt.Point point1 = new java.awt.Point(pressPoint.x, pressPoint.y);
		java.awt.Point point2 = new java.awt.Point(e.getX(), e.getY());
		viewSet.setSelectionRange(new ViewSettings.ScreenRange(point1, point2));
		viewSet.setMouseDragPoint(point2);
		super.onMouseDragged(parent, e);

		parent.repaint();
	}

	@Override
	public void onMouseReleased(GLDisplay parent, MouseEvent e) {
		// Mode set ahead of the base release handler; the rectangle is removed only after that
		// handler has run.
		ChemicalSampleRenderer.setMouseMode(getChemicalSample(), m_windowPartRef, MouseMode.SELECT);
		super.onMouseReleased(parent, e);
		viewSet.setSelectionRange(null);
		getChemicalSample().fireSelectionChanged();

		parent.repaint();
	}

	@Override
	public void onMouseClicked(GLDisplay parent, MouseEvent e) {
		ChemicalSampleRenderer.setMousePoint(getChemicalSample(), m_windowPartRef, e.getPoint());
		super.onMouseClicked(parent, e);
	}

	@Override
	public void onMousePressed(GLDisplay parent, MouseEvent e) {
		// Stored as the fixed corner for the rectangle drawn during drags.
		this.pressPoint = e.getPoint();
		ChemicalSampleRenderer.setMousePoint(getChemicalSample(), m_windowPartRef, e.getPoint());
		super.onMousePressed(parent, e);
	}

}
