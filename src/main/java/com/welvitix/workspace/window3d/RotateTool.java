/*
 * Rotates either the whole view or the user-selected atoms as the mouse is dragged in the 3D
 * window. Unless it is a popup trigger, a press fetches the window's view settings. When selection
 * manipulation is on or Alt and Ctrl are held, the press also computes a bounding box of the
 * selection to pivot around. Each drag that moves the mouse takes its rotation from different
 * MouseEventHandler helpers depending on whether the cursor is inside the view's circle. View
 * rotations update the view matrix, selection rotations turn the selected atoms about the box
 * centre, and the trackball flag set while dragging is cleared on release.
 */
package com.welvitix.workspace.window3d;

import com.commonplatform.visualization.GLDisplay;
import com.commonplatform.visualization.MouseEventHandler;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.BoundingBox;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

import org.joml.AxisAngle4d;

/**
 * Implementation of rotate tool used in the 3D Window.
 * <p>Click and drag in the window to rotate the view via mouse.</p>
 */
public class RotateTool extends ChemicalSampleMouseEventHandler {

	/** Cursor object for ROTATE mouse mode. */
	private final Cursor m_cursor;

	/**
	 * Fetched on each press; still null if the tool was activated after the press, which the drag
	 * handler covers.
	 */
	private ViewSettings viewSet;
	/**
	 * Pivot box for rotating the selection, computed on a press that starts selection
	 * rotation, or on the first selection-rotating drag if still null.
	 */
	private BoundingBox selectionBox;

	public RotateTool(Workspace3DChildWindow parentWindow) {
		super(parentWindow);
		this.m_cursor = CustomCursorCache.getCursor(CustomCursorCache.CursorType.ROTATE);
	}

	@Override
	public void onMousePressed(GLDisplay parent, MouseEvent e) {
		super.onMousePressed(parent, e);
		if (isPopupTrigger(e))
			return;

		viewSet = m_parentWindow.getChemicalSample().getViewSettings(m_parentWindow.getWindowPartRef());
		// Reset so a pivot from an earlier stroke is never reused.
		selectionBox = null;

		// rotating the selection: compute its bounding box to rotate around
		if (viewSet.isManipulateSelectedActive() || (e.isAltDown() && e.isControlDown())) {

			// The warning dialog does not end the press; the box is still computed below.
			if(!getChemicalSample().canMoveSelected()) {
				JOptionPane.showMessageDialog(Workspace.getInstance().getFrame(), ResourceManager.getResource("CANNOT_MOVE_LOCKED_ATOMS"));
			}
			selectionBox = m_parentWindow.getChemicalSample().calcBoundingBox(m_parentWindow.getWindowPartRef(), true, 0.3);
		}
	}

	@Override
	public void onMouseDragged(GLDisplay parent, MouseEvent e) {

		if (isPopupTrigger(e))
			return;

		int x = e.getX();
		int y = e.getY();
		// An event at the same position as the last one rotates nothing and skips the repaint.
		boolean actuallyDragged = Math.abs(x - m_prevMouseX) > 0 || Math.abs(m_prevMouseY - y) > 0;
		if (actuallyDragged) {
			if (viewSet == null) {
				// rotate tool was activated after mouse press was made
				viewSet = m_parentWindow.getChemicalSample().getViewSettings(m_parentWindow.getWindowPartRef());
			}

			// The mode is checked again on every drag, so pressing or releasing Alt+Ctrl
			// mid-stroke switches between view and selection rotation; the box is then computed on
			// first need.
			if (!viewSet.isManipulateSelectedActive() && !(e.isAltDown() && e.isControlDown())) {
				// rotate view
				if (MouseEventHandler.isInCircle(e, viewSet)) {
					MouseEventHandler.mouseDraggedInCircle(e, m_prevMouseX, m_prevMouseY, viewSet);
				}
				else {
					MouseEventHandler.mouseDraggedOutOfCircle(e, m_prevMouseX, m_prevMouseY, viewSet);
				}
				viewSet.updateViewMatrix();
			} else {
				// rotate selection
				if (selectionBox == null) {
					selectionBox = m_parentWindow.getChemicalSample().calcBoundingBox(m_parentWindow.getWindowPartRef(), true, 0.3);
				}
				AxisAngle4d rotation = null;
				if (MouseEventHandler.isInCircle(e, viewSet)) {
					rotation = MouseEventHandler.getRotation(e, m_prevMouseX, m_prevMouseY, viewSet, selectionBox);
				} else {
					rotation = MouseEventHandler.getRotationAroundView(e, m_prevMouseX, m_prevMouseY, viewSet);
				}
				int flag = SelFlag.USELECT.getSelFlag();
				// The axis is negated before turning the atoms, so they rotate about the selection
				// box centre with the opposite axis.
				double[] moleculeAxis = new double[] {-rotation.x, -rotation.y, -rotation.z};
				m_parentWindow.getChemicalSample().frotate(flag, rotation.angle, moleculeAxis, selectionBox.getCenter());
				// Only atom coordinates change here, so vertex data is regenerated while the view
				// matrix is left alone.
				viewSet.setVertexRegenerationNeeded(true);
			}
			viewSet.setTrackBallActive(true);
			parent.repaint();
		}
		super.onMouseDragged(parent, e);
	}

	@Override
	public void onMouseReleased(GLDisplay parent, MouseEvent e) {
		if (isPopupTrigger(e))
			return;

		// The null check covers a release reaching this tool with no press or drag that fetched
		// the view settings.
		if (viewSet != null && viewSet.isTrackballActive()) {
			viewSet.setTrackBallActive(false);
			parent.repaint();
		}
		super.onMouseReleased(parent, e);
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
