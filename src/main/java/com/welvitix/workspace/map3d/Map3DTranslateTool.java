/*
 * Pans the 3D map view with the mouse. Each drag with nonzero movement turns the mouse delta into
 * a translation vector from the current view settings. It applies that vector through the chemical
 * sample and repaints before the superclass handler runs.
 */
package com.welvitix.workspace.map3d;

import com.commonplatform.visualization.GLDisplay;
import com.commonplatform.visualization.MouseEventHandler;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainer;

import java.awt.event.MouseEvent;

import org.joml.Vector3dc;

public class Map3DTranslateTool extends Map3DMouseEventHandler {

	public Map3DTranslateTool(ChemSampSharedContainer chemSampSharedContainer, PartRef windowPartRef) {
		super(chemSampSharedContainer, windowPartRef);
	}

	@Override
	public void onMouseDragged(GLDisplay parent, MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		// No translation is computed or applied when the pointer has not moved since the stored
		// previous position.
		boolean actuallyDragged = Math.abs(x - m_prevMouseX) > 0 || Math.abs(m_prevMouseY - y) > 0;
		if (actuallyDragged) {
			ViewSettings viewSet = m_ChemSampSharedContainer.getChemicalSample().getViewSettings(m_windowPartRef);						
			// Unlike the rotate tool, no bounding box is given here; null is passed.
			Vector3dc translateVector =  MouseEventHandler.getTranslateVector(e, m_prevMouseX, m_prevMouseY, viewSet, null);					
			MouseEventHandler.translate(getChemicalSample(),translateVector, viewSet);
			parent.repaint();
		}
		super.onMouseDragged(parent, e);
	}
}
