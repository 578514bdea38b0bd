/*
 * Group selection tool that leaves the selecting itself to the selection base class. It records
 * the mouse position in the renderer on enter and on press, and repaints after every drag. Its
 * cursor is built from an image with the hotspot at the top-left corner, and only the moved cursor
 * is overridden.
 */
package com.welvitix.workspace.window3d;

import com.commonplatform.visualization.ChemicalSampleRenderer;
import com.commonplatform.visualization.GLDisplay;
import com.welvitix.workspace.Workspace3DChildWindow;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

/**
 * Implementation of select (group) tool used in the 3D Window.
 */
public class SelectGroupTool extends ChemicalSampleMouseSelectionEventHandler {

	/** Cursor object for SELECTGROUP mouse mode. */
	private final Cursor m_cursor;

	public SelectGroupTool(Workspace3DChildWindow parentWindow) {
		super(parentWindow);
		// Hotspot (0, 0) makes the image's top-left pixel the point that clicks.
		this.m_cursor = Toolkit.getDefaultToolkit().createCustomCursor(loadImage("selectGroupCursor.gif").getImage(), new java.awt.Point(0, 0), "Select Group");
	}

	@Override
	public void onMouseDragged(GLDisplay parent, MouseEvent e) {
		super.onMouseDragged(parent, e);
		parent.repaint();
	}

	@Override
	public void onMouseEntered(GLDisplay parent, MouseEvent e) {
		ChemicalSampleRenderer.setMousePoint(getChemicalSample(), m_windowPartRef, e.getPoint());
		super.onMouseEntered(parent, e);
	}

	@Override
	public void onMousePressed(GLDisplay parent, MouseEvent e) {
		// The position is recorded before the base press handler runs.
		ChemicalSampleRenderer.setMousePoint(getChemicalSample(), m_windowPartRef, e.getPoint());
		super.onMousePressed(parent, e);
	}

	@Override
	public Cursor getMovedCursor() {
		return m_cursor;
	}

}
