package com.commonplatform.visualization;

import java.awt.image.BufferedImage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MoleculeView;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Draws a window of a sample off screen (framebuffer object or pbuffer) at any size, for saving
 * images larger than the window or with a transparent background: start the capture, call
 * {@code getGLCanvas().display()}, stop the capture, destroy the display and read the image. The
 * window's camera is used; its viewport is given back on {@link #destroy()}.
 */
public class ChemicalSampleOffScreenDisplay {

	private static final Logger logger = LogManager.getLogger(ChemicalSampleOffScreenDisplay.class);

	private final ChemicalSample m_chemicalSample;
	private final PartRef m_windowPartRef;
	private final ChemicalSampleRenderer m_renderer;
	private final GLDisplay m_display;
	private final int[] m_savedViewport;
	private final double m_savedTrackBallRadius;
	private final double[] m_savedTrackBallCenter;
	private GLOffscreenAutoDrawable m_drawable;

	/**
	 * @param cs the sample
	 * @param glCapabilities off-screen capabilities
	 * @param width image width
	 * @param height image height
	 * @param windowPartRef the window whose view is drawn
	 * @throws GLException when the drawable cannot be made (too big, for example)
	 */
	public ChemicalSampleOffScreenDisplay(ChemicalSample cs, GLCapabilities glCapabilities, int width, int height,
			PartRef windowPartRef) {
		m_chemicalSample = cs;
		m_windowPartRef = windowPartRef;
		ViewSettings vs = cs.getViewSettings(windowPartRef);
		m_savedViewport = vs.getViewport();
		m_savedTrackBallRadius = vs.getTrackBallRadius();
		m_savedTrackBallCenter = vs.getTrackBallCenterWindow();
		m_renderer = new ChemicalSampleRenderer(null, cs, windowPartRef, ChemicalSampleRenderer.UseCase.MAIN);
		MoleculeView moleculeView = cs.getMoleculeViewTable();
		if (moleculeView != null) {
			// The backbone style of the window, as its molecule view row keeps it.
			m_renderer.initialize(moleculeView.getOrMake(windowPartRef), moleculeView);
		}
		m_display = new GLDisplay(null) {
			@Override
			public void init(GLAutoDrawable glAutoDrawable) {
				super.init(glAutoDrawable);
				m_renderer.displayInit(m_chemicalSample, glAutoDrawable, m_windowPartRef);
				m_renderer.initialize(glAutoDrawable);
				addRenderer(m_renderer);
			}

			@Override
			public void display(GLAutoDrawable glAutoDrawable) {
				setBackgroundColor(m_chemicalSample.getViewSettings(m_windowPartRef).getBackgroundColor());
				super.display(glAutoDrawable);
			}
		};
		GLDrawableFactory factory = GLDrawableFactory.getFactory(glCapabilities.getGLProfile());
		m_drawable = factory.createOffscreenAutoDrawable(null, glCapabilities, null, width, height);
		m_drawable.addGLEventListener(m_display);
		logger.debug("Off screen display " + width + "x" + height);
	}

	/** @return the off-screen drawable; its display() draws one frame */
	public GLOffscreenAutoDrawable getGLCanvas() {
		return m_drawable;
	}

	/** @param transparent true for a transparent background in the captured frame */
	public void startImageCapture(boolean transparent) {
		m_display.startImageCapture(transparent);
	}

	/** Stops capturing; the frame drawn stays available. */
	public void stopImageCapture() {
		m_display.stopImageCapture();
	}

	/** @return the frame captured, or null */
	public BufferedImage getSnapshot() {
		return m_display.getSnapshot();
	}

	/** Frees the drawable and gives the window its viewport back. */
	public void destroy() {
		if (m_drawable != null) {
			m_drawable.destroy();
			m_drawable = null;
		}
		ViewSettings vs = m_chemicalSample.getViewSettings(m_windowPartRef);
		vs.updateViewport(m_savedViewport);
		vs.setTrackBallRadius(m_savedTrackBallRadius);
		vs.setTrackBallCenterWindow(m_savedTrackBallCenter[0], m_savedTrackBallCenter[1]);
	}
}
