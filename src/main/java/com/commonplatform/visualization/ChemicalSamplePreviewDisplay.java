package com.commonplatform.visualization;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.AxisAngle4d;
import org.joml.Vector3d;
import org.joml.Vector3dc;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.welvitix.chemicalsample.BoundingBox;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.WindowView;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * A small 3D view of a sample for dialogs and the microscope. It shows the sample in a window row
 * of its own (view class "Preview"). Without a mouse handler it handles the mouse itself: a left
 * drag turns the view (or the selected atoms, see {@link #setMoveSelected}), a right drag moves
 * it and the wheel zooms.
 */
public class ChemicalSamplePreviewDisplay extends GLDisplay {

	private static final Logger logger = LogManager.getLogger(ChemicalSamplePreviewDisplay.class);

	/** View class of the window rows previews make. */
	public static final String VIEW_CLASS = "Preview";

	private ChemicalSample m_chemicalSample;
	private PartRef m_windowPartRef;
	private final ChemicalSampleRenderer m_renderer;
	private int m_prevMouseX;
	private int m_prevMouseY;
	private BoundingBox m_selectionBox;

	/**
	 * Makes the display and its canvas.
	 * @param mouseCommMed the mouse handler, null for the built-in rotate, move and zoom
	 * @param cs the sample shown first, may be null
	 * @param glCapabilities the canvas capabilities
	 */
	public ChemicalSamplePreviewDisplay(MouseEventHandler mouseCommMed, ChemicalSample cs,
			GLCapabilities glCapabilities) {
		super(mouseCommMed);
		m_renderer = new ChemicalSampleRenderer(null, null, ChemicalSampleRenderer.UseCase.PREVIEW);
		createGLCanvas(glCapabilities, true);
		if (cs != null) {
			setChemicalSample(cs, true);
		}
	}

	/** @return the renderer */
	public ChemicalSampleRenderer getChemicalSampleRenderer() {
		return m_renderer;
	}

	/** @return the sample shown, or null */
	public ChemicalSample getChemicalSample() {
		return m_chemicalSample;
	}

	/** @return the window row of the sample shown, or null */
	public PartRef getWindowPartRef() {
		return m_windowPartRef;
	}

	/** @return true when no sample (or one without atoms) is shown */
	public boolean isDisplayEmpty() {
		return m_chemicalSample == null || m_chemicalSample.getAtomsTable() == null
				|| m_chemicalSample.getAtomsTable().countValid() == 0;
	}

	/**
	 * Shows a sample.
	 * @param cs the sample, null to show nothing
	 * @param fit true to reset the view onto the sample
	 */
	public void setChemicalSample(ChemicalSample cs, boolean fit) {
		m_chemicalSample = cs;
		m_windowPartRef = null;
		if (cs != null) {
			WindowView windows = cs.getWindowViewTable();
			m_windowPartRef = windows.getViewPartRef(VIEW_CLASS);
			if (m_windowPartRef == null) {
				m_windowPartRef = windows.addNewPart();
				windows.setViewClass(m_windowPartRef, VIEW_CLASS);
			}
			ViewSettings vs = cs.getViewSettings(m_windowPartRef);
			int w = getWidth();
			int h = getHeight();
			if (w > 0 && h > 0) {
				vs.setWindowSize(0, 0, w, h);
				vs.setTrackBallCenterWindow(w / 2.0, h / 2.0);
				vs.setTrackBallRadius(0.8 * Math.min(w, h) / 2.0);
			}
			setBackgroundColor(vs.getBackgroundColor());
		}
		m_renderer.setChemicalSample(cs, m_windowPartRef);
		if (cs != null && fit) {
			ChemicalSampleRenderer.fitInWindow(cs, ViewSettings.ResetViewStyle.RESET, m_windowPartRef);
		}
		repaint();
	}

	/**
	 * Sets the view from the atoms.
	 * @param style how the view changes
	 * @param selectedOnly true to fit the selected atoms (all when none is selected)
	 */
	public void fitInWindow(ViewSettings.ResetViewStyle style, boolean selectedOnly) {
		ChemicalSampleRenderer.fitInWindow(m_chemicalSample, style, selectedOnly, m_windowPartRef);
		repaint();
	}

	/** Returns the view to its initial orientation, fitted to the atoms. */
	public void setAxesToInitial() {
		fitInWindow(ViewSettings.ResetViewStyle.RESET, false);
	}

	/** @param moveSelected true when drags turn and move the selected atoms instead of the view */
	public void setMoveSelected(boolean moveSelected) {
		ChemicalSampleRenderer.setMoveSelected(m_chemicalSample, m_windowPartRef, moveSelected);
	}

	/**
	 * Draws the display into an image.
	 * @param chemicalSampleReference the sample the image is made for (the one shown)
	 * @return the image
	 */
	public BufferedImage getBufferedImage(ChemicalSampleReference chemicalSampleReference) {
		startImageCapture();
		getGLCanvas().display();
		BufferedImage image = getSnapshot();
		stopImageCapture();
		return image;
	}

	// ---- GL events

	@Override
	public void init(GLAutoDrawable glAutoDrawable) {
		super.init(glAutoDrawable);
		m_renderer.displayInit(m_chemicalSample, glAutoDrawable, m_windowPartRef);
		m_renderer.initialize(glAutoDrawable);
		addRenderer(m_renderer);
	}

	@Override
	public void display(GLAutoDrawable glAutoDrawable) {
		if (m_chemicalSample != null && m_windowPartRef != null) {
			setBackgroundColor(m_chemicalSample.getViewSettings(m_windowPartRef).getBackgroundColor());
		}
		super.display(glAutoDrawable);
	}

	// ---- built-in mouse handling

	private ViewSettings viewSettings() {
		return m_chemicalSample == null || m_windowPartRef == null ? null
				: m_chemicalSample.getViewSettings(m_windowPartRef);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		m_renderer.setMouseDragged(false);
		if (m_MouseEventHandler != null) {
			super.mousePressed(e);
			return;
		}
		m_prevMouseX = e.getX();
		m_prevMouseY = e.getY();
		ViewSettings vs = viewSettings();
		if (isEnabled() && vs != null && vs.isManipulateSelectedActive()) {
			m_selectionBox = m_chemicalSample.calcBoundingBox(m_windowPartRef, true, 0);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		m_renderer.setMouseDragged(false);
		if (m_MouseEventHandler != null) {
			super.mouseReleased(e);
			return;
		}
		ViewSettings vs = viewSettings();
		if (vs != null && vs.isTrackballActive()) {
			vs.setTrackBallActive(false);
		}
		repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		m_renderer.setMouseDragged(true);
		if (m_MouseEventHandler != null) {
			super.mouseDragged(e);
			return;
		}
		ViewSettings vs = viewSettings();
		if (!isEnabled() || vs == null || (e.getX() == m_prevMouseX && e.getY() == m_prevMouseY)) {
			return;
		}
		boolean moveSelected = vs.isManipulateSelectedActive()
				&& m_chemicalSample.getAtomsTable().countSelected(SelFlag.USELECT) > 0;
		if (SwingUtilities.isRightMouseButton(e)) {
			Vector3dc vec = MouseEventHandler.getTranslateVector(e, m_prevMouseX, m_prevMouseY, vs,
					moveSelected ? m_selectionBox : null);
			if (moveSelected) {
				m_chemicalSample.ftranslate(new double[] { -vec.x(), -vec.y(), -vec.z() }, 1.0,
						SelFlag.USELECT.getSelFlag());
				vs.setVertexRegenerationNeeded(true);
			} else {
				MouseEventHandler.translate(m_chemicalSample, vec, vs);
			}
		} else {
			vs.setTrackBallActive(true);
			boolean inCircle = MouseEventHandler.isInCircle(e, vs);
			if (moveSelected) {
				AxisAngle4d rotation = inCircle
						? MouseEventHandler.getRotation(e, m_prevMouseX, m_prevMouseY, vs, m_selectionBox)
						: MouseEventHandler.getRotationAroundView(e, m_prevMouseX, m_prevMouseY, vs);
				Vector3d rc = vs.getRotationCenter();
				double[] center = m_renderer.isRotatingAroundPoint() || m_selectionBox == null
						? new double[] { rc.x, rc.y, rc.z } : m_selectionBox.getCenter();
				m_chemicalSample.frotate(SelFlag.USELECT.getSelFlag(), rotation.angle,
						new double[] { -rotation.x, -rotation.y, -rotation.z }, center);
				vs.setVertexRegenerationNeeded(true);
			} else {
				if (inCircle) {
					MouseEventHandler.mouseDraggedInCircle(e, m_prevMouseX, m_prevMouseY, vs);
				} else {
					MouseEventHandler.mouseDraggedOutOfCircle(e, m_prevMouseX, m_prevMouseY, vs);
				}
				vs.updateViewMatrix();
			}
		}
		m_prevMouseX = e.getX();
		m_prevMouseY = e.getY();
		repaint();
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (m_MouseEventHandler != null) {
			super.mouseWheelMoved(e);
			return;
		}
		ViewSettings vs = viewSettings();
		if (isEnabled() && vs != null) {
			vs.zoom(e.getWheelRotation() / 10.0f);
			repaint();
		}
	}
}
