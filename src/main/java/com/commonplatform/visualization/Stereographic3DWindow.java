package com.commonplatform.visualization;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLCapabilitiesImmutable;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.awt.GLCanvas;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.WorkspaceMainFrame;

/**
 * A window showing a sample window's view in quad-buffered stereo (left and right eye images for
 * shutter glasses), in a window or full screen. A drag turns the view, the wheel zooms and Escape
 * closes. It needs a driver offering stereo visuals ({@link #isStereoAvailable()}).
 */
public class Stereographic3DWindow extends JDialog {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(Stereographic3DWindow.class);

	private final ChemicalSample m_chemicalSample;
	private final PartRef m_windowPartRef;
	private final boolean m_stereoAvailable;
	private GLCanvas m_canvas;

	/**
	 * @param frame the main frame
	 * @param fullscreen true to cover the screen
	 * @param width window width
	 * @param height window height
	 * @param cs the sample
	 * @param windowPartRef the window whose view is shown
	 */
	public Stereographic3DWindow(WorkspaceMainFrame frame, boolean fullscreen, int width, int height,
			ChemicalSample cs, PartRef windowPartRef) {
		super(frame, "Stereo", false);
		m_chemicalSample = cs;
		m_windowPartRef = windowPartRef;
		m_stereoAvailable = hasStereoVisual();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		if (!m_stereoAvailable) {
			return;
		}
		GLCapabilities caps = GLDisplay.getGLCapabilities();
		caps.setStereo(true);
		m_canvas = new GLCanvas(caps);
		final ChemicalSampleRenderer renderer = new ChemicalSampleRenderer(this, cs, windowPartRef,
				ChemicalSampleRenderer.UseCase.MAIN);
		final GLDisplay display = new GLDisplay(null) {
			@Override
			public void init(GLAutoDrawable glAutoDrawable) {
				super.init(glAutoDrawable);
				renderer.displayInit(m_chemicalSample, glAutoDrawable, m_windowPartRef);
				renderer.initialize(glAutoDrawable);
				addRenderer(renderer);
			}

			@Override
			public void display(GLAutoDrawable glAutoDrawable) {
				setBackgroundColor(m_chemicalSample.getViewSettings(m_windowPartRef).getBackgroundColor());
				super.display(glAutoDrawable);
			}
		};
		m_canvas.addGLEventListener(display);
		MouseAdapter mouse = new MouseAdapter() {
			private int m_x;
			private int m_y;

			@Override
			public void mousePressed(MouseEvent e) {
				m_x = e.getX();
				m_y = e.getY();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				ViewSettings vs = m_chemicalSample.getViewSettings(m_windowPartRef);
				if (MouseEventHandler.isInCircle(e, vs)) {
					MouseEventHandler.mouseDraggedInCircle(e, m_x, m_y, vs);
				} else {
					MouseEventHandler.mouseDraggedOutOfCircle(e, m_x, m_y, vs);
				}
				vs.updateViewMatrix();
				m_x = e.getX();
				m_y = e.getY();
				m_canvas.repaint();
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				m_chemicalSample.getViewSettings(m_windowPartRef).zoom(e.getWheelRotation() / 10f);
				m_canvas.repaint();
			}
		};
		m_canvas.addMouseListener(mouse);
		m_canvas.addMouseMotionListener(mouse);
		m_canvas.addMouseWheelListener(mouse);
		m_canvas.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					dispose();
				}
			}
		});
		getContentPane().add(m_canvas, BorderLayout.CENTER);
		if (fullscreen) {
			setUndecorated(true);
			Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			setBounds(screen);
		} else {
			setSize(Math.max(200, width), Math.max(200, height));
			setLocationRelativeTo(frame);
		}
	}

	/**
	 * @return true when the driver offers stereo; otherwise the user has been told
	 */
	public boolean isStereoAvailable() {
		if (!m_stereoAvailable) {
			JOptionPane.showMessageDialog(getOwner(), "The graphics driver offers no stereo display.", "Stereo",
					JOptionPane.INFORMATION_MESSAGE);
		}
		return m_stereoAvailable;
	}

	private static boolean hasStereoVisual() {
		try {
			GLDrawableFactory factory = GLDrawableFactory.getFactory(GLDisplay.getGLProfile());
			for (GLCapabilitiesImmutable caps : factory.getAvailableCapabilities(null)) {
				if (caps.getStereo()) {
					return true;
				}
			}
		} catch (GLException | UnsupportedOperationException e) {
			logger.debug("Cannot list the GL visuals", e);
		}
		return false;
	}

	@Override
	public void dispose() {
		if (m_canvas != null) {
			m_canvas.destroy();
			m_canvas = null;
		}
		super.dispose();
	}
}
