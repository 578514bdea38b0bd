package com.welvitix.workspace.conformation3d;

import com.commonplatform.visualization.ChemicalSampleRenderer;
import com.commonplatform.visualization.GLDisplay;
import com.commonplatform.visualization.MouseEventHandler;
import com.jogamp.opengl.GLCapabilities;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.IntProperty;
import com.welvitix.chemicalsample.MouseMode;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.WindowView;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.MapProcessor;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.window3d.ChemicalSampleDisplay;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/**
 * @file Conformation3DView.java
 * @brief View extension class for ChemicalSampleView.java
 */
public class Conformation3DView extends ChemicalSampleView {

	/**
	 * Taken from the document once, at construction. All frame navigation below goes through it.
	 */
	private MapProcessor mapProcessor;

	protected ConformationDisplay m_ChemicalSampleDisplay = null;
	protected GLCapabilities m_glCapabilities = null;

	/**
	 * Constructor
	 *
	 * @param document
	 */
	public Conformation3DView(ChemicalSampleDocument document) {
		super(document);
		this.mapProcessor = document.getMapProcessor();
	}

	/**
	 * Accessor
	 *
	 * @return The display object.
	 */
	@Override
	public ChemicalSampleDisplay getDisplay() {
		return m_ChemicalSampleDisplay;
	}

	/**
	 * Accessor
	 *
	 * @return the ChemicalSampleRenderer
	 */
	public ChemicalSampleRenderer getChemicalSampleRenderer() {
		return m_ChemicalSampleDisplay.getChemicalSampleRenderer();
	}

	/**
	 * (re)initialize the View
	 */
	@Override
	public void initialize() {
		// Expects the owning window to be a Conformation3DChildWindow; any other window type fails
		// on the cast.
		createCanvas((Conformation3DChildWindow) getWindow());
	}

	/**
	 * Create a canvas object.
	 *
	 * @param parent
	 */
	private void createCanvas(Component parent) {
		// Only the first call builds the display. Later calls to initialize reuse it unchanged.
		if (m_ChemicalSampleDisplay == null) {
			// The mediator is its own rotate tool instance, separate from rotateTool.
			C3DMouseTool mouseCommMed = new C3DRotateTool(this);
			// Mouse Event Handlers.
			// Used for actions that affect the 3d display.
			// Not be confused with protocols or actions that perform functions
			// that are more general.
			MouseEventHandler rotateTool = new C3DRotateTool(this);
			MouseEventHandler scaleTool = new C3DScaleTool(this);
			MouseEventHandler translateTool = new C3DTranslateTool(this);

			m_ChemicalSampleDisplay = new ConformationDisplay(parent, this, mouseCommMed,
					rotateTool, scaleTool, translateTool);

			m_glCapabilities = GLDisplay.getGLCapabilities();

			m_ChemicalSampleDisplay.createGLCanvas(m_glCapabilities, true);

			// Let the canvas shrink freely
			m_ChemicalSampleDisplay.getGLCanvas().setMinimumSize(new Dimension(0, 0));

		}
	}

	/**
	 * View editor's 3D representation of sample. This included re-centering the
	 * image on the display and ensuring that it is completely viewable.
	 *
	 * @param resetStyle
	 */
	@Override
	public void fitInWindow(ViewSettings.ResetViewStyle resetStyle) {
		if (m_ChemicalSampleDisplay != null)
			m_ChemicalSampleDisplay.fitInWindow(resetStyle);

	}

	/**
	 * Toggle Stereo. Does nothing in this view.
	 */
	public void toggleStereo() {
		return;
	}

	/**
	 * Set the size of the GLCanvas
	 *
	 * @param size
	 */
	public void setSize(Dimension size) {
		// Does nothing until initialize has created the display.
		if (m_ChemicalSampleDisplay != null) {
			m_ChemicalSampleDisplay.getGLCanvas().setSize(size);
		}
	}

	/**
	 * Handler for mouse-button pressed events
	 *
	 * @param event
	 */
	public void mousePressed(MouseEvent event) {
		((Conformation3DChildWindow) getWindow()).setActiveView(this);
	}

	/**
	 * Turn on the "Select" mode.
	 */
	public void setSelectTool() {
		// Each tool switch first sets the mouse mode on the sample, then installs a new tool
		// instance on the display if one exists.
		ChemicalSampleRenderer.setMouseMode(getChemicalSample(), getWindowPartRef(),
				MouseMode.SELECT);
		if (m_ChemicalSampleDisplay != null)
			m_ChemicalSampleDisplay.setMouseTool(new C3DSelectTool(this));
	}

	/**
	 * Turn on the "Rotate" mode.
	 */
	public void setRotateTool() {
		ChemicalSample molecule = getChemicalSample();
		ChemicalSampleRenderer.setMouseMode(molecule, getWindowPartRef(), MouseMode.ROTATE);
		if (m_ChemicalSampleDisplay != null)
			m_ChemicalSampleDisplay.setMouseTool(new C3DRotateTool(this));
	}

