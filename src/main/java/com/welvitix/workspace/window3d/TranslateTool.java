/*
 * Handles drags in a 3D sample window. A drag either moves the sample's user-selected parts or
 * passes a translation vector to MouseEventHandler.translate. The move path applies when the
 * view's manipulate-selected mode is on, or when Alt and Ctrl are both held. A press caches the
 * view settings and, on the move path, a selection bounding box that later drags pass to
 * getTranslateVector. Drags set a flag that the release turns into a single modified mark on the
 * sample.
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

import org.joml.Vector3dc;

public class TranslateTool extends ChemicalSampleMouseEventHandler {
	
	/**
	 * Refilled on every press; a drag fills it only while no press has set it.
	 */
	private ViewSettings viewSet;
	/**
	 * Only a press on the move path recomputes this, so every drag of that gesture uses the same
	 * box.
	 */
	private BoundingBox selectionBox;
	private boolean sampleModified;
	private final Cursor m_cursor;
	
	public TranslateTool(Workspace3DChildWindow parentWindow) {
		super(parentWindow);
		m_cursor=CustomCursorCache.getCursor(CustomCursorCache.CursorType.TRANSLATE);
	}

	
	@Override
	public void onMousePressed(GLDisplay parent, MouseEvent e) {
		super.onMousePressed(parent, e);
		// View settings are read again on every press; onMouseDragged reads them itself if the
		// tool was activated after the press.
		viewSet = m_parentWindow.getChemicalSample().getViewSettings(m_parentWindow.getWindowPartRef());
		
		if (viewSet.isManipulateSelectedActive() || (e.isAltDown() && e.isControlDown())) {
			if (!getChemicalSample().canMoveSelected()) {
				JOptionPane.showMessageDialog(Workspace.getInstance().getFrame(), ResourceManager.getResource("CANNOT_MOVE_LOCKED_ATOMS"));
			}
			selectionBox=m_parentWindow.getChemicalSample().calcBoundingBox(m_parentWindow.getWindowPartRef(), true, 0.3d);
		}
	}
	
	@Override
	public void onMouseDragged(GLDisplay parent, MouseEvent e) {
		
		int x = e.getX();
		int y = e.getY();
		
		// An event at the same pixel as the stored previous position changes nothing and does not
		// set the modified flag.
		boolean actuallyDragged = Math.abs(x - m_prevMouseX) > 0 || Math.abs(m_prevMouseY - y) > 0;
		
		if (actuallyDragged) {
			
			if (viewSet == null) {
				viewSet = m_parentWindow.getChemicalSample().getViewSettings(m_parentWindow.getWindowPartRef());
			}
			if (viewSet.isManipulateSelectedActive() || (e.isAltDown() && e.isControlDown())) {
				
				Vector3dc vec = MouseEventHandler.getTranslateVector(e, m_prevMouseX, m_prevMouseY, viewSet, selectionBox);
				
				// The vector is negated, then applied with a scale of 1 to the parts that carry
				// the user selection flag.
				double[] trans = new double[] {-vec.x(),  -vec.y(), -vec.z()};
				
				this.m_parentWindow.getChemicalSample().ftranslate(trans, 1d, SelFlag.USELECT.getSelFlag());
				
				// Atom positions have changed, so the view has to rebuild its vertices before the
				// repaint below draws them.
				viewSet.setVertexRegenerationNeeded(true);
				
			}
			else {
				
				Vector3dc vec = MouseEventHandler.getTranslateVector(e, m_prevMouseX, m_prevMouseY, viewSet, null);
				
				MouseEventHandler.translate(this.getChemicalSample(), vec, viewSet);
				
			}
			
			parent.repaint();
			
			sampleModified = true;
		}
		
		super.onMouseDragged(parent, e);
		
	}
	
	@Override
	public void onMouseReleased(GLDisplay parent, MouseEvent e) {
		
		super.onMouseReleased(parent, e);
		
		// A press and release with no real movement leaves the sample's modified state as it was.
		if (sampleModified) {
			m_parentWindow.getChemicalSample().setIsModified(true);
			sampleModified = false;
		}
		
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
