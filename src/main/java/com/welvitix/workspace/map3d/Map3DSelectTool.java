/*
 * Forwards mouse presses in the 3D map window to the map processor for selection, then repaints so
 * the result shows.
 */
package com.welvitix.workspace.map3d;

import com.commonplatform.visualization.GLDisplay;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.MapProcessor;

import java.awt.event.MouseEvent;

public class Map3DSelectTool extends Map3DMouseEventHandler  {

	private MapProcessor mapProcessor;

	public Map3DSelectTool(ChemSampSharedContainer chemSampSharedContainer, PartRef windowPartRef, MapProcessor mapProcessor) {
		super(chemSampSharedContainer, windowPartRef);
		this.mapProcessor = mapProcessor;
	}	

	@Override
	public void onMousePressed(GLDisplay parent, MouseEvent event) {
		super.onMousePressed(parent, event);
		// The press is handed on only after the superclass has handled it, and it is reported as a
		// click.
		mapProcessor.mouseClicked(event);
		parent.repaint();
	}

}
