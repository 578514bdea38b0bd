/*
 * Zooms the 3D view of this window by vertical or horizontal dragging, or with the mouse wheel.
 */
package com.welvitix.workspace.conformation3d;

import com.commonplatform.visualization.GLDisplay;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.ChemicalSampleView;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

public class C3DScaleTool extends C3DMouseTool
  {
    private final Cursor m_cursor = Toolkit.getDefaultToolkit().createCustomCursor(
            loadImage("scaleCursor.gif").getImage(), new Point(7, 7), "Scale");

    /**
     * Assigned on press and again on each wheel event, so a drag uses the settings fetched at the
     * last press.
     */
    private ViewSettings viewSettings;

    public C3DScaleTool(ChemicalSampleView parent) {
      super(parent);
    }

    public void onMousePressed(GLDisplay parent, MouseEvent e) {
        super.onMousePressed(parent, e);
  	    viewSettings = m_parentView.getChemicalSample().getViewSettings(m_parentView.getWindowPartRef());      
    }

    public void onMouseDragged(GLDisplay parent, MouseEvent e) {
      int x = e.getX();
      int y = e.getY();
      Dimension size = e.getComponent().getSize();
        
      // Movement is scaled by the component size. On an 800x600 view, moving 80 px right gives
      // transX 0.1 and a factor of -0.1. Moving 60 px down as well gives transY -0.1, and the two
      // cancel to 0.
      float transX = (float) (x - m_prevMouseX)/size.width;
      float transY = (float) (m_prevMouseY - y)/size.height;

      // Moving right or up gives a negative factor, and moving left or down gives a positive one.
      float translateFactor = -transX + -transY;
      viewSettings.zoom(translateFactor);

      parent.repaint();
      
      super.onMouseDragged(parent, e);
    }

    public void onMouseWheelMoved(GLDisplay parent, MouseWheelEvent e) {
      // Casting before dividing keeps the fraction, so one wheel notch gives ±0.1.
      float translateFactor = (float) e.getWheelRotation()/10;

      // Fetched again here so the wheel works even if no press has happened yet.
      viewSettings = m_parentView.getChemicalSample().getViewSettings(m_parentView.getWindowPartRef());
      viewSettings.zoom(translateFactor);      
      parent.repaint();
    }

    public Cursor getMovedCursor() {
      return m_cursor;
    }
    
    @Override
    public Cursor getReleasedCursor() {
      return m_cursor;
    }    

    public Cursor getPressedCursor() {
      return m_cursor;
    }

    @Override
    public Cursor getDraggedCursor() {
      return m_cursor;
    }
  }
