/*
 * Turns the camera so it looks along the chosen X, Y or Z axis while keeping its distance from the
 * view center, then repaints. The icon and tooltip keys come from the axis name, so Axis.Y uses
 * "Icon_Y.png".
 */
package com.welvitix.workspace.window3d;

import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.ChemicalSampleChildWindow;

import java.awt.event.ActionEvent;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class W3DViewAlongAction extends CACheAction{

	public static enum Axis {
		X,
		Y,
		Z
	}
	
	private ChemicalSampleChildWindow m_csWindow;
	private Axis m_axis;
	
	public W3DViewAlongAction(ChemicalSampleChildWindow csWindow, Axis axis) {
		super("ACTION_VIEWALONG", "Icon_" + axis.name() + ".png", "Icon_" + axis.name() + ".png", "ACTION_VIEWALONG_" + axis.name() + "_TOOLTIP");
		m_axis = axis;
		m_csWindow = csWindow;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Reads the view settings that belong to this window's part of the chemical sample.
		ViewSettings viewSet = m_csWindow.getChemicalSample().getViewSettings(m_csWindow.getWindowPartRef());
		
		if(m_axis == Axis.X) {
			setCameraAlong(viewSet, new Vector3d(1, 0, 0), new Vector3d(0, 0, 1));
		}
		else if(m_axis == Axis.Y) {
			setCameraAlong(viewSet, new Vector3d(0, 1, 0), new Vector3d(1, 0, 0));
		}
		else if(m_axis == Axis.Z) {
			setCameraAlong(viewSet, new Vector3d(0, 0, 1), new Vector3d(0, 1, 0));
		}
		
		m_csWindow.getView().repaint();
	}
	
	/**
	 * Only the camera's direction changes, not its distance. Example: center (1,1,1) and camera
	 * (1,1,6) give a distance of 5, so Axis.X moves the camera to (6,1,1).
	 */
	private void setCameraAlong(ViewSettings viewSet, Vector3d cameraAlong, Vector3dc up) {
		double distance = new Vector3d(viewSet.getCameraPosition()).sub(viewSet.getViewCenter()).length();
		// normalize(distance) scales the new direction vector in place to the old length; a
		// distance of 0 leaves the camera on the center.
		viewSet.setCameraPosition(new Vector3d(viewSet.getViewCenter()).add(cameraAlong.normalize(distance)));		
		
		// The up vector is chosen per axis (Z for X, X for Y, Y for Z) so it never lies along the
		// viewing direction.
		viewSet.setCameraUp(up.x(), up.y(), up.z());
		
		// The new position and up vector take effect only after the view matrix is rebuilt.
		viewSet.updateViewMatrix();
	}

}
