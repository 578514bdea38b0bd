/*
 * Hosts the 3D map in an OpenGL canvas. Each constructor takes the shared chemical-sample
 * container and the window reference from the parent view and builds one Map3DRenderer. init then
 * initializes that renderer and registers it with the base display. Each frame sets a white
 * background before the base class draws, each reshape clears the map labels, and each mouse press
 * goes to the parent view before the base display handles it.
 */
package com.welvitix.workspace.map3d;

import com.commonplatform.visualization.GLDisplay;
import com.commonplatform.visualization.MouseEventHandler;
import com.jogamp.opengl.GLAutoDrawable;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.MapProcessor;

import java.awt.event.MouseEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Map3DDisplay extends GLDisplay {

	private static Logger m_log = LogManager.getLogger(Map3DDisplay.class);

    /**
     * RGBA, each channel from 0 to 1.
     */
    private final static float[] BCG_COLOR = {1,1,1,1.0f}; //white

    private ChemSampSharedContainer m_ChemSampSharedContainer  = null;
	private PartRef m_windowPartRef = null;
	private Map3DRenderer m_Map3DRenderer;
	private Map3DView m_parent;
	/**
	 * True until the first init, so resetView runs only on that first call and later inits keep
	 * the user's view.
	 */
	private boolean m_firstDraw = true;

	/**
	 * Passes only the map mouse handler to the base display; the second constructor also passes
	 * rotate, scale and translate tools.
	 */
	public Map3DDisplay(Map3DView parent, Map3DMouseEventHandler mouseCommMed) {

		super(mouseCommMed);
		m_ChemSampSharedContainer = parent.getDocument().getChemSampSharedContainer();
		m_windowPartRef  = parent.getWindowPartRef();

		m_parent = parent;
		m_Map3DRenderer = new Map3DRenderer(m_ChemSampSharedContainer, m_windowPartRef, m_parent, m_parent.getMapProcessor());
	}

	public Map3DDisplay(Map3DView parent, Map3DMouseEventHandler mouseCommMed,
						MouseEventHandler rotateTool, MouseEventHandler scaleTool, MouseEventHandler translateTool) {
		super(mouseCommMed, rotateTool, scaleTool, translateTool);
		m_ChemSampSharedContainer = parent.getDocument().getChemSampSharedContainer();
		m_windowPartRef  = parent.getWindowPartRef();

		m_parent = parent;
		m_Map3DRenderer = new Map3DRenderer(m_ChemSampSharedContainer, m_windowPartRef, m_parent, m_parent.getMapProcessor());
	}

	@Override
	public void init(GLAutoDrawable glAutoDrawable)
	{
		super.init(glAutoDrawable);
		// The renderer is initialized with this drawable before it is added, so its GL buffers
		// exist before the base display calls it.
		m_Map3DRenderer.initialize(glAutoDrawable);
		addRenderer(m_Map3DRenderer);
		if(m_firstDraw){
			resetView();
			m_firstDraw = false;
		}
	}

	@Override
	public void display(GLAutoDrawable glAutoDrawable)
	{
		ChemicalSample chemicalSample = getChemicalSample() ;
		chemicalSample.getViewSettings(m_parent.getWindowPartRef());
		// Set on every frame, before super.display draws.
		setBackgroundColor(BCG_COLOR);
		super.display(glAutoDrawable);
	}

	@Override
	public void reshape(GLAutoDrawable glAutoDrawable, int left, int bottom, int width, int height)
	{
		super.reshape(glAutoDrawable, left, bottom, width, height);
		MapProcessor mapProcessor = m_parent.getMapProcessor();
		// Runs after the base reshape, so labels placed for the old size are dropped.
		mapProcessor.clearLabels(m_parent, glAutoDrawable);
	}

	public ChemicalSample getChemicalSample() {
		// Returns null when the display has no container.
		if(m_ChemSampSharedContainer==null)
			return null;
		return m_ChemSampSharedContainer.getChemicalSample();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The parent view sees the press before the base display passes it on.
		m_parent.mousePressed(e);
		super.mousePressed(e);

	}

	public void setMouseTool(Map3DMouseEventHandler tool){
		m_MouseEventHandler = tool;
	}
	
	/**
	 * setMouseTool accepts only a Map3DMouseEventHandler, which is the type this cast expects.
	 */
	public Map3DMouseEventHandler getMouseTool(){
		return (Map3DMouseEventHandler)m_MouseEventHandler;
	}
	
	/**
	 * The reset style is not read; the method only repaints the canvas.
	 */
	public void fitInWindow(ViewSettings.ResetViewStyle resetViewStyle){
		this.getGLCanvas().repaint();
	}
	
	public void centerInWindow(){
		this.getGLCanvas().repaint();
	}
	
	public void resetView(){
		fitInWindow(ViewSettings.ResetViewStyle.RESET);
		this.getGLCanvas().repaint();
	}
}
