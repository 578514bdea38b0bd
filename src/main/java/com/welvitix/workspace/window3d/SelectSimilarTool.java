/*
 * Selects all atoms or bonds similar to the one clicked. Enter and press record the mouse position
 * in the renderer before the base handlers run. Drags only repaint. A release sets the renderer's
 * mouse mode to SELECTSIMILAR ahead of the base release handler, then fires selection-changed and
 * repaints.
 */
package com.welvitix.workspace.window3d;

import com.commonplatform.visualization.ChemicalSampleRenderer;
import com.commonplatform.visualization.GLDisplay;
import com.welvitix.chemicalsample.MouseMode;
import com.welvitix.workspace.Workspace3DChildWindow;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

/**
 * Implementation of select (similar) tool used in the 3D Window.
 * <p>Click on an atom or bond to select all similar atoms or bonds.</p>
 */
public class SelectSimilarTool extends ChemicalSampleMouseSelectionEventHandler {

	/** Cursor object for SELECTSIMILAR mouse mode. */
	private final Cursor m_cursor;

	public SelectSimilarTool(Workspace3DChildWindow parentWindow) {
		super(parentWindow);
		// Cursor image hotspot is the top-left pixel.
		this.m_cursor = Toolkit.getDefaultToolkit().createCustomCursor(loadImage("selectSimilarCursor.gif").getImage(), new java.awt.Point(0, 0), "Select Similar");
	}

	@Override
	public void onMouseDragged(GLDisplay parent, MouseEvent e) {
		// Repaints before the base drag handler, unlike the other selection tools, which repaint
		// after it.
		parent.repaint();
		super.onMouseDragged(parent, e);
	}

	@Override
	public Cursor getMovedCursor() {
		return m_cursor;
	}

	@Override
	public Cursor getReleasedCursor() {
		return m_cursor;
	}

	@Override
	public void onMouseEntered(GLDisplay parent, MouseEvent e) {
		// The renderer gets the position as soon as the mouse enters, before any press.
		ChemicalSampleRenderer.setMousePoint(getChemicalSample(), m_windowPartRef, e.getPoint());
		super.onMouseEntered(parent, e);
	}

	@Override
	public void onMousePressed(GLDisplay parent, MouseEvent e) {
		ChemicalSampleRenderer.setMousePoint(getChemicalSample(), m_windowPartRef, e.getPoint());
		super.onMousePressed(parent, e);
	}

	@Override
	public void onMouseReleased(GLDisplay parent, MouseEvent e) {
		// Mode must be set before the base handler acts on the release; listeners are notified
		// afterwards.
		ChemicalSampleRenderer.setMouseMode(getChemicalSample(), m_windowPartRef, MouseMode.SELECTSIMILAR);
		super.onMouseReleased(parent, e);
		getChemicalSample().fireSelectionChanged();
		parent.repaint();
	}

}
