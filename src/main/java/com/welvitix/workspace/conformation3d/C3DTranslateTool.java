package com.welvitix.workspace.conformation3d;

import com.commonplatform.visualization.GLDisplay;
import com.commonplatform.visualization.MouseEventHandler;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.ChemicalSampleView;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import org.joml.Vector3dc;

/**
 * Mouse tool that moves the chemical sample in the view by dragging.
 */
public class C3DTranslateTool extends C3DMouseTool {
	private final Cursor m_cursor;
	private ViewSettings viewSet;

    public C3DTranslateTool(ChemicalSampleView parent) {
		super(parent);
		// Hot spot at (10, 10) in the cursor image. The same cursor is used in every mouse state.
		m_cursor = Toolkit.getDefaultToolkit().createCustomCursor(loadImage("translateCursor.gif").getImage(), new Point(10, 10), "Translate");
	}
	
    /**
     * On mouse press.
     *
     * @param parent
     *            the parent
     * @param e
     *            the mouse event
     */
    public void onMousePressed(GLDisplay parent, MouseEvent e) {
    	super.onMousePressed(parent, e);
    	// Drag events rely on this view settings object, captured here at press time.
    	viewSet = m_parentView.getChemicalSample().getViewSettings(m_parentView.getWindowPartRef());
    }
    
    /**
     * On mouse dragged. Translates the chemical sample by the mouse movement.
     *
     * @param parent
     *            the parent
     * @param e
     *            the mouse event
     */
    public void onMouseDragged(GLDisplay parent, MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        // Events with no pixel change are skipped, so no zero translation or needless repaint
        // happens.
        boolean moved = (Math.abs(x - m_prevMouseX) > 0)
              || (Math.abs(m_prevMouseY - y) > 0);
        
        if (moved)
        {
        	// The vector is measured from m_prevMouseX/Y as they stand before the base drag call
        	// below.
        	Vector3dc translateVect = MouseEventHandler.getTranslateVector(e, m_prevMouseX, m_prevMouseY, viewSet, null);
        	MouseEventHandler.translate(getChemicalSample(), translateVect, viewSet);
        	parent.repaint();
        }

        super.onMouseDragged(parent, e);
        
    }
    
    
    /**
     * get mouse pointer (cursor)
     *
     * @return the pointer
     */
    @Override
    public Cursor getMovedCursor() {    	
    	return m_cursor;
    }

    @Override
    public Cursor getReleasedCursor() {
    	return m_cursor;
    }
    
    /**
     * get mouse pointer when left button is depressed (cursor)
     *
     * @return the pointer
     */
    @Override
    public Cursor getPressedCursor() {
    	return m_cursor;
    }

    /**
     * get mouse pointer when left button is dragged (cursor)
     *
     * @return the pointer
     */
    @Override
    public Cursor getDraggedCursor() {
    	return m_cursor;
    }

}
