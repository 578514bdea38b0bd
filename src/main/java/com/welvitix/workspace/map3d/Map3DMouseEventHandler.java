/*
 * Minimal mouse tool for the 3D map. It keeps the window's view settings and records the last
 * pointer position on left click, press, release, drag and move. It repaints the display only
 * while the pointer is dragged. Right, middle, wheel, enter and exit events do nothing, and every
 * cursor getter returns null, which leaves cursor choice to the caller.
 */
package com.welvitix.workspace.map3d;

import com.commonplatform.visualization.GLDisplay;
import com.commonplatform.visualization.MouseEventHandler;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainer;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Map3DMouseEventHandler implements MouseEventHandler {
	
	private static Logger m_log = LogManager.getLogger(Map3DMouseEventHandler.class);
    protected ChemSampSharedContainer           m_ChemSampSharedContainer;
	protected PartRef                           m_windowPartRef = null;
	/**
	 * Read once in the constructor for this window.
	 */
	protected ViewSettings                      m_viewset = null;
    
	/**
	 * Last pointer position in component pixels; both start at 0, and they are protected so
	 * subclasses can measure movement from them.
	 */
	protected int  m_prevMouseX,m_prevMouseY;
	
	public ChemicalSample getChemicalSample() {
		// The constructor reads the sample from the container directly, so a handler built through
		// it always has a container.
		if(m_ChemSampSharedContainer==null)
			return null;
		return m_ChemSampSharedContainer.getChemicalSample();
	}
	
	/**
	 * Package-private, so only code in this package creates it. The container must not be null,
	 * because the view settings are read from it at once.
	 */
	Map3DMouseEventHandler(ChemSampSharedContainer chemSampSharedContainer,PartRef windowPartRef){

		m_ChemSampSharedContainer  = chemSampSharedContainer;
		
		m_windowPartRef = windowPartRef;
		m_viewset = m_ChemSampSharedContainer.getChemicalSample().getViewSettings(m_windowPartRef);
		
		m_prevMouseY=m_prevMouseX=0;
	}
	
	@Override
	public void onMouseClicked(GLDisplay parent, MouseEvent e){
	    	
	    	final int x = e.getX();
	    	final int y = e.getY();
	    	m_prevMouseX=x;
	    	m_prevMouseY=y;

	}
	
	@Override
	public void onMousePressed(GLDisplay parent, MouseEvent e){
	    	  	
	    	final int x = e.getX();
	    	final int y = e.getY();
	    	m_prevMouseX=x;
	    	m_prevMouseY=y;
	}

	@Override
	public void onMouseReleased(GLDisplay parent, MouseEvent e){
	    	
	    	final int x = e.getX();
	    	final int y = e.getY();
	    	m_prevMouseX=x;
	    	m_prevMouseY=y;
	}
	
	@Override
	public void onMouseRightClicked(GLDisplay parent, MouseEvent e){
	}
	
	@Override
	public void onMouseRightPressed(GLDisplay parent, MouseEvent e){
	}
	
	@Override
	public void onMouseRightReleased(GLDisplay parent, MouseEvent e){
	}
	
	@Override
	public void onMouseMiddleClicked(GLDisplay parent, MouseEvent e){
	}
	
	@Override
	public void onMouseMiddlePressed(GLDisplay parent, MouseEvent e){
	}
	
	@Override
	public void onMouseMiddleReleased(GLDisplay parent, MouseEvent e){
	}
	
	@Override
	public void onMouseEntered(GLDisplay parent, MouseEvent e){
	}
	
	@Override
	public void onMouseExited(GLDisplay parent, MouseEvent e){
	}

	@Override
	public void onMouseDragged(GLDisplay parent, MouseEvent e){
	    	
	    	final int x = e.getX();
	    	final int y = e.getY();

	    	m_prevMouseX=x;
	    	m_prevMouseY=y;
	    	// Repaints on each drag step so the display redraws while the pointer moves.
	    	parent.repaint();
	}
	
	@Override
	public void onMouseMoved(GLDisplay parent, MouseEvent e){
	    	
	    	final int x = e.getX();
	    	final int y = e.getY();

	    	m_prevMouseX=x;
	    	m_prevMouseY=y;

	}
	
	@Override
	public void onMouseWheelMoved(GLDisplay parent, MouseWheelEvent e){
	}
	
	@Override
	public Cursor getClickedCursor() {
		// Null here and in every other cursor getter of this class.
		return null;
	};

	@Override
	public Cursor getPressedCursor() {
		return null;
	};

	@Override
	public Cursor getReleasedCursor() {
		return null;
	};

	@Override
	public Cursor getEnteredCursor() {
		return null;
	};

	@Override
	public Cursor getExitedCursor() {
		return null;
	};

	@Override
	public Cursor getDraggedCursor() {
		return null;
	};

	@Override
	public Cursor getMovedCursor() {
		return null;
	};	

}
