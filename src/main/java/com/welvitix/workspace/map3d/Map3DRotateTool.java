/*
 * Turns mouse drags into trackball rotation of this window's 3D map view. Each drag with nonzero
 * movement builds a rotation from the previous and current mouse positions against a fixed 0–100
 * cube. It applies the rotation, rebuilds the view matrix and repaints before the superclass
 * handler runs.
 */
package com.welvitix.workspace.map3d;

import com.commonplatform.visualization.GLDisplay;
import com.commonplatform.visualization.MouseEventHandler;
import com.welvitix.chemicalsample.BoundingBox;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainer;

import java.awt.event.MouseEvent;

import org.joml.AxisAngle4d;

public class Map3DRotateTool extends Map3DMouseEventHandler {

	public Map3DRotateTool(ChemSampSharedContainer chemSampSharedContainer, PartRef windowPartRef) {
		super(chemSampSharedContainer, windowPartRef);
	}

	@Override
	public void onMousePressed(GLDisplay parent, MouseEvent e) {
		super.onMousePressed(parent, e);
	}

	@Override
	public void onMouseDragged(GLDisplay parent, MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		// Skips rotation when the pointer has not moved since the stored previous position, so the
		// view matrix is not rebuilt for a zero delta.
		boolean actuallyDragged = Math.abs(x - m_prevMouseX) > 0 || Math.abs(m_prevMouseY - y) > 0;
		if (actuallyDragged) {
			ViewSettings viewSet = m_ChemSampSharedContainer.getChemicalSample().getViewSettings(m_windowPartRef);
			// The map is drawn in a 0–100 cube on each axis, so the rotation is computed against
			// that fixed box rather than the data range.
			BoundingBox bbox = new BoundingBox(new double[] { 0, 0, 0 }, new double[] { 100, 100, 100 });
			AxisAngle4d rotation = MouseEventHandler.getRotation(e, m_prevMouseX, m_prevMouseY, viewSet, bbox);
			MouseEventHandler.applyRotation(viewSet, rotation);
			// The matrix must be rebuilt after the rotation is applied, or the repaint would still
			// use the old orientation.
			viewSet.updateViewMatrix();
			viewSet.setTrackBallActive(true);
			parent.repaint(); 
		}
		// Runs after the delta has been taken, so the rotation uses the previous position as it
		// stood before this call.
		super.onMouseDragged(parent, e);
	}

}
