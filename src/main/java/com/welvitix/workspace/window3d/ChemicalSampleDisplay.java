/*
 * Shows a chemical sample in an OpenGL panel for one window part, and reads the sample from a
 * shared container each time it is needed. The constructor registers this display as a listener on
 * the container and builds a renderer bound to the current sample. On GL init the renderer is set
 * up and added to the base display. Each frame first reapplies the background colour from this
 * window's view settings. Mouse overrides update the renderer's drag flag before passing the event
 * on, and swap events rebind the renderer to the new sample.
 */
package com.welvitix.workspace.window3d;

import com.commonplatform.visualization.ChemicalSampleRenderer;
import com.commonplatform.visualization.GLDisplay;
import com.commonplatform.visualization.MouseEventHandler;
import com.jogamp.opengl.GLAutoDrawable;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.window.ChemicalSampleSwapEvent;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChemicalSampleDisplay extends GLDisplay implements ChemSampSharedContainerListener {

	private static Logger m_log = LogManager.getLogger(ChemicalSampleDisplay.class);

	/**
	 * Source of the current sample. It is queried on every access, so a swapped sample is picked
	 * up without a cached reference.
	 */
	private ChemSampSharedContainer m_chemSampSharedContainer;

	/**
	 * Selects which window's view settings (background, camera, hit-testing) apply to this
	 * display.
	 */
	private PartRef m_windowPartRef;

	private ChemicalSampleRenderer m_ChemicalSampleRenderer;

	public ChemicalSampleDisplay(Component parent, ChemSampSharedContainer chemSampSharedContainer,
			PartRef windowPartRef, MouseEventHandler mouseCommMed, MouseEventHandler rotateTool,
			MouseEventHandler scaleTool, MouseEventHandler translateTool) {
		super(mouseCommMed, rotateTool, scaleTool, translateTool);
		// Runs after the base constructor has stored the mouse handlers.
		create(parent, chemSampSharedContainer, windowPartRef);
	}

	private void create(Component parent, ChemSampSharedContainer chemSampSharedContainer, PartRef windowPartRef) {
		m_log.debug("created GLDisplay");

		m_chemSampSharedContainer = chemSampSharedContainer;
		m_windowPartRef = windowPartRef;
		m_chemSampSharedContainer.addChemSampSharedContainerListener(this);
		m_log.debug("trying to create renderer");
		// The renderer gets the sample held at this moment; later swaps reach it only through
		// sampleChanged.
		m_ChemicalSampleRenderer = new ChemicalSampleRenderer(parent, getChemicalSample(), m_windowPartRef,
				ChemicalSampleRenderer.UseCase.MAIN);
		m_log.debug("created m_ChemicalSampleRenderer");

	}

	public ChemicalSample getChemicalSample() {
		// Returns null while no container has been stored.
		if (m_chemSampSharedContainer == null)
			return null;
		return m_chemSampSharedContainer.getChemicalSample();
	}

	public ChemicalSampleRenderer getChemicalSampleRenderer() {
		return m_ChemicalSampleRenderer;
	}

	@Override
	public void init(GLAutoDrawable glAutoDrawable) {
		ChemicalSample chemicalSample = getChemicalSample();
		// The colour is applied before super.init, so anything the base class reads during
		// initialisation already holds this window's background.
		setBackgroundColor(getChemicalSample().getViewSettings(m_windowPartRef).getBackgroundColor());
		super.init(glAutoDrawable);
		m_ChemicalSampleRenderer.displayInit(chemicalSample, glAutoDrawable, m_windowPartRef);

		m_ChemicalSampleRenderer.initialize(glAutoDrawable);

		// Added only after both renderer setup calls have run on this drawable.
		addRenderer(m_ChemicalSampleRenderer);

	}

	public void setDragging(boolean dragging) {
		// Dragging state is passed to the renderer by the mouse handlers below.
	}

	@Override
	public void display(GLAutoDrawable glAutoDrawable) {
		// Reapplied every frame, so a background change in the view settings shows on the next
		// repaint.
		setBackgroundColor(getChemicalSample().getViewSettings(m_windowPartRef).getBackgroundColor());
		super.display(glAutoDrawable);
	}

	@Override
	public void reshape(GLAutoDrawable glAutoDrawable, int x, int y, int width, int height) {
		super.reshape(glAutoDrawable, x, y, width, height);
	}

	public void fitInWindow(ViewSettings.ResetViewStyle resetStyle) {
		// The static helper changes this window's view of the sample; repaint makes the change
		// visible.
		ChemicalSampleRenderer.fitInWindow(getChemicalSample(), resetStyle, m_windowPartRef);
		repaint();
	}

	public void fitInWindow(ViewSettings.ResetViewStyle resetStyle, boolean toSelectedOnly) {
		ChemicalSampleRenderer.fitInWindow(getChemicalSample(), resetStyle, toSelectedOnly, m_windowPartRef);
		repaint();
	}

	public void centerInWindow() {
		// Centres using the panel's current pixel size.
		ChemicalSampleRenderer.centerInWindow(getChemicalSample(), m_windowPartRef, this.getWidth(), this.getHeight());
		repaint();
	}

	@Override
	public void mousePressed(MouseEvent event) {
		// Press and release clear the flag and only a drag sets it. The renderer therefore sees
		// true only from a drag until the next press or release.
		this.getChemicalSampleRenderer().setMouseDragged(false);
		super.mousePressed(event);
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		this.getChemicalSampleRenderer().setMouseDragged(false);
		super.mouseReleased(event);
	}

	@Override
	public void mouseDragged(MouseEvent event) {
		this.getChemicalSampleRenderer().setMouseDragged(true);
		super.mouseDragged(event);
	}

	public void setMouseTool(ChemicalSampleMouseEventHandler tool) {
		// Replaces the base handler, so mouse events and the activation cursor both come from this
		// tool.
		m_MouseEventHandler = tool;
	}

	public void onWindowActivated(WindowEvent event) {
		event.getWindow().setCursor(m_MouseEventHandler.getMovedCursor());
	}

	public void onWindowDeactivated(WindowEvent event) {
		event.getWindow().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	public PartRef getAtomAtPoint(Point point) {
		// Uses this window's view settings, so the same point can hit different atoms in different
		// windows.
		ViewSettings viewSet = getChemicalSample().getViewSettings(m_windowPartRef);
		return getChemicalSample().snapPointToAtom(viewSet, point);
	}

	public PartRef getBondAtPoint(Point point) {
		ViewSettings viewSet = getChemicalSample().getViewSettings(m_windowPartRef);
		return getChemicalSample().snapPointToBond(viewSet, point);
	}

	public void sampleChanged(ChemSampModifiedEvent e) {
		// Only a swap rebinds the renderer. Any other modification just repaints.
		if (e instanceof ChemicalSampleSwapEvent) {
			m_ChemicalSampleRenderer.setChemicalSample(getChemicalSample(), m_windowPartRef);
		}
		repaint();
	}

	public void setCustomText(String customText) {
		m_ChemicalSampleRenderer.setCustomText(customText);
	}

}
