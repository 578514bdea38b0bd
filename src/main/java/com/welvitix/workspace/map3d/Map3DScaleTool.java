/*
 * Zooms the 3D map view by mouse drag or mouse wheel, and repaints after each change. A drag turns
 * its movement, as a fraction of the component size, into one zoom factor. A wheel turns each
 * notch into a factor of 0.1.
 */
package com.welvitix.workspace.map3d;

import com.commonplatform.visualization.GLDisplay;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainer;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

public class Map3DScaleTool extends Map3DMouseEventHandler {

	public Map3DScaleTool(ChemSampSharedContainer chemSampSharedContainer, PartRef windowPartRef) {
		super(chemSampSharedContainer, windowPartRef);
	}

	@Override
	public void onMouseDragged(GLDisplay parent, MouseEvent e) {			
		int x = e.getX();
		int y = e.getY();			
		Dimension size = e.getComponent().getSize();
		// Movement is divided by the component size, so a drag across the whole window gives a
		// factor of about 1 whatever the window's pixel size.
		float transX = (float) (x - m_prevMouseX) / size.width;
		float transY = (float) (m_prevMouseY - y) / size.height;
		// Rightward and upward movement both give a negative factor: a 40 px drag right on a 400
		// px wide window gives transX 0.1 and factor -0.1.
		float translateFactor = -transX + -transY;
		ViewSettings viewset = m_ChemSampSharedContainer.getChemicalSample().getViewSettings(m_windowPartRef);
		viewset.zoom(translateFactor);
		parent.repaint();
		super.onMouseDragged(parent, e);
	}

	@Override
	public void onMouseWheelMoved(GLDisplay parent, MouseWheelEvent e) {
		// One wheel notch gives 0.1, and the sign follows the wheel direction reported by the
		// event.
		float translateFactor = e.getWheelRotation() / 10.0f;
		ViewSettings viewset = m_ChemSampSharedContainer.getChemicalSample().getViewSettings(m_windowPartRef);
		viewset.zoom(translateFactor);
		parent.repaint();
	}

}