	/**
	 * Turn on the "Translate" mode.
	 */
	public void setTranslateTool() {
		ChemicalSampleRenderer.setMouseMode(getChemicalSample(), getWindowPartRef(),
				MouseMode.TRANSLATE);
		if (m_ChemicalSampleDisplay != null)
			m_ChemicalSampleDisplay.setMouseTool(new C3DTranslateTool(this));
	}

	/**
	 * Turn on the "Scale" mode.
	 */
	public void setScaleTool() {
		ChemicalSampleRenderer.setMouseMode(getChemicalSample(), getWindowPartRef(), MouseMode.SCALE);
		// Only Scale clears the move-selected flag; the other modes leave it as it is.
		ChemicalSampleRenderer.setMoveSelected(getChemicalSample(), getWindowPartRef(), false);
		if (m_ChemicalSampleDisplay != null)
			m_ChemicalSampleDisplay.setMouseTool(new C3DScaleTool(this));
	}

	/**
	 * Gets the bufferedImage of the current display. The size arguments are
	 * ignored.
	 *
	 * @param width
	 * @param height
	 * @return The generated bufferedImage
	 */
	@Override
	public BufferedImage getBufferedImage(int width, int height) {
		// The display must already exist. Capture is started before the canvas is forced to draw,
		// so that this frame is what getSnapshot returns. Width and height play no part.
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);
		m_ChemicalSampleDisplay.startImageCapture();
		m_ChemicalSampleDisplay.getGLCanvas().display();
		BufferedImage returnedImage = m_ChemicalSampleDisplay.getSnapshot();
		m_ChemicalSampleDisplay.stopImageCapture();
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
		return returnedImage;
	}

	/**
	 * Gets the bufferedImage of the current display
	 *
	 * @return The current bufferedImage.
	 */
	@Override
	public BufferedImage getBufferedImage() {
		// The zero sizes are ignored by the method called.
		return getBufferedImage(0, 0);
	}

	/**
	 * Enables or disables the display
	 *
	 * @param activate
	 *            Whether or not active
	 */
	public void setActive(boolean activate) {
		// getDisplay is null until initialize has run.
		getDisplay().setEnabled(activate);
	}

	/**
	 * Sets the animator to the last frame
	 */
	public void setLastConformation() {
		// Cloned so the processor's own array is not changed in place. With axes of 5 and 3 steps
		// the result is {4, 2}.
		int lastPositions[] = mapProcessor.axisPositions().clone();
		for (int i = 0; i < lastPositions.length; i++)
			lastPositions[i] = mapProcessor.getNumberOfStepsOnAxis(i) - 1;

		mapProcessor.updateChemicalSampleForMapPosition(lastPositions, false);
	}

	/**
	 * Sets the animator to the first frame
	 */
	public void setFirstConformation() {
		// The clone only supplies the array length; every axis is set to 0.
		int lastPositions[] = mapProcessor.axisPositions().clone();
		for (int i = 0; i < lastPositions.length; i++)
			lastPositions[i] = 0;

		mapProcessor.updateChemicalSampleForMapPosition(lastPositions, false);
	}

	/**
	 * Gets the current frame
	 *
	 * @return the current frame
	 */
	public int getCurrentPosition() {
		return this.mapProcessor.getCurrentFrame();
	}

	/**
	 * Gets the last frame
	 *
	 * @return the last frame
	 */
	public int getLastPosition() {
		// Frames are indexed from zero, so 10 frames give 9.
		return this.mapProcessor.getNumberOfFrames() - 1;
	}

	/**
	 * Sets the current frame
	 */
	public void setCurrentPosition(int position) {
		// Records the frame as "SpecialPoint" for this window part, then turns the single frame
		// index into per-axis positions and applies them.
		ChemicalSample cs = getDocument().getChemicalSample();
		WindowView windowView = (WindowView) cs.getOrMakeSamplePart(DataDictionary.WINDOWVIEWID);
		IntProperty specialPointProp = (IntProperty) windowView.getOrMakeProperty("SpecialPoint");
		specialPointProp.set(this.getWindowPartRef(), position);
		this.mapProcessor.updateChemicalSampleForMapPosition(
				this.mapProcessor.calculateVariablePositions(position), false);
	}

	/**
	 * Gets the total frame count
	 *
	 * @return the total frame count
	 */
	public int getTotalViewableConfs() {
		return this.mapProcessor.getNumberOfFrames();
	}

	@Override
	public void repaint() {
		// Assumes the display has been created; only the canvas is checked for null.
		if (m_ChemicalSampleDisplay.getGLCanvas() != null) {
			m_ChemicalSampleDisplay.getGLCanvas().repaint();
		}
	}
}
