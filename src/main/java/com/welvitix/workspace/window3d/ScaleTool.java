package com.welvitix.workspace.window3d;

import com.commonplatform.visualization.GLDisplay;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.Workspace3DChildWindow;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * Implementation of scale tool used in the 3D Window.
 * <p>Click and drag in the window to scale the view in the window.</p>
 */
public class ScaleTool extends ChemicalSampleMouseEventHandler {

	/** Cursor object for SCALE mouse mode. */
	private final Cursor m_cursor;

	/**
	 * Set on press, or on drag if still null (the tool was activated after the press); the wheel
	 * handler fetches it itself, since a wheel event needs no press.
	 */
	private ViewSettings viewSet;

	public ScaleTool(Workspace3DChildWindow parentWindow) {
		super(parentWindow);
		this.m_cursor = CustomCursorCache.getCursor(CustomCursorCache.CursorType.SCALE);
	}

	@Override
	public void onMousePressed(GLDisplay parent, MouseEvent e) {
		super.onMousePressed(parent, e);
		viewSet = m_parentWindow.getChemicalSample().getViewSettings(m_parentWindow.getWindowPartRef());
	}

	@Override
	public void onMouseDragged(GLDisplay parent, MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		Dimension size = e.getComponent().getSize();
		// Compute the relative translation, normalized to the dimensions of this
		// window.
		float transX = (float)(x - m_prevMouseX) / (float) size.width;
		// Reversed subtraction because AWT y grows downward, so an upward drag is positive here.
		float transY = (float)(m_prevMouseY - y) / (float) size.height;
		// Horizontal and vertical drag distances add up to the zoom factor
		float factor = -transX + -transY;

		if (viewSet == null) {
			viewSet = m_parentWindow.getChemicalSample().getViewSettings(m_parentWindow.getWindowPartRef());
		}
		viewSet.zoom(factor);
		parent.repaint();
		super.onMouseDragged(parent, e);
	}

	@Override
	public void onMouseWheelMoved( GLDisplay parent, MouseWheelEvent e ) {
		// One wheel notch gives 0.1; the sign follows the wheel direction.
		float translateFactor = e.getWheelRotation() / 10.f;

		viewSet = m_parentWindow.getChemicalSample().getViewSettings(m_parentWindow.getWindowPartRef());
		viewSet.zoom(translateFactor);
		parent.repaint();
	}

	@Override
	public Cursor getMovedCursor() {
		return m_cursor;
	}

	@Override
	public Cursor getReleasedCursor() {
		return m_cursor;
	}

}
