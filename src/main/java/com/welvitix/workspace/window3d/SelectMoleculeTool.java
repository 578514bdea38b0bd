/*
 * Selects molecules by a click or a rubber-band rectangle. A press stores the press point and
 * hands the mouse position to the renderer. Each drag puts a range from the press point to the
 * cursor in the view settings for drawing. On release, the renderer's mouse mode is set to
 * SELECTMOLECULE before the base handler runs, then the rectangle is cleared and a single
 * selection-changed event fires.
 */
package com.welvitix.workspace.window3d;

import com.commonplatform.visualization.ChemicalSampleRenderer;
import com.commonplatform.visualization.GLDisplay;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MouseMode;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.Workspace3DChildWindow;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

/**
 * Implementation of select (molecule) tool used in the 3D Window.
 * <p>Click or drag a rectangle to select molecules.</p>
 */
public class SelectMoleculeTool extends ChemicalSampleMouseSelectionEventHandler {

	/** Cursor object for SELECTMOLECULE mouse mode. */
	private final Cursor m_cursor;

	/**
	 * Sample and view settings are captured once, at construction, for this window part.
	 */
	private ChemicalSample chemSamp;
	private ViewSettings viewSet;
	private java.awt.Point pressPoint;

	public SelectMoleculeTool(Workspace3DChildWindow parentWindow) {
		super(parentWindow);
		this.m_cursor = Toolkit.getDefaultToolkit().createCustomCursor(loadImage("selectMoleculeCursor.gif").getImage(), new java.awt.Point(0, 0), "Select Molecule");
		this.chemSamp = parentWindow.getChemicalSample();
		this.viewSet = chemSamp.getViewSettings(parentWindow.getWindowPartRef());
	}

	@Override
	public void onMouseDragged(GLDisplay parent, MouseEvent e) {
		// pressPoint must have been set by a press on this tool before any drag; copying it keeps
		// the range from sharing the stored point.
		java.awt.Point point1 = new java.awt.Point(pressPoint.x, pressPoint.y);
		java.awt.Point point2 = new java.awt.Point(e.getX(), e.getY());
		viewSet.setSelectionRange(new ViewSettings.ScreenRange(point1, point2));
		// The current drag point is stored on its own as well as being the range's second corner.
		viewSet.setMouseDragPoint(point2);

		super.onMouseDragged(parent, e);

		parent.repaint();
	}

	@Override
	public void onMouseReleased(GLDisplay parent, MouseEvent e) {
		// Mode is set before the base release handler so that handler runs with molecule
		// selection.
		ChemicalSampleRenderer.setMouseMode(getChemicalSample(), m_windowPartRef, MouseMode.SELECTMOLECULE);
		super.onMouseReleased(parent, e);
		// The rectangle is cleared only after the base handler, then listeners are told once that
		// the selection changed.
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
		// Kept as the fixed corner of every rectangle drawn by later drags.
		this.pressPoint = e.getPoint();
		ChemicalSampleRenderer.setMousePoint(getChemicalSample(), m_windowPartRef, e.getPoint());
		super.onMousePressed(parent, e);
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
