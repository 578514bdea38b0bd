package com.commonplatform.visualization;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLCapabilitiesImmutable;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLJPanel;
import com.jogamp.opengl.util.awt.AWTGLReadBufferUtil;

/**
 * The base of the 3D displays: it owns a JOGL {@link GLJPanel}, listens to its GL events and draws
 * the registered {@link Renderer}s every frame on the background colour, and hands its mouse and
 * key events to the current {@link MouseEventHandler} and {@link KeyEventHandler}. Left-button
 * events go to the current handler; the middle button drags with the rotate tool (Shift: scale
 * tool, Ctrl: translate tool) and the wheel goes to the scale tool, when the display has them.
 * A frame can be captured into an image ({@link #startImageCapture()}, {@link #getSnapshot()}),
 * and {@link RenderListener}s get every frame drawn while they are registered.
 */
public abstract class GLDisplay implements GLEventListener, MouseListener, MouseMotionListener, MouseWheelListener,
		KeyListener {

	private static final Logger logger = LogManager.getLogger(GLDisplay.class);

	/** Receives every frame drawn while registered. */
	public interface RenderListener {
		/**
		 * @param frame the frame just drawn
		 */
		void frameCaptured(BufferedImage frame);
	}

	private static GLProfile s_profile;

	/** The handler of the left-button, right-button, move and wheel events; subclasses swap it. */
	protected MouseEventHandler m_MouseEventHandler;
	/** The handler of the key events, may be null. */
	protected KeyEventHandler m_KeyEventHandler;
	/** Tool used for middle-button drags, may be null. */
	protected MouseEventHandler m_RotateTool;
	/** Tool used for Shift+middle drags and the wheel, may be null. */
	protected MouseEventHandler m_ScaleTool;
	/** Tool used for Ctrl+middle drags, may be null. */
	protected MouseEventHandler m_TranslateTool;

	private GLJPanel m_GLCanvas;
	private final List<Renderer> m_renderers = new CopyOnWriteArrayList<>();
	private final List<RenderListener> m_renderListeners = new CopyOnWriteArrayList<>();
	private float[] m_backgroundColor = { 0f, 0f, 0f, 1f };
	private boolean m_enabled = true;
	private boolean m_capture;
	private boolean m_captureTransparent;
	private BufferedImage m_snapshot;
	private MouseEventHandler m_dragTool;
	private int m_pressedButton = MouseEvent.NOBUTTON;

	/**
	 * @param mouseCommMed the handler of the mouse events, may be null
	 */
	public GLDisplay(MouseEventHandler mouseCommMed) {
		m_MouseEventHandler = mouseCommMed;
	}

	/**
	 * @param mouseCommMed the handler of the mouse events, may be null
	 * @param rotateTool the tool for middle-button drags, may be null
	 * @param scaleTool the tool for Shift+middle drags and the wheel, may be null
	 * @param translateTool the tool for Ctrl+middle drags, may be null
	 */
	public GLDisplay(MouseEventHandler mouseCommMed, MouseEventHandler rotateTool, MouseEventHandler scaleTool,
			MouseEventHandler translateTool) {
		this(mouseCommMed);
		m_RotateTool = rotateTool;
		m_ScaleTool = scaleTool;
		m_TranslateTool = translateTool;
	}

	// ---- profile and canvas

	/**
	 * The profile of every display: a compatibility profile (GL4bc, GL3bc) when the driver has one,
	 * since the renderers mix fixed-function GL2 calls with GL3 shaders; GL2 otherwise.
	 * @return the GL profile
	 */
	public static synchronized GLProfile getGLProfile() {
		if (s_profile == null) {
			for (String name : new String[] { GLProfile.GL4bc, GLProfile.GL3bc, GLProfile.GL2 }) {
				try {
					if (GLProfile.isAvailable(name)) {
						s_profile = GLProfile.get(name);
						break;
					}
				} catch (GLException e) {
					logger.debug("Profile " + name + " not available", e);
				}
			}
			if (s_profile == null) {
				s_profile = GLProfile.getDefault();
			}
			logger.info("GL profile " + s_profile.getName());
		}
		return s_profile;
	}

	/**
	 * @return new capabilities (the caller may change them) on {@link #getGLProfile()}: double
	 *         buffered, 24-bit depth, with alpha for transparent captures
	 */
	public static GLCapabilities getGLCapabilities() {
		GLCapabilities caps = new GLCapabilities(getGLProfile());
		caps.setDoubleBuffered(true);
		caps.setDepthBits(24);
		caps.setAlphaBits(8);
		return caps;
	}

	/**
	 * Makes a new canvas (replacing the old one, which stops drawing for this display) and
	 * registers the display as its GL event listener.
	 * @param caps the capabilities
	 * @param addInputListeners true to also take the canvas' mouse and key events
	 * @return the new canvas
	 */
	public GLJPanel createGLCanvas(GLCapabilities caps, boolean addInputListeners) {
		if (m_GLCanvas != null) {
			m_GLCanvas.removeGLEventListener(this);
			m_GLCanvas.removeMouseListener(this);
			m_GLCanvas.removeMouseMotionListener(this);
			m_GLCanvas.removeMouseWheelListener(this);
			m_GLCanvas.removeKeyListener(this);
		}
		m_GLCanvas = new DisplayPanel(caps);
		m_GLCanvas.addGLEventListener(this);
		if (addInputListeners) {
			m_GLCanvas.addMouseListener(this);
			m_GLCanvas.addMouseMotionListener(this);
			m_GLCanvas.addMouseWheelListener(this);
			m_GLCanvas.addKeyListener(this);
			m_GLCanvas.setFocusable(true);
		}
		m_GLCanvas.setEnabled(m_enabled);
		return m_GLCanvas;
	}

	/** @return the canvas, or null before {@link #createGLCanvas} */
	public GLJPanel getGLCanvas() {
		return m_GLCanvas;
	}

	/** Schedules a redraw. */
	public void repaint() {
		if (m_GLCanvas != null) {
			m_GLCanvas.repaint();
		}
	}

	/** @return the canvas width in pixels (0 without a canvas) */
	public int getWidth() {
		return m_GLCanvas == null ? 0 : m_GLCanvas.getWidth();
	}

	/** @return the canvas height in pixels (0 without a canvas) */
	public int getHeight() {
		return m_GLCanvas == null ? 0 : m_GLCanvas.getHeight();
	}

	/**
	 * @param enabled false to disable the canvas and ignore the key events; the mouse events still
	 *        reach the handlers, as the conformation window turns its active 3D pane off on a press
	 */
	public void setEnabled(boolean enabled) {
		m_enabled = enabled;
		if (m_GLCanvas != null) {
			m_GLCanvas.setEnabled(enabled);
		}
	}

	/** @return false while the display is disabled */
	public boolean isEnabled() {
		return m_enabled;
	}

	/** @param rgba the background colour, RGB or RGBA 0..1 */
	public void setBackgroundColor(float[] rgba) {
		if (rgba != null && rgba.length >= 3) {
			m_backgroundColor = new float[] { rgba[0], rgba[1], rgba[2], rgba.length > 3 ? rgba[3] : 1f };
		}
	}

	/** @param renderer a renderer drawn every frame (added once however often it is passed) */
	public void addRenderer(Renderer renderer) {
		if (renderer != null && !m_renderers.contains(renderer)) {
			m_renderers.add(renderer);
		}
	}

	/** @param listener a listener told of every frame drawn */
	public void addRenderListener(RenderListener listener) {
		if (listener != null && !m_renderListeners.contains(listener)) {
			m_renderListeners.add(listener);
		}
	}

	/** @param listener a listener to drop */
	public void removeRenderListener(RenderListener listener) {
		m_renderListeners.remove(listener);
	}

	// ---- capture

	/** Keeps the next frames drawn, with the background opaque. */
	public void startImageCapture() {
		startImageCapture(false);
	}

	/**
	 * Keeps the next frames drawn.
	 * @param transparent true for a transparent background
	 */
	public void startImageCapture(boolean transparent) {
		m_capture = true;
		m_captureTransparent = transparent;
		m_snapshot = null;
	}

	/** Stops keeping frames; the last one stays available from {@link #getSnapshot()}. */
	public void stopImageCapture() {
		m_capture = false;
		m_captureTransparent = false;
	}

	/** @return the last frame kept while capturing, or null */
	public BufferedImage getSnapshot() {
		return m_snapshot;
	}

	/**
	 * Reads the frame just drawn.
	 * @param drawable the drawable, context current
	 * @param alpha true to keep the alpha channel
	 * @return the frame, top row first
	 */
	static BufferedImage readFrame(GLAutoDrawable drawable, boolean alpha) {
		AWTGLReadBufferUtil util = new AWTGLReadBufferUtil(drawable.getGLProfile(), alpha);
		return util.readPixelsToBufferedImage(drawable.getGL(), true);
	}

	// ---- GL events

	@Override
	public void init(GLAutoDrawable glAutoDrawable) {
		GL gl = glAutoDrawable.getGL();
		logger.debug("GL init: " + gl.glGetString(GL.GL_VERSION) + " " + gl.glGetString(GL.GL_RENDERER));
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glDepthFunc(GL.GL_LEQUAL);
		gl.glClearColor(m_backgroundColor[0], m_backgroundColor[1], m_backgroundColor[2], m_backgroundColor[3]);
	}

	@Override
	public void display(GLAutoDrawable glAutoDrawable) {
		GL gl = glAutoDrawable.getGL();
		float alpha = m_capture && m_captureTransparent ? 0f : m_backgroundColor[3];
		gl.glClearColor(m_backgroundColor[0], m_backgroundColor[1], m_backgroundColor[2], alpha);
		GLCapabilitiesImmutable caps = glAutoDrawable.getChosenGLCapabilities();
		boolean stereo = caps.getStereo() && gl.isGL2();
		if (stereo) {
			GL2 gl2 = gl.getGL2();
			gl2.glDrawBuffer(GL2.GL_BACK_LEFT);
			gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
			renderAll(glAutoDrawable, Renderer.Eye.LEFT);
			gl2.glDrawBuffer(GL2.GL_BACK_RIGHT);
			gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
			renderAll(glAutoDrawable, Renderer.Eye.RIGHT);
			gl2.glDrawBuffer(GL2.GL_BACK);
		} else {
			gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
			renderAll(glAutoDrawable, Renderer.Eye.MONO);
		}
		if (m_capture || !m_renderListeners.isEmpty()) {
			BufferedImage frame = readFrame(glAutoDrawable, m_capture && m_captureTransparent);
			if (m_capture) {
				m_snapshot = frame;
			}
			for (RenderListener l : m_renderListeners) {
				l.frameCaptured(frame);
			}
		}
	}

	private void renderAll(GLAutoDrawable glAutoDrawable, Renderer.Eye eye) {
		for (Renderer r : m_renderers) {
			try {
				r.render(glAutoDrawable, eye);
			} catch (RuntimeException e) {
				logger.error("Renderer " + r.getClass().getName() + " failed", e);
			}
		}
	}

	@Override
	public void reshape(GLAutoDrawable glAutoDrawable, int x, int y, int width, int height) {
		glAutoDrawable.getGL().glViewport(x, y, width, height);
		for (Renderer r : m_renderers) {
			r.reshape(glAutoDrawable, x, y, width, height);
		}
	}

	@Override
	public void dispose(GLAutoDrawable glAutoDrawable) {
		// The renderers stay registered (init adds each once): another drawable showing this
		// display (a print panel) may be disposed while the canvas goes on drawing.
		for (Renderer r : m_renderers) {
			try {
				r.dispose(glAutoDrawable);
			} catch (RuntimeException e) {
				logger.error("Renderer " + r.getClass().getName() + " failed to dispose", e);
			}
		}
	}

	// ---- mouse events

	private void setCursor(Cursor cursor) {
		if (cursor != null && m_GLCanvas != null) {
			m_GLCanvas.setCursor(cursor);
		}
	}

	private MouseEventHandler chooseDragTool(MouseEvent e) {
		if (e.isShiftDown() && m_ScaleTool != null) {
			return m_ScaleTool;
		}
		if (e.isControlDown() && m_TranslateTool != null) {
			return m_TranslateTool;
		}
		return m_RotateTool;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (m_MouseEventHandler == null) {
			return;
		}
		if (SwingUtilities.isRightMouseButton(e)) {
			m_MouseEventHandler.onMouseRightClicked(this, e);
		} else if (SwingUtilities.isMiddleMouseButton(e)) {
			m_MouseEventHandler.onMouseMiddleClicked(this, e);
		} else {
			m_MouseEventHandler.onMouseClicked(this, e);
			setCursor(m_MouseEventHandler.getClickedCursor());
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		m_pressedButton = e.getButton();
		m_dragTool = null;
		if (SwingUtilities.isMiddleMouseButton(e)) {
			m_dragTool = chooseDragTool(e);
			if (m_dragTool != null) {
				m_dragTool.onMousePressed(this, e);
				setCursor(m_dragTool.getPressedCursor());
			} else if (m_MouseEventHandler != null) {
				m_MouseEventHandler.onMouseMiddlePressed(this, e);
			}
		} else if (m_MouseEventHandler != null) {
			if (SwingUtilities.isRightMouseButton(e)) {
				m_MouseEventHandler.onMouseRightPressed(this, e);
			} else {
				m_MouseEventHandler.onMousePressed(this, e);
				setCursor(m_MouseEventHandler.getPressedCursor());
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (m_dragTool != null) {
			m_dragTool.onMouseReleased(this, e);
			m_dragTool = null;
			if (m_MouseEventHandler != null) {
				setCursor(m_MouseEventHandler.getReleasedCursor());
			}
		} else if (m_MouseEventHandler != null) {
			if (SwingUtilities.isRightMouseButton(e)) {
				m_MouseEventHandler.onMouseRightReleased(this, e);
			} else if (SwingUtilities.isMiddleMouseButton(e)) {
				m_MouseEventHandler.onMouseMiddleReleased(this, e);
			} else {
				m_MouseEventHandler.onMouseReleased(this, e);
				setCursor(m_MouseEventHandler.getReleasedCursor());
			}
		}
		m_pressedButton = MouseEvent.NOBUTTON;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if (m_MouseEventHandler != null) {
			m_MouseEventHandler.onMouseEntered(this, e);
			setCursor(m_MouseEventHandler.getEnteredCursor());
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (m_MouseEventHandler != null) {
			m_MouseEventHandler.onMouseExited(this, e);
			setCursor(m_MouseEventHandler.getExitedCursor());
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (m_dragTool != null) {
			m_dragTool.onMouseDragged(this, e);
			setCursor(m_dragTool.getDraggedCursor());
		} else if (m_MouseEventHandler != null && m_pressedButton != MouseEvent.BUTTON3) {
			m_MouseEventHandler.onMouseDragged(this, e);
			setCursor(m_MouseEventHandler.getDraggedCursor());
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if (m_MouseEventHandler != null) {
			m_MouseEventHandler.onMouseMoved(this, e);
			setCursor(m_MouseEventHandler.getMovedCursor());
		}
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (m_ScaleTool != null) {
			m_ScaleTool.onMouseWheelMoved(this, e);
		} else if (m_MouseEventHandler != null) {
			m_MouseEventHandler.onMouseWheelMoved(this, e);
		}
	}

	// ---- key events

	@Override
	public void keyTyped(KeyEvent e) {
		if (m_enabled && m_KeyEventHandler != null) {
			m_KeyEventHandler.onKeyTyped(this, e);
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (m_enabled && m_KeyEventHandler != null) {
			m_KeyEventHandler.onKeyPressed(this, e);
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (m_enabled && m_KeyEventHandler != null) {
			m_KeyEventHandler.onKeyReleased(this, e);
		}
	}

	/**
	 * The canvas of a display: a listener registered twice (some windows register the display
	 * again themselves) is kept once.
	 */
	private static class DisplayPanel extends GLJPanel {
		private static final long serialVersionUID = 1L;

		DisplayPanel(GLCapabilities caps) {
			super(caps);
		}

		@Override
		public void addGLEventListener(GLEventListener listener) {
			if (!hasListener(listener)) {
				super.addGLEventListener(listener);
			}
		}

		@Override
		public void addGLEventListener(int index, GLEventListener listener) {
			if (!hasListener(listener)) {
				super.addGLEventListener(index, listener);
			}
		}

		private boolean hasListener(GLEventListener listener) {
			for (int i = 0; i < getGLEventListenerCount(); i++) {
				if (getGLEventListener(i) == listener) {
					return true;
				}
			}
			return false;
		}
	}
}
