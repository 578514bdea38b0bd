/*
 * Rotates the 3D view like a trackball while the mouse is dragged. Pressing fetches this window's
 * view settings. Each drag that moves the pointer rotates them with one of two MouseEventHandler
 * routines, chosen by whether the pointer is inside the trackball circle, then rebuilds the view
 * matrix and marks the trackball active. Releasing clears that flag. A press must come before drag
 * or release, because viewSet is assigned only on press.
 */
package com.welvitix.workspace.conformation3d;

import com.commonplatform.visualization.GLDisplay;
import com.commonplatform.visualization.MouseEventHandler;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.ChemicalSampleView;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

public class C3DRotateTool extends C3DMouseTool
{
    /**
     * The hotspot sits at (9, 9) in the cursor image. The image must be on the classpath, since
     * getImage is called on the loaded icon while the tool is constructed.
     */
    private final Cursor m_cursor = Toolkit.getDefaultToolkit().createCustomCursor(
            loadImage("rotateCursor.gif").getImage(), new Point(9, 9), "Rotate");
	private ViewSettings viewSet;

    public C3DRotateTool(ChemicalSampleView parent) {
      super(parent);
    }

    public void onMousePressed(GLDisplay parent, MouseEvent e) {
      super.onMousePressed(parent, e);
	  viewSet = m_parentView.getChemicalSample().getViewSettings(m_parentView.getWindowPartRef());
    }

    public void onMouseDragged(GLDisplay parent, MouseEvent e) {
	    int x = e.getX();
	    int y = e.getY();
		// A drag event that lands on the same pixel as the last one changes nothing, so it skips
		// the rotation and the repaint.
		boolean updateToChemicalSample = Math.abs(x - m_prevMouseX) > 0 || Math.abs(m_prevMouseY - y) > 0;

		if(updateToChemicalSample){
			if( MouseEventHandler.isInCircle(e, viewSet))
				MouseEventHandler.mouseDraggedInCircle(e, m_prevMouseX, m_prevMouseY, viewSet);
			else
				MouseEventHandler.mouseDraggedOutOfCircle(e, m_prevMouseX, m_prevMouseY, viewSet);
			viewSet.updateViewMatrix();
			viewSet.setTrackBallActive(true);
            parent.repaint();
		}
		// The stored position is updated last, so the rotation above measures from the previous
		// drag point.
		super.onMouseDragged(parent, e);
    }

	public void onMouseReleased(GLDisplay parent, MouseEvent e)
    {
		// A repaint happens only when the trackball was active, that is, after at least one drag
		// that moved.
		if( viewSet.isTrackballActive() )
			{
				viewSet.setTrackBallActive( false );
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

	@Override
    public Cursor getPressedCursor() {
      return m_cursor;
    }

    @Override
    public Cursor getDraggedCursor() {
      return m_cursor;
    }
  }
