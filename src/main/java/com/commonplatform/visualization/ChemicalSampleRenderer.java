package com.commonplatform.visualization;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Matrix4d;
import org.joml.Vector3d;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.fixedfunc.GLLightingFunc;
import com.jogamp.opengl.fixedfunc.GLMatrixFunc;
import com.jogamp.opengl.util.gl2.GLUT;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.AtomView;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.BondView;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.BoundingBox;
import com.welvitix.chemicalsample.CalculationHistory;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleChangeEvent;
import com.welvitix.chemicalsample.ChemicalSampleChangeListener;
import com.welvitix.chemicalsample.ColorLegend;
import com.welvitix.chemicalsample.ColorLegendPart;
import com.welvitix.chemicalsample.Crystals;
import com.welvitix.chemicalsample.DistanceLabel;
import com.welvitix.chemicalsample.DoubleProperty;
import com.welvitix.chemicalsample.GeometryLabel;
import com.welvitix.chemicalsample.GraphicsFiles;
import com.welvitix.chemicalsample.GraphicsFiles.SurfaceType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MDBoxPart;
import com.welvitix.chemicalsample.MoleculeView;
import com.welvitix.chemicalsample.MouseMode;
import com.welvitix.chemicalsample.PDBDictionary;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.QuantumBonds;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SurfaceAttributes.ColorMappingStyle;
import com.welvitix.chemicalsample.SurfaceView;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Draws a chemical sample in one window with fixed-function OpenGL (GL2, which the compatibility
 * profiles of {@link GLDisplay#getGLProfile()} and Mesa's software GL offer): atoms as spheres,
 * bonds as lines or cylinders (one per bond order in the multiple styles), each in the style and
 * colour its view row in the window holds (see {@link ChemicalSampleDisplayTypeSetter}), hidden
 * atoms left out, the selection highlighted, atom and geometry labels, the amino acid backbone,
 * the periodic cell, a display box, the rubber band and pencil line, and a custom text.
 * <p>
 * The camera and projection come from the window's {@link ViewSettings}; {@link #reshape} keeps
 * its viewport current, because atom picking projects atoms with the same matrices. The static
 * methods change the window's view state and need no GL.
 */
public class ChemicalSampleRenderer implements Renderer {

	private static final Logger logger = LogManager.getLogger(ChemicalSampleRenderer.class);

	/** Where the renderer is used. */
	public enum UseCase {
		/** The main 3D windows (workspace, conformations). */
		MAIN,
		/** Small previews in dialogs and the microscope. */
		PREVIEW
	}

	/** Colour of the selection highlight. */
	private static final float[] SELECTION_COLOR = { 1f, 1f, 0f, 1f };
	/** Colour of the display box. */
	private static final float[] BOX_COLOR = { 0.2f, 1f, 0.2f, 1f };
	/** Colour of the periodic cell. */
	private static final float[] CELL_COLOR = { 0.6f, 0.6f, 1f, 1f };
	/** Colour of a crystal's asymmetric unit. */
	private static final float[] ASYMMETRIC_COLOR = { 1f, 0.6f, 0.2f, 1f };
	/** Spacing of the parallel lines or cylinders of a multiple bond, Angstrom. */
	private static final double MULTIPLE_BOND_SPACING = 0.12;
	/** Margin of a fitted view, Angstrom. */
	private static final double FIT_MARGIN = 1.0;
	/** Share of the view distance between the eyes of a stereo pair. */
	private static final double STEREO_SEPARATION = 0.03;
	/** Longest distance between trace atoms joined by the backbone, Angstrom. */
	private static final double MAX_TRACE_DISTANCE = 4.5;
	/** Time a velocity vector shows the motion of (its length is the distance gone), ps. */
	private static final double VELOCITY_VECTOR_TIME = 0.2;
	/** m v^2 / 3k in K for a mass in amu and a speed in Angstrom/ps (the map's velocity unit). */
	private static final double KELVIN_PER_AMU_A2_PS2 = 1.66053907e-27 * 1e4 / (3 * 1.380649e-23);

	private final Component m_parent;
	private final UseCase m_useCase;
	private ChemicalSample m_chemicalSample;
	private PartRef m_windowPartRef;

	private String m_customText;
	private boolean m_mouseDragged;
	private boolean m_selectionOnly;
	private int m_backBoneStyle = BackboneStyle.NONE;
	private double[] m_displayBoxCenter;
	private double[] m_displayBoxSize;
	private boolean m_rotatingAroundPoint;
	private double[] m_rotationPoint;
	private Vector3d m_savedRotationCenter;
	private volatile Long m_lastRenderEnd;
	private volatile boolean m_rendering;

	private final GLUT m_glut = new GLUT();
	/** Display lists of the unit sphere (fine and coarse) and unit cylinder, per GL context. */
	private final Map<GLContext, int[]> m_lists = new HashMap<>();
	/** The on-screen drawables to redraw when the sample changes. */
	private final List<GLAutoDrawable> m_drawables = new java.util.concurrent.CopyOnWriteArrayList<>();
	private final SampleListener m_sampleListener = new SampleListener();
	/** The geometry read for each surface of the sample. */
	private final Map<PartRef, SurfaceGeometry> m_surfaceGeometry = new HashMap<>();

	/**
	 * @param parent the component the renderer draws in (for messages), may be null
	 * @param cs the sample, may be null until {@link #setChemicalSample}
	 * @param windowPartRef the window row of the sample, may be null until set
	 * @param useCase where the renderer is used
	 */
	public ChemicalSampleRenderer(Component parent, ChemicalSample cs, PartRef windowPartRef, UseCase useCase) {
		m_parent = parent;
		m_chemicalSample = cs;
		m_windowPartRef = windowPartRef;
		m_useCase = useCase;
	}

	/**
	 * @param cs the sample, may be null until {@link #setChemicalSample}
	 * @param windowPartRef the window row of the sample, may be null until set
	 * @param useCase where the renderer is used
	 */
	public ChemicalSampleRenderer(ChemicalSample cs, PartRef windowPartRef, UseCase useCase) {
		this(null, cs, windowPartRef, useCase);
	}

	// ---- binding

	/**
	 * Binds the renderer to a sample and window.
	 * @param cs the sample
	 * @param windowPartRef its window row
	 */
	public void setChemicalSample(ChemicalSample cs, PartRef windowPartRef) {
		m_surfaceGeometry.clear();
		if (cs != m_chemicalSample) {
			if (m_chemicalSample != null) {
				m_chemicalSample.removeTableModelListener(m_sampleListener);
				m_chemicalSample.removeChangeListener(m_sampleListener);
			}
			if (cs != null && !m_drawables.isEmpty()) {
				cs.addTableModelListener(m_sampleListener);
				cs.addChangeListener(m_sampleListener);
			}
		}
		m_chemicalSample = cs;
		m_windowPartRef = windowPartRef;
		m_savedRotationCenter = null;
	}

	/**
	 * Redraws the drawables this renderer draws in when the sample's tables or selection change
	 * (hide/show, selection, styles set by the menus), since the frame is built from the tables.
	 */
	private final class SampleListener implements TableModelListener, ChemicalSampleChangeListener {
		@Override
		public void tableChanged(TableModelEvent e) {
			redraw();
		}

		@Override
		public void sampleChange(ChemicalSampleChangeEvent event) {
			redraw();
		}

		private void redraw() {
			for (GLAutoDrawable d : m_drawables) {
				if (d instanceof Component) {
					((Component) d).repaint();
				}
			}
		}
	}

	/** Starts redrawing a drawable on changes of the sample. */
	private void watch(GLAutoDrawable glAutoDrawable) {
		if (glAutoDrawable instanceof Component && !m_drawables.contains(glAutoDrawable)) {
			if (m_drawables.isEmpty() && m_chemicalSample != null) {
				m_chemicalSample.addTableModelListener(m_sampleListener);
				m_chemicalSample.addChangeListener(m_sampleListener);
			}
			m_drawables.add(glAutoDrawable);
		}
	}

	/** @return the sample drawn, or null */
	public ChemicalSample getChemicalSample() {
		return m_chemicalSample;
	}

	/**
	 * Binds the renderer to a sample and window and sets the GL state it draws with.
	 * @param cs the sample
	 * @param glAutoDrawable the drawable, context current
	 * @param windowPartRef the window row
	 */
	public void displayInit(ChemicalSample cs, GLAutoDrawable glAutoDrawable, PartRef windowPartRef) {
		setChemicalSample(cs, windowPartRef);
		GL gl = glAutoDrawable.getGL();
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glDepthFunc(GL.GL_LEQUAL);
		if (cs != null && windowPartRef != null) {
			ViewSettings vs = cs.getViewSettings(windowPartRef);
			int w = glAutoDrawable.getSurfaceWidth();
			int h = glAutoDrawable.getSurfaceHeight();
			if (w > 0 && h > 0) {
				setViewport(vs, 0, 0, w, h);
			}
			// A window whose view was never set (a sample read without a stored view) opens with
			// its atoms fitted.
			if (m_useCase == UseCase.MAIN && isUntouchedView(vs)) {
				fitInWindow(cs, ViewSettings.ResetViewStyle.RESET, windowPartRef);
			}
		}
	}

	private static boolean isUntouchedView(ViewSettings vs) {
		Vector3d start = new Vector3d(0, 0, 40);
		return vs.getCameraPosition().equals(start, 1e-9) && vs.getInitialCameraPosition().equals(start, 1e-9)
				&& vs.getViewCenter().lengthSquared() < 1e-18;
	}

	/**
	 * Takes the backbone style stored in the window's molecule view row.
	 * @param moleculeViewPartRef the row, may be null
	 * @param moleculeView the molecule view table
	 */
	public void initialize(PartRef moleculeViewPartRef, MoleculeView moleculeView) {
		if (moleculeView != null && moleculeViewPartRef != null) {
			m_backBoneStyle = BackboneStyle.getStyle(moleculeView.getBackboneStyle(moleculeViewPartRef));
		}
	}

	// ---- settings

	/** @param customText a text drawn in the top left corner, null for none */
	public void setCustomText(String customText) {
		m_customText = customText;
	}

	/** @param dragged true while the mouse drags (spheres are drawn coarser) */
	public void setMouseDragged(boolean dragged) {
		m_mouseDragged = dragged;
	}

	/** @param selectionOnly true to draw only the selected atoms */
	public void setSelectionOnly(boolean selectionOnly) {
		m_selectionOnly = selectionOnly;
	}

	/** @param style the backbone style code ({@link BackboneStyle}) */
	public void setBackBoneStyle(int style) {
		m_backBoneStyle = style;
	}

	/** @return the backbone style code */
	public int getBackBoneStyle() {
		return m_backBoneStyle;
	}

	/**
	 * Shows a box (a docking box, for example).
	 * @param cs the sample (the box is in its coordinates)
	 * @param center the box centre
	 * @param size the edge lengths
	 */
	public void setDisplayBox(ChemicalSample cs, double[] center, double[] size) {
		if (center == null || size == null) {
			clearDisplayBox(cs);
			return;
		}
		m_displayBoxCenter = center.clone();
		m_displayBoxSize = size.clone();
	}

	/** @param cs the sample: hides the display box */
	public void clearDisplayBox(ChemicalSample cs) {
		m_displayBoxCenter = null;
		m_displayBoxSize = null;
	}

	/** @return true while a display box is shown */
	public boolean getDisplayBox() {
		return m_displayBoxCenter != null;
	}

	/** @param point the point rotations turn around while {@link #setIsRotatingAroundPoint} is on */
	public void setRotationPoint(double[] point) {
		m_rotationPoint = point == null ? null : point.clone();
		if (m_rotatingAroundPoint) {
			applyRotationPoint();
		}
	}

	/**
	 * @param rotating true to turn the view around the rotation point, false to return to the
	 *            window's rotation centre
	 */
	public void setIsRotatingAroundPoint(boolean rotating) {
		ViewSettings vs = viewSettings();
		if (rotating && !m_rotatingAroundPoint && vs != null) {
			m_savedRotationCenter = new Vector3d(vs.getRotationCenter());
		}
		m_rotatingAroundPoint = rotating;
		if (rotating) {
			applyRotationPoint();
		} else if (m_savedRotationCenter != null && vs != null) {
			vs.setRotationCenter(m_savedRotationCenter);
			m_savedRotationCenter = null;
		}
	}

	/** @return true while the view turns around the rotation point */
	boolean isRotatingAroundPoint() {
		return m_rotatingAroundPoint;
	}

	private void applyRotationPoint() {
		ViewSettings vs = viewSettings();
		if (vs != null && m_rotationPoint != null) {
			vs.setRotationCenter(new Vector3d(m_rotationPoint[0], m_rotationPoint[1], m_rotationPoint[2]));
		}
	}

	/**
	 * @return milliseconds since the last frame was drawn, or null while drawing, while the mouse
	 *         drags, or before the first frame
	 */
	public Long getRestingTime() {
		Long end = m_lastRenderEnd;
		if (end == null || m_rendering || m_mouseDragged) {
			return null;
		}
		return Long.valueOf(System.currentTimeMillis() - end.longValue());
	}

	private ViewSettings viewSettings() {
		return m_chemicalSample == null || m_windowPartRef == null ? null
				: m_chemicalSample.getViewSettings(m_windowPartRef);
	}

	// ---- statics on the window's view state

	/** @param cs the sample @param window the window @param mode the mouse mode */
	public static void setMouseMode(ChemicalSample cs, PartRef window, MouseMode mode) {
		if (cs != null && window != null) {
			cs.getViewSettings(window).setMouseMode(mode);
		}
	}

	/** @param cs the sample @param window the window @param point the last mouse point */
	public static void setMousePoint(ChemicalSample cs, PartRef window, Point point) {
		if (cs != null && window != null) {
			cs.getViewSettings(window).setLastMousePoint(point == null ? null : new Point(point));
		}
	}

	/** @param cs the sample @param window the window @param moveSelected true when mouse tools move the selected atoms */
	public static void setMoveSelected(ChemicalSample cs, PartRef window, boolean moveSelected) {
		if (cs != null && window != null) {
			cs.getViewSettings(window).setManipulateSelectedActive(moveSelected);
		}
	}

	/** @param cs the sample @param window the window: switches between moving the view and the selection */
	public static void toggleMoveSelected(ChemicalSample cs, PartRef window) {
		setMoveSelected(cs, window, !isMoveSelected(cs, window));
	}

	/** @param cs the sample @param window the window @return true when mouse tools move the selected atoms */
	public static boolean isMoveSelected(ChemicalSample cs, PartRef window) {
		return cs != null && window != null && cs.getViewSettings(window).isManipulateSelectedActive();
	}

	/** @param cs the sample @param show true to draw surfaces @param window the window */
	public static void setShowSurfaces(ChemicalSample cs, boolean show, PartRef window) {
		if (cs != null && window != null) {
			cs.getViewSettings(window).setShowSurfaces(show);
		}
	}

	/**
	 * Sets the view from the box around all atoms.
	 * @param cs the sample
	 * @param style how the view changes
	 * @param window the window
	 */
	public static void fitInWindow(ChemicalSample cs, ViewSettings.ResetViewStyle style, PartRef window) {
		fitInWindow(cs, style, false, window);
	}

	/**
	 * Sets the view from the box around the atoms (the selected ones, when asked and there are
	 * some).
	 * @param cs the sample
	 * @param style how the view changes
	 * @param selectedOnly true to fit the selection
	 * @param window the window
	 */
	public static void fitInWindow(ChemicalSample cs, ViewSettings.ResetViewStyle style, boolean selectedOnly,
			PartRef window) {
		if (cs == null || window == null) {
			return;
		}
		ViewSettings vs = cs.getViewSettings(window);
		vs.setBoundingBox(atomBox(cs, window, selectedOnly), style);
	}

	/**
	 * Centres the atoms in the window, keeping orientation and distance.
	 * @param cs the sample
	 * @param window the window
	 * @param width window width in pixels
	 * @param height window height in pixels
	 */
	public static void centerInWindow(ChemicalSample cs, PartRef window, int width, int height) {
		if (cs == null || window == null) {
			return;
		}
		ViewSettings vs = cs.getViewSettings(window);
		if (width > 0 && height > 0) {
			setTrackball(vs, width, height);
		}
		vs.setBoundingBox(atomBox(cs, window, false), ViewSettings.ResetViewStyle.CENTER);
	}

	private static BoundingBox atomBox(ChemicalSample cs, PartRef window, boolean selectedOnly) {
		Atoms atoms = cs.getAtomsTable();
		boolean sel = selectedOnly && atoms != null && atoms.countSelected(SelFlag.USELECT) > 0;
		if (atoms == null || atoms.countValid() == 0) {
			return new BoundingBox(new double[] { -5, -5, -5 }, new double[] { 5, 5, 5 });
		}
		return cs.calcBoundingBox(window, sel, FIT_MARGIN);
	}

	/**
	 * Sets the viewport of a window (and the GL viewport).
	 * @param cs the sample
	 * @param glAutoDrawable the drawable, context current
	 * @param window the window
	 * @param x viewport x
	 * @param y viewport y
	 * @param width viewport width
	 * @param height viewport height
	 */
	public static void displayReshape(ChemicalSample cs, GLAutoDrawable glAutoDrawable, PartRef window, int x, int y,
			int width, int height) {
		if (glAutoDrawable != null) {
			glAutoDrawable.getGL().glViewport(x, y, width, height);
		}
		if (cs != null && window != null) {
			setViewport(cs.getViewSettings(window), x, y, width, height);
		}
	}

	private static void setViewport(ViewSettings vs, int x, int y, int width, int height) {
		vs.updateViewport(new int[] { x, y, Math.max(1, width), Math.max(1, height) });
		setTrackball(vs, width, height);
	}

	private static void setTrackball(ViewSettings vs, int width, int height) {
		vs.setTrackBallCenterWindow(width / 2.0, height / 2.0);
		vs.setTrackBallRadius(0.8 * Math.min(width, height) / 2.0);
	}

	/**
	 * Adds a distance label between each pair of non-bonded atoms (more than two bonds apart) that
	 * come closer than 80% of the sum of their van der Waals radii; with a partial selection only
	 * pairs of a selected and an unselected atom count.
	 * @param cs the sample
	 * @return the number of bumps labelled
	 */
	public static int labelBumps(ChemicalSample cs) {
		Atoms atoms = cs.getAtomsTable();
		int selected = atoms.countSelected(SelFlag.USELECT);
		boolean againstOthers = selected > 0 && selected < atoms.countValid();
		List<PartRef[]> bumps = atoms.findBumps(againstOthers, true, true, 0.8);
		DistanceLabel labels = cs.getDistanceLabelTable();
		for (PartRef[] pair : bumps) {
			PartRef label = labels.getOrMakeLabel(pair, null);
			labels.setType(label, 3);
		}
		cs.setNeedsNewVerticesAndVisibleCaches(true);
		return bumps.size();
	}

	// ---- Renderer

	@Override
	public void initialize(GLAutoDrawable glAutoDrawable) {
		watch(glAutoDrawable);
		buildLists(glAutoDrawable.getGL().getGL2(), glAutoDrawable.getContext());
	}

	@Override
	public void reshape(GLAutoDrawable glAutoDrawable, int x, int y, int width, int height) {
		ViewSettings vs = viewSettings();
		if (vs != null) {
			setViewport(vs, x, y, width, height);
		}
	}

	@Override
	public void dispose(GLAutoDrawable glAutoDrawable) {
		m_drawables.remove(glAutoDrawable);
		if (m_drawables.isEmpty() && m_chemicalSample != null) {
			m_chemicalSample.removeTableModelListener(m_sampleListener);
			m_chemicalSample.removeChangeListener(m_sampleListener);
		}
		int[] lists = m_lists.remove(glAutoDrawable.getContext());
		if (lists != null) {
			glAutoDrawable.getGL().getGL2().glDeleteLists(lists[0], lists.length);
		}
	}

	@Override
	public void render(GLAutoDrawable glAutoDrawable, Eye eye) {
		ChemicalSample cs = m_chemicalSample;
		ViewSettings vs = viewSettings();
		if (cs == null || vs == null || cs.isDestroyed()) {
			return;
		}
		m_rendering = true;
		try {
			GL2 gl = glAutoDrawable.getGL().getGL2();
			int[] lists = m_lists.get(glAutoDrawable.getContext());
			if (lists == null) {
				lists = buildLists(gl, glAutoDrawable.getContext());
			}
			int[] vp = vs.getViewport();
			int w = glAutoDrawable.getSurfaceWidth();
			int h = glAutoDrawable.getSurfaceHeight();
			if (w > 0 && h > 0 && (vp[2] != w || vp[3] != h)) {
				// Another drawable (print panel, capture) of another size: follow it.
				setViewport(vs, 0, 0, w, h);
			}
			gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
			loadMatrices(gl, vs, eye);
			setLights(gl);
			Scene scene = new Scene(cs, vs);
			for (double[] shift : cellShifts(cs.getMDBox(), vs)) {
				gl.glPushMatrix();
				gl.glTranslated(shift[0], shift[1], shift[2]);
				drawAtoms(gl, scene, lists);
				drawVelocityVectors(gl, scene, lists);
				Set<PartRef> bonded = drawBonds(gl, scene, lists);
				drawLoneAtoms(gl, scene, bonded);
				gl.glPopMatrix();
			}
			drawBackbone(gl, scene, lists);
			drawDipole(gl, scene, lists);
			drawSurfaces(gl, scene);
			gl.glDisable(GLLightingFunc.GL_LIGHTING);
			drawCell(gl, cs, vs);
			drawDisplayBox(gl);
			drawSelection(gl, scene, lists);
			drawGeometryLabels(gl, scene);
			drawAtomLabels(gl, scene);
			drawOverlay(gl, vs, scene);
			gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
			gl.glPopMatrix();
			gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
			gl.glPopMatrix();
			gl.glPopAttrib();
		} finally {
			m_rendering = false;
			m_lastRenderEnd = Long.valueOf(System.currentTimeMillis());
		}
	}

	// ---- GL setup

	private int[] buildLists(GL2 gl, GLContext context) {
		int[] old = m_lists.get(context);
		if (old != null) {
			return old;
		}
		int base = gl.glGenLists(3);
		gl.glNewList(base, GL2.GL_COMPILE);
		m_glut.glutSolidSphere(1.0, 24, 16);
		gl.glEndList();
		gl.glNewList(base + 1, GL2.GL_COMPILE);
		m_glut.glutSolidSphere(1.0, 10, 6);
		gl.glEndList();
		gl.glNewList(base + 2, GL2.GL_COMPILE);
		unitCylinder(gl, 16);
		gl.glEndList();
		int[] lists = { base, base + 1, base + 2 };
		m_lists.put(context, lists);
		return lists;
	}

	/** A cylinder of radius 1 from z = 0 to z = 1, with normals. */
	private static void unitCylinder(GL2 gl, int slices) {
		gl.glBegin(GL2.GL_QUAD_STRIP);
		for (int i = 0; i <= slices; i++) {
			double a = 2 * Math.PI * i / slices;
			double x = Math.cos(a);
			double y = Math.sin(a);
			gl.glNormal3d(x, y, 0);
			gl.glVertex3d(x, y, 1);
			gl.glVertex3d(x, y, 0);
		}
		gl.glEnd();
	}

	private static void loadMatrices(GL2 gl, ViewSettings vs, Eye eye) {
		float[] m = new float[16];
		gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
		gl.glPushMatrix();
		vs.getProjectionMatrix().get(m);
		gl.glLoadMatrixf(m, 0);
		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		gl.glPushMatrix();
		Matrix4d mv = new Matrix4d(vs.getViewMatrix()).mul(vs.getModelMatrix());
		if (eye != null && eye != Eye.MONO) {
			double dist = new Vector3d(vs.getCameraPosition()).sub(vs.getViewCenter()).length();
			double shift = STEREO_SEPARATION * dist / 2 * (eye == Eye.LEFT ? 1 : -1);
			mv = new Matrix4d().translation(shift, 0, 0).mul(mv);
		}
		mv.get(m);
		gl.glLoadMatrixf(m, 0);
	}

	private static void setLights(GL2 gl) {
		gl.glEnable(GLLightingFunc.GL_LIGHTING);
		gl.glEnable(GLLightingFunc.GL_LIGHT0);
		gl.glEnable(GLLightingFunc.GL_NORMALIZE);
		gl.glEnable(GLLightingFunc.GL_COLOR_MATERIAL);
		gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GLLightingFunc.GL_AMBIENT_AND_DIFFUSE);
		gl.glShadeModel(GLLightingFunc.GL_SMOOTH);
		// The light sits over the viewer's right shoulder, fixed to the eye.
		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glLightfv(GLLightingFunc.GL_LIGHT0, GLLightingFunc.GL_POSITION, new float[] { 0.4f, 0.5f, 1f, 0f }, 0);
		gl.glPopMatrix();
		gl.glLightfv(GLLightingFunc.GL_LIGHT0, GLLightingFunc.GL_AMBIENT, new float[] { 0.25f, 0.25f, 0.25f, 1f }, 0);
		gl.glLightfv(GLLightingFunc.GL_LIGHT0, GLLightingFunc.GL_DIFFUSE, new float[] { 0.8f, 0.8f, 0.8f, 1f }, 0);
		gl.glLightfv(GLLightingFunc.GL_LIGHT0, GLLightingFunc.GL_SPECULAR, new float[] { 0.5f, 0.5f, 0.5f, 1f }, 0);
		gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GLLightingFunc.GL_SPECULAR, new float[] { 0.4f, 0.4f, 0.4f, 1f }, 0);
		gl.glMaterialf(GL.GL_FRONT_AND_BACK, GLLightingFunc.GL_SHININESS, 40f);
	}

	// ---- the scene

	/** The atoms drawn in this frame with their positions, styles and colours. */
	private final class Scene {
		final ChemicalSample m_cs;
		final ViewSettings m_vs;
		final Atoms m_atoms;
		final AtomView m_atomView;
		final Map<PartRef, double[]> m_xyz = new HashMap<>();
		final Map<PartRef, float[]> m_color = new HashMap<>();
		final Map<PartRef, Double> m_radius = new HashMap<>();
		final Set<PartRef> m_selected = new HashSet<>();
		final List<PartRef> m_order = new ArrayList<>();
		final MDBox m_box;
		/** The legends the MD display dialogs store (atomic properties, velocity vectors), or null. */
		final ColorLegend m_atomLegend;
		final ColorLegend m_vectorLegend;

		Scene(ChemicalSample cs, ViewSettings vs) {
			m_cs = cs;
			m_vs = vs;
			m_box = cs.getMDBox();
			m_atoms = cs.getAtomsTable();
			m_atomView = cs.getAtomViewTable();
			ColorLegendPart legends = (ColorLegendPart) cs.getSamplePart(DataDictionary.COLORLEGENDID);
			m_atomLegend = legends == null ? null : legends.getLegend(ColorLegend.Source.ATOMICPROPERTIES);
			m_vectorLegend = legends == null ? null : legends.getLegend(ColorLegend.Source.VELOCITYVECTORS);
			if (m_atoms == null) {
				return;
			}
			// View > Cell Fragment: only atoms inside the shown fraction of the cell are drawn.
			MDBoxPart.RestrictedVisibility shown = m_box == null ? null : cs.getMDBoxPart().getRestrictedVisibility();
			shown = shown == null || shown.isUnrestricted() ? null : shown;
			if (m_atomLegend != null && m_atomLegend.getRangeType() == ColorLegend.RangeType.AUTO) {
				double low = Double.MAX_VALUE;
				double high = -Double.MAX_VALUE;
				for (int i = 0; i < m_atoms.size(); i++) {
					Double v = m_atoms.isValid(i) ? atomicValue(m_atoms.getPartRef(i)) : null;
					low = v == null ? low : Math.min(low, v);
					high = v == null ? high : Math.max(high, v);
				}
				if (low <= high) {
					m_atomLegend.setAutoRange(low, high);
				}
			}
			boolean suppressH = m_useCase == UseCase.MAIN && WELVITIXPreferences.isSuppressHydrogens();
			// Visibility is read from the view rows every frame, so added, hidden and shown atoms
			// appear at once.
			for (int i = 0; i < m_atoms.size(); i++) {
				if (!m_atoms.isValid(i)) {
					continue;
				}
				PartRef atom = m_atoms.getPartRef(i);
				boolean selected = m_atoms.partIsSelected(i, SelFlag.USELECT);
				if ((m_selectionOnly && !selected) || m_atoms.partIsSelected(i, SelFlag.HIDDEN)) {
					continue;
				}
				// View > Hydrogens: hydrogens are left out of the picture while suppressed.
				if (suppressH && m_atoms.getAtomicNumber(i) == 1) {
					continue;
				}
				PartRef view = m_atomView == null ? null : m_atomView.getEffectiveView(atom, m_windowPartRef);
				if (view != null && !m_atomView.isVisible(view)) {
					continue;
				}
				double[] p = m_atoms.getAtomXYZ(i);
				if (p == null || (shown != null && !shown.isVisible(fractional(m_box, p)))) {
					continue;
				}
				int colorBy = getInt(view, AtomView.COLOR_BY, ChemicalSampleDisplayTypeSetter.COLOR_BY_ELEMENT);
				Double value = colorBy >= 5 && colorBy <= 7 && m_atomLegend != null ? atomicValue(atom) : null;
				if (value != null && m_atomLegend.isHideOutOfRange() && !m_atomLegend.isInRange(value)) {
					continue;
				}
				if (m_box != null && vs.isWrapCellContent()) {
					p = wrap(m_box, p);
				}
				m_order.add(atom);
				m_xyz.put(atom, p);
				m_color.put(atom, atomColor(atom, view));
				m_radius.put(atom, atomRadius(atom, view));
				if (selected) {
					m_selected.add(atom);
				}
			}
		}

		/** Colours of the residue atoms by the window's residue scheme, computed on first use. */
		private Map<PartRef, float[]> m_residueColors;

		Map<PartRef, float[]> residueColors() {
			if (m_residueColors == null) {
				m_residueColors = computeResidueColors(m_cs, m_vs);
			}
			return m_residueColors;
		}

		int getInt(PartRef view, String column, int def) {
			return m_atomView == null || view == null ? def : m_atomView.getInt(view, column, def);
		}

		private float[] atomColor(PartRef atom, PartRef view) {
			int anum = m_atoms.getAtomicNumber(atom);
			switch (getInt(view, AtomView.COLOR_BY, ChemicalSampleDisplayTypeSetter.COLOR_BY_ELEMENT)) {
			case ChemicalSampleDisplayTypeSetter.COLOR_BY_CHARGE:
				return chargeColor(m_atoms.getPartialCharge(atom));
			case ChemicalSampleDisplayTypeSetter.COLOR_BY_SPECIFIC:
				return rgba(DataDictionary.indexedColor(getInt(view, AtomView.COLOR_INDEX, 0)));
			case ChemicalSampleDisplayTypeSetter.COLOR_BY_RESIDUE:
				float[] rc = residueColors().get(atom);
				return rc != null ? rc : elementColor(anum);
			case 4:
				double[] b = m_atoms.getTemperatureFactor(atom);
				if (b != null && b.length > 0) {
					return rgba(DataDictionary.rainbowColor((int) Math.round(Math.min(100, Math.max(0, b[0])) * 2.55)));
				}
				return elementColor(anum);
			case 5: // temperature, internal energy, potential: on the scale of the stored legend
			case 6:
			case 7:
				Double value = m_atomLegend == null ? null : atomicValue(atom);
				return value == null ? elementColor(anum) : rgba(m_atomLegend.getColor(value).getRGBColorComponents(null));
			default:
				return elementColor(anum);
			}
		}

		/**
		 * @return the atom's value of the atomic-property legend in the frame shown: the atom
		 *         value of that name the map's frame stores, else for temperature (5) the kinetic
		 *         temperature m v^2 / 3k of the frame's velocity; null when there is none
		 */
		Double atomicValue(PartRef atom) {
			SampleProperty stored = m_atoms.getProperty(m_atomLegend.getName());
			if (stored instanceof DoubleProperty) {
				return ((DoubleProperty) stored).getAsDouble(atom);
			}
			double[] v = m_atomLegend.getRangeFrom() == 5 ? m_atoms.getVelocity(atom) : null;
			Double mass = m_atoms.getMass(atom, true);
			return v == null || v.length < 3 || mass == null ? null
					: KELVIN_PER_AMU_A2_PS2 * mass * (v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		}

		private double atomRadius(PartRef atom, PartRef view) {
			if (getInt(view, AtomView.SHAPE_TYPE, ChemicalSampleDisplayTypeSetter.SHAPE_SPHERES) > 1) {
				return 0;
			}
			double factor = m_atomView == null || view == null ? 0.3 : m_atomView.getDouble(view, AtomView.SCALE_FACTOR, 0.3);
			int anum = m_atoms.getAtomicNumber(atom);
			switch (getInt(view, AtomView.SCALE_BY, ChemicalSampleDisplayTypeSetter.SCALE_VDW)) {
			case ChemicalSampleDisplayTypeSetter.SCALE_ABSOLUTE:
				return factor;
			case 1:
				return factor * PeriodicTable.getCovalentRadius(anum);
			default:
				return factor * PeriodicTable.getVDWRadius(anum, m_atoms.getFormalCharge(atom));
			}
		}
	}

	/**
	 * Colours the residue atoms by the scheme in the window's molecule view row: residue type
	 * colours, or a sequence property averaged over the protocol's window of residues along the
	 * chain, on a blue (low) to red (high) ramp.
	 */
	private static Map<PartRef, float[]> computeResidueColors(ChemicalSample cs, ViewSettings vs) {
		Map<PartRef, float[]> out = new HashMap<>();
		Groups groups = cs.getGroups();
		MoleculeView mv = cs.getMoleculeViewTable();
		if (groups == null || mv == null) {
			return out;
		}
		PartRef mvRef = vs.getOrMakeMoleculeViewPartRef();
		int scheme = mv.getResBoxColor(mvRef);
		PDBDictionary dict = PDBDictionary.getInstance();
		List<PartRef> residues = ChemicalSampleDisplayTypeSetter.residues(groups);
		char[] codes = new char[residues.size()];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = ChemicalSampleDisplayTypeSetter.residueCode(groups.getGroupName(residues.get(i)));
		}
		float[][] colors = new float[codes.length][];
		if (scheme == 1) {
			int protocol = mv.getSeqProtocol(mvRef);
			int half = Math.max(1, dict.getEpitopeProtocolWindowSize(protocol)) / 2;
			double[] values = new double[codes.length];
			double min = Double.MAX_VALUE;
			double max = -Double.MAX_VALUE;
			for (int i = 0; i < codes.length; i++) {
				double sum = 0;
				int n = 0;
				for (int j = Math.max(0, i - half); j <= Math.min(codes.length - 1, i + half); j++) {
					sum += dict.getSeqProtocolValue(protocol, codes[j]);
					n++;
				}
				values[i] = sum / n;
				min = Math.min(min, values[i]);
				max = Math.max(max, values[i]);
			}
			int steps = dict.getSeqProtocolColorsCount(protocol);
			for (int i = 0; i < codes.length; i++) {
				int step = max > min ? (int) Math.round((values[i] - min) / (max - min) * (steps - 1)) : steps / 2;
				colors[i] = rgb255(dict.getSeqProtocolColor(protocol, step));
			}
		} else {
			int method = mv.getResTypeMethod(mvRef);
			for (int i = 0; i < codes.length; i++) {
				colors[i] = rgb255(dict.getCGFResidueColor(codes[i], method));
			}
		}
		for (int i = 0; i < codes.length; i++) {
			for (PartRef atom : groups.getGroupAtoms(residues.get(i))) {
				out.put(atom, colors[i]);
			}
		}
		return out;
	}

	private static float[] rgb255(int[] rgb) {
		return new float[] { rgb[0] / 255f, rgb[1] / 255f, rgb[2] / 255f, 1f };
	}

	private static float[] elementColor(int anum) {
		Color c = PeriodicTable.getColor(anum);
		return c == null ? new float[] { 0.8f, 0.8f, 0.8f, 1f } : rgba(c.getRGBColorComponents(null));
	}

	private static float[] chargeColor(Double charge) {
		if (charge == null) {
			return new float[] { 0.8f, 0.8f, 0.8f, 1f };
		}
		// Negative charges red, positive blue, neutral white; full colour at 0.5 e.
		float t = (float) Math.max(-1, Math.min(1, charge / 0.5));
		return t < 0 ? new float[] { 1f, 1f + t, 1f + t, 1f } : new float[] { 1f - t, 1f - t, 1f, 1f };
	}

	private static float[] rgba(float[] rgb) {
		return new float[] { rgb[0], rgb[1], rgb[2], rgb.length > 3 ? rgb[3] : 1f };
	}

	// ---- atoms and bonds

	private void drawAtoms(GL2 gl, Scene s, int[] lists) {
		int sphere = m_mouseDragged || s.m_order.size() > 3000 ? lists[1] : lists[0];
		for (PartRef atom : s.m_order) {
			double r = s.m_radius.get(atom);
			if (r <= 0) {
				continue;
			}
			double[] p = s.m_xyz.get(atom);
			gl.glColor4fv(s.m_color.get(atom), 0);
			gl.glPushMatrix();
			gl.glTranslated(p[0], p[1], p[2]);
			gl.glScaled(r, r, r);
			gl.glCallList(sphere);
			gl.glPopMatrix();
		}
	}

	/** @return the atoms with a bond drawn */
	private Set<PartRef> drawBonds(GL2 gl, Scene s, int[] lists) {
		Set<PartRef> bonded = new HashSet<>();
		Bonds bonds = s.m_cs.getBondsTable();
		BondView bondView = s.m_cs.getBondViewTable();
		if (bonds == null) {
			return bonded;
		}
		Map<String, Double> calculated = null;
		Vector3d toEye = new Vector3d(s.m_vs.getCameraPosition()).sub(s.m_vs.getViewCenter()).normalize();
		gl.glLineWidth(2f);
		for (int i = 0; i < bonds.size(); i++) {
			if (!bonds.isValid(i)) {
				continue;
			}
			PartRef bond = bonds.getPartRef(i);
			PartRef[] ends = bonds.getBondEnds(bond);
			if (ends.length != 2 || !s.m_xyz.containsKey(ends[0]) || !s.m_xyz.containsKey(ends[1])) {
				continue;
			}
			PartRef view = bondView == null ? null : bondView.getEffectiveView(bond, m_windowPartRef);
			if (view != null && !bondView.isVisible(view)) {
				continue;
			}
			bonded.add(ends[0]);
			bonded.add(ends[1]);
			int drawType = view == null ? ChemicalSampleDisplayTypeSetter.BOND_MULTIPLE_CYLINDERS
					: bondView.getInt(view, BondView.DRAW_TYPE, ChemicalSampleDisplayTypeSetter.BOND_MULTIPLE_CYLINDERS);
			double radius = view == null ? 0.1 : bondView.getDouble(view, BondView.SCALE_FACTOR, 0.1);
			int order = (int) Math.max(1, Math.floor(BondType.btype_to_number(bonds.getBondType(bond))));
			boolean multiple = drawType == ChemicalSampleDisplayTypeSetter.BOND_MULTIPLE_LINES
					|| drawType == ChemicalSampleDisplayTypeSetter.BOND_MULTIPLE_CYLINDERS;
			int n = multiple ? Math.min(order, 3) : 1;
			if (view != null && bondView.getInt(view, BondView.SCALE_BY, 0) == ChemicalSampleDisplayTypeSetter.BOND_SCALE_BY_CALCULATED_ORDER) {
				if (calculated == null) {
					calculated = calculatedOrders(s.m_cs);
				}
				Double q = calculated.get(pairKey(ends[0], ends[1]));
				radius = radius * (q == null ? 0.3 : Math.max(0.1, q));
				n = 1;
			}
			float[] c0 = bondColor(bondView, view, s.m_color.get(ends[0]));
			float[] c1 = bondColor(bondView, view, s.m_color.get(ends[1]));
			double[] p0 = s.m_xyz.get(ends[0]);
			double[] p1 = s.m_xyz.get(ends[1]);
			Vector3d a = new Vector3d(p0[0], p0[1], p0[2]);
			Vector3d b = new Vector3d(p1[0], p1[1], p1[2]);
			if (s.m_box != null && s.m_vs.isWrapCellContent()
					&& Math.abs(a.distance(b) - bonds.getLength(bond)) > 0.01) {
				// Wrapping put the two atoms on opposite sides of the cell.
				continue;
			}
			Vector3d dir = new Vector3d(b).sub(a);
			Vector3d side = new Vector3d(dir).cross(toEye);
			if (side.lengthSquared() < 1e-12) {
				side.set(1, 0, 0).cross(dir);
			}
			side.normalize();
			boolean lines = drawType == ChemicalSampleDisplayTypeSetter.BOND_SINGLE_LINES
					|| drawType == ChemicalSampleDisplayTypeSetter.BOND_MULTIPLE_LINES;
			double spacing = lines ? MULTIPLE_BOND_SPACING : Math.max(MULTIPLE_BOND_SPACING, radius * 2.2 / Math.max(1, n - 1) / 1.5);
			double r = n > 1 ? radius / Math.sqrt(n) : radius;
			for (int k = 0; k < n; k++) {
				double off = (k - (n - 1) / 2.0) * spacing;
				Vector3d a1 = new Vector3d(side).mul(off).add(a);
				Vector3d b1 = new Vector3d(side).mul(off).add(b);
				Vector3d mid = new Vector3d(a1).add(b1).mul(0.5);
				if (lines) {
					gl.glDisable(GLLightingFunc.GL_LIGHTING);
					gl.glBegin(GL.GL_LINES);
					gl.glColor4fv(c0, 0);
					gl.glVertex3d(a1.x, a1.y, a1.z);
					gl.glVertex3d(mid.x, mid.y, mid.z);
					gl.glColor4fv(c1, 0);
					gl.glVertex3d(mid.x, mid.y, mid.z);
					gl.glVertex3d(b1.x, b1.y, b1.z);
					gl.glEnd();
					gl.glEnable(GLLightingFunc.GL_LIGHTING);
				} else {
					gl.glColor4fv(c0, 0);
					cylinder(gl, lists[2], a1, mid, r);
					gl.glColor4fv(c1, 0);
					cylinder(gl, lists[2], mid, b1, r);
				}
			}
		}
		return bonded;
	}

	/** Draws atoms that show neither a sphere nor a bond as small crosses. */
	private static void drawLoneAtoms(GL2 gl, Scene s, Set<PartRef> bonded) {
		gl.glDisable(GLLightingFunc.GL_LIGHTING);
		gl.glLineWidth(2f);
		gl.glBegin(GL.GL_LINES);
		double h = 0.25;
		for (PartRef atom : s.m_order) {
			if (s.m_radius.get(atom) > 0 || bonded.contains(atom)) {
				continue;
			}
			double[] p = s.m_xyz.get(atom);
			gl.glColor4fv(s.m_color.get(atom), 0);
			for (int k = 0; k < 3; k++) {
				gl.glVertex3d(p[0] - (k == 0 ? h : 0), p[1] - (k == 1 ? h : 0), p[2] - (k == 2 ? h : 0));
				gl.glVertex3d(p[0] + (k == 0 ? h : 0), p[1] + (k == 1 ? h : 0), p[2] + (k == 2 ? h : 0));
			}
		}
		gl.glEnd();
		gl.glEnable(GLLightingFunc.GL_LIGHTING);
	}

	private static float[] bondColor(BondView bondView, PartRef view, float[] atomColor) {
		if (view != null && bondView.getInt(view, BondView.COLOR_BY, 0) == ChemicalSampleDisplayTypeSetter.COLOR_BY_SPECIFIC) {
			return rgba(DataDictionary.indexedColor(bondView.getInt(view, BondView.COLOR_INDEX, 0)));
		}
		return atomColor;
	}

	private static String pairKey(PartRef a, PartRef b) {
		int x = a.getPartIDasInt();
		int y = b.getPartIDasInt();
		return Math.min(x, y) + "-" + Math.max(x, y);
	}

	/** Calculated bond orders by atom pair, read from the quantum bond table ("bond_order"). */
	private static Map<String, Double> calculatedOrders(ChemicalSample cs) {
		Map<String, Double> out = new HashMap<>();
		QuantumBonds qb = cs.getQuantumBonds();
		if (qb == null) {
			return out;
		}
		for (int i = 0; i < qb.size(); i++) {
			if (!qb.isValid(i)) {
				continue;
			}
			PartRef q = qb.getPartRef(i);
			PartRef[] ends = qb.getBondEnds(q);
			if (ends.length != 2) {
				continue;
			}
			Double order = null;
			if (qb.getProperty("bond_order") != null && qb.getProperty("bond_order").isValid(q)) {
				order = qb.getProperty("bond_order").get(q).getAsDouble();
			}
			out.put(pairKey(ends[0], ends[1]), order == null ? Double.valueOf(1.0) : order);
		}
		return out;
	}

	/** Draws the unit cylinder list from a to b with a radius. */
	private static void cylinder(GL2 gl, int list, Vector3d a, Vector3d b, double radius) {
		Vector3d d = new Vector3d(b).sub(a);
		double len = d.length();
		if (len < 1e-9 || radius <= 0) {
			return;
		}
		d.div(len);
		gl.glPushMatrix();
		gl.glTranslated(a.x, a.y, a.z);
		// Turn z onto the bond direction.
		double angle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, d.z))));
		double ax = -d.y;
		double ay = d.x;
		if (Math.abs(ax) < 1e-9 && Math.abs(ay) < 1e-9) {
			ax = 1;
			ay = 0;
		}
		gl.glRotated(angle, ax, ay, 0);
		gl.glScaled(radius, radius, len);
		gl.glCallList(list);
		gl.glPopMatrix();
	}

	// ---- backbone

	/**
	 * Draws the backbone of the amino and nucleic acid chains through their trace atoms (CA, or P),
	 * in the window's backbone style: threads (tubes), pods or spools at the residues, or a flat or
	 * solid ribbon lying in the peptide plane (towards the carbonyl O), each segment in the colour
	 * of its trace atom.
	 */
	private void drawBackbone(GL2 gl, Scene s, int[] lists) {
		int style = m_backBoneStyle;
		Groups groups = s.m_cs.getGroups();
		if (style == BackboneStyle.NONE || groups == null) {
			return;
		}
		List<Vector3d> trace = new ArrayList<>();
		List<Vector3d> sides = new ArrayList<>();
		List<float[]> colors = new ArrayList<>();
		for (PartRef group : ChemicalSampleDisplayTypeSetter.residues(groups)) {
			PartRef[] members = groups.getGroupAtoms(group);
			PartRef ca = groups.getResidueAtombyName(members, "CA");
			PartRef side = groups.getResidueAtombyName(members, "O");
			if (ca == null) {
				ca = groups.getResidueAtombyName(members, "P");
				side = groups.getResidueAtombyName(members, "OP1");
			}
			double[] p = ca == null ? null : s.m_atoms.getAtomXYZ(ca);
			if (p == null) {
				continue;
			}
			Vector3d pos = new Vector3d(p[0], p[1], p[2]);
			double[] q = side == null ? null : s.m_atoms.getAtomXYZ(side);
			trace.add(pos);
			sides.add(q == null ? new Vector3d() : new Vector3d(q[0], q[1], q[2]).sub(pos));
			float[] c = s.m_color.get(ca);
			colors.add(c != null ? c : elementColor(6));
		}
		// Side directions normal to the chain, turned to agree with their neighbours.
		Vector3d previous = null;
		for (int i = 0; i < trace.size(); i++) {
			Vector3d dir = new Vector3d(trace.get(Math.min(trace.size() - 1, i + 1)))
					.sub(trace.get(Math.max(0, i - 1)));
			Vector3d side = sides.get(i);
			if (dir.lengthSquared() > 0) {
				dir.normalize();
				side.sub(new Vector3d(dir).mul(side.dot(dir)));
			}
			if (side.lengthSquared() < 1e-6) {
				side.set(previous != null ? previous : new Vector3d(0, 0, 1).cross(dir));
				if (side.lengthSquared() < 1e-6) {
					side.set(1, 0, 0);
				}
			}
			side.normalize();
			if (previous != null && side.dot(previous) < 0) {
				side.negate();
			}
			previous = side;
		}
		boolean ribbon = style == BackboneStyle.FLAT_RIBBON || style == BackboneStyle.SOLID_RIBBON;
		int threads = style == BackboneStyle.THREADS ? 3 : 1;
		for (int i = 0; i + 1 < trace.size(); i++) {
			Vector3d a = trace.get(i);
			Vector3d b = trace.get(i + 1);
			if (a.distance(b) > MAX_TRACE_DISTANCE) {
				continue;
			}
			gl.glColor4fv(colors.get(i), 0);
			if (ribbon) {
				ribbonSegment(gl, a, b, sides.get(i), sides.get(i + 1), 0.8,
						style == BackboneStyle.SOLID_RIBBON ? 0.25 : 0.0);
				continue;
			}
			for (int t = 0; t < threads; t++) {
				double off = (t - (threads - 1) / 2.0) * 0.5;
				cylinder(gl, lists[2], new Vector3d(sides.get(i)).mul(off).add(a),
						new Vector3d(sides.get(i + 1)).mul(off).add(b), 0.12);
			}
			if (style == BackboneStyle.THREADED_PODS || style == BackboneStyle.THREADED_SPOOLS) {
				double r = style == BackboneStyle.THREADED_PODS ? 0.45 : 0.3;
				gl.glPushMatrix();
				gl.glTranslated(a.x, a.y, a.z);
				gl.glScaled(r, r, r);
				gl.glCallList(lists[1]);
				gl.glPopMatrix();
			}
		}
	}

	/**
	 * Draws one segment of a ribbon of half width w between two trace points, flat or with a
	 * thickness (top, bottom and the two edges).
	 */
	private static void ribbonSegment(GL2 gl, Vector3d a, Vector3d b, Vector3d sideA, Vector3d sideB, double w,
			double thickness) {
		Vector3d dir = new Vector3d(b).sub(a).normalize();
		Vector3d nA = new Vector3d(dir).cross(sideA).normalize();
		Vector3d nB = new Vector3d(dir).cross(sideB).normalize();
		double[] offsets = thickness > 0 ? new double[] { thickness / 2, -thickness / 2 } : new double[] { 0 };
		for (double t : offsets) {
			gl.glBegin(GL2.GL_QUADS);
			gl.glNormal3d(nA.x, nA.y, nA.z);
			vertex(gl, a, sideA, w, nA, t);
			vertex(gl, a, sideA, -w, nA, t);
			gl.glNormal3d(nB.x, nB.y, nB.z);
			vertex(gl, b, sideB, -w, nB, t);
			vertex(gl, b, sideB, w, nB, t);
			gl.glEnd();
		}
		if (thickness > 0) {
			for (double e : new double[] { w, -w }) {
				double sign = Math.signum(e);
				gl.glBegin(GL2.GL_QUADS);
				gl.glNormal3d(sideA.x * sign, sideA.y * sign, sideA.z * sign);
				vertex(gl, a, sideA, e, nA, thickness / 2);
				vertex(gl, a, sideA, e, nA, -thickness / 2);
				gl.glNormal3d(sideB.x * sign, sideB.y * sign, sideB.z * sign);
				vertex(gl, b, sideB, e, nB, -thickness / 2);
				vertex(gl, b, sideB, e, nB, thickness / 2);
				gl.glEnd();
			}
		}
	}

	private static void vertex(GL2 gl, Vector3d p, Vector3d side, double across, Vector3d normal, double up) {
		gl.glVertex3d(p.x + side.x * across + normal.x * up, p.y + side.y * across + normal.y * up,
				p.z + side.z * across + normal.z * up);
	}

	// ---- periodic cell

	/** @return the position moved into the cell (fractional coordinates 0..1) */
	private static double[] wrap(MDBox box, double[] p) {
		double[] o = box.getOrigin(true);
		double[] f = fractional(box, p);
		for (int k = 0; k < 3; k++) {
			f[k] -= Math.floor(f[k]);
		}
		double[] c = box.toCartesian(f);
		return new double[] { c[0] + o[0], c[1] + o[1], c[2] + o[2] };
	}

	/** @return the fractional coordinates of a position in the cell */
	private static double[] fractional(MDBox box, double[] p) {
		double[] o = box.getOrigin(true);
		return box.toLattice(new double[] { p[0] - o[0], p[1] - o[1], p[2] - o[2] });
	}

	/** @return the translations the atoms are drawn at: the home cell, and its images when shown */
	private static List<double[]> cellShifts(MDBox box, ViewSettings vs) {
		List<double[]> shifts = new ArrayList<>();
		shifts.add(new double[3]);
		if (box == null || !vs.isDisplayPeriodicCell()) {
			return shifts;
		}
		int[] n = vs.getCellCount();
		for (int i = 0; i < Math.max(1, n[0]); i++) {
			for (int j = 0; j < Math.max(1, n[1]); j++) {
				for (int k = 0; k < Math.max(1, n[2]); k++) {
					if (i != 0 || j != 0 || k != 0) {
						shifts.add(box.toCartesian(new double[] { i, j, k }));
					}
				}
			}
		}
		return shifts;
	}

	/**
	 * @param cs a sample
	 * @return the dipole vector (Debye) of the last calculation in its history that gives one, or
	 *         null
	 */
	private static Vector3d calculatedDipole(ChemicalSample cs) {
		SamplePart part = cs.getSamplePart(DataDictionary.CALCULATIONID);
		if (!(part instanceof CalculationHistory)) {
			return null;
		}
		CalculationHistory history = (CalculationHistory) part;
		for (int i = history.size() - 1; i >= 0; i--) {
			if (!history.isValid(i)) {
				continue;
			}
			double[] v = history.getDipoleVector(history.getPartRef(i));
			if (v != null && v.length >= 3) {
				return new Vector3d(v[0], v[1], v[2]);
			}
		}
		return null;
	}

	/**
	 * Draws the dipole as an arrow from the centre of the atoms, one Angstrom per Debye: the
	 * calculated dipole when the calculation history holds one, else the dipole of the partial
	 * charges (sum of charge times position about the centre).
	 */
	private void drawDipole(GL2 gl, Scene s, int[] lists) {
		if (!s.m_vs.getShowDipole() || s.m_order.isEmpty()) {
			return;
		}
		Vector3d center = new Vector3d();
		for (PartRef atom : s.m_order) {
			double[] p = s.m_xyz.get(atom);
			center.add(p[0], p[1], p[2]);
		}
		center.div(s.m_order.size());
		Vector3d mu = calculatedDipole(s.m_cs);
		if (mu == null) {
			// No calculated dipole: the dipole of the partial charges, e*Angstrom to Debye.
			mu = new Vector3d();
			for (PartRef atom : s.m_order) {
				Double q = s.m_atoms.getPartialCharge(atom);
				if (q != null) {
					double[] p = s.m_xyz.get(atom);
					mu.add(new Vector3d(p[0], p[1], p[2]).sub(center).mul(q));
				}
			}
			mu.mul(4.80320);
		}
		double length = mu.length();
		if (length < 1e-6) {
			return;
		}
		gl.glColor4f(1f, 0.5f, 0f, 1f);
		arrow(gl, s, lists, center, mu, 0.06, 0.4, 0.2);
	}

	/** Draws an arrow from a point along a vector: a shaft and a head facing the camera. */
	private static void arrow(GL2 gl, Scene s, int[] lists, Vector3d from, Vector3d vector, double radius, double head,
			double halfWidth) {
		if (vector.lengthSquared() < 1e-12) {
			return;
		}
		Vector3d tip = new Vector3d(vector).add(from);
		Vector3d headStart = new Vector3d(vector).normalize(Math.max(0, vector.length() - head)).add(from);
		cylinder(gl, lists[2], from, headStart, radius);
		gl.glBegin(GL.GL_TRIANGLES);
		Vector3d side = new Vector3d(vector).cross(new Vector3d(s.m_vs.getCameraPosition()).sub(from));
		if (side.lengthSquared() > 1e-12) {
			side.normalize(halfWidth);
			gl.glNormal3d(0, 0, 1);
			gl.glVertex3d(headStart.x + side.x, headStart.y + side.y, headStart.z + side.z);
			gl.glVertex3d(headStart.x - side.x, headStart.y - side.y, headStart.z - side.z);
			gl.glVertex3d(tip.x, tip.y, tip.z);
		}
		gl.glEnd();
	}

	/**
	 * Analyze &gt; Velocity Vectors: each atom whose view draws its vector gets an arrow of the
	 * distance it goes in {@link #VELOCITY_VECTOR_TIME} at the velocity of the frame shown, coloured
	 * by its view's ColorVectorBy: 9 the speed on the stored legend's scale, 10 one colour (the
	 * text colour), else the atom's colour.
	 */
	private void drawVelocityVectors(GL2 gl, Scene s, int[] lists) {
		Map<PartRef, Vector3d> vectors = new HashMap<>();
		double low = Double.MAX_VALUE;
		double high = -Double.MAX_VALUE;
		for (PartRef atom : s.m_order) {
			PartRef view = s.m_atomView == null ? null : s.m_atomView.getEffectiveView(atom, m_windowPartRef);
			double[] v = s.getInt(view, AtomView.DRAW_VELOCITY_VECTOR, 0) != 0 ? s.m_atoms.getVelocity(atom) : null;
			if (v != null && v.length >= 3) {
				vectors.put(atom, new Vector3d(v[0], v[1], v[2]));
				low = Math.min(low, vectors.get(atom).length());
				high = Math.max(high, vectors.get(atom).length());
			}
		}
		if (s.m_vectorLegend != null && !vectors.isEmpty()) {
			s.m_vectorLegend.setAutoRange(low, high);
		}
		for (Map.Entry<PartRef, Vector3d> e : vectors.entrySet()) {
			PartRef view = s.m_atomView.getEffectiveView(e.getKey(), m_windowPartRef);
			int colorBy = s.getInt(view, AtomView.COLOR_VECTOR_BY, 0);
			gl.glColor4fv(colorBy == 9 && s.m_vectorLegend != null
					? rgba(s.m_vectorLegend.getColor(e.getValue().length()).getRGBColorComponents(null))
					: colorBy == 10 ? s.m_vs.getTextColor() : s.m_color.get(e.getKey()), 0);
			double[] p = s.m_xyz.get(e.getKey());
			arrow(gl, s, lists, new Vector3d(p[0], p[1], p[2]), e.getValue().mul(VELOCITY_VECTOR_TIME), 0.06, 0.4, 0.2);
		}
	}

	// ---- boxes

	private static void drawCell(GL2 gl, ChemicalSample cs, ViewSettings vs) {
		MDBox box = cs.getMDBox();
		if (box == null) {
			double[][][] boxes = crystalBoxes(cs, vs);
			for (int i = 0; i < boxes.length; i++) {
				if (boxes[i] != null) {
					gl.glColor4fv(i == 2 ? ASYMMETRIC_COLOR : CELL_COLOR, 0);
					gl.glLineWidth(i == 1 ? 2.5f : 1.5f);
					drawBoxEdges(gl, boxes[i]);
				}
			}
			return;
		}
		gl.glColor4fv(CELL_COLOR, 0);
		if (vs.isShowUnitCellBoundaries()) {
			gl.glLineWidth(1.5f);
			drawBoxEdges(gl, cellCorners(box, new int[] { 1, 1, 1 }));
		}
		if (vs.isShowLatticeBoundaries() && vs.isDisplayPeriodicCell()) {
			gl.glLineWidth(2.5f);
			drawBoxEdges(gl, cellCorners(box, vs.getCellCount()));
		}
	}

	/**
	 * The boxes of a crystal without an MD box, in its own cell, as the view ticks them.
	 * @return the corners of the unit cell, of the lattice bounds and of the asymmetric unit, each
	 *         null when not ticked or not known
	 */
	static double[][][] crystalBoxes(ChemicalSample cs, ViewSettings vs) {
		double[][][] boxes = new double[3][][];
		Crystals crystals = (Crystals) cs.getSamplePart(DataDictionary.CRYSTALID);
		PartRef crystal = crystals == null ? null : crystals.getCrystal();
		MDBox cell = crystal == null ? null : crystals.getCell(crystal);
		if (cell == null) {
			return boxes;
		}
		SampleProperty range = crystals.getProperty("LatticeRange");
		SampleProperty asym = crystals.getProperty("asymmetric_edges");
		double[] r = range instanceof DoubleProperty ? ((DoubleProperty) range).getAsDoubles(crystal) : null;
		double[] e = asym instanceof DoubleProperty ? ((DoubleProperty) asym).getAsDoubles(crystal) : null;
		if (vs.isShowUnitCellBoundaries()) {
			boxes[0] = fractionCorners(cell, new double[3], new double[] { 1, 1, 1 });
		}
		if (vs.isShowLatticeBoundaries() && r != null && r.length == 6) {
			boxes[1] = fractionCorners(cell, r, new double[] { r[3], r[4], r[5] });
		}
		if (vs.isShowAsymmetricCell() && e != null && e.length == 3) {
			boxes[2] = fractionCorners(cell, new double[3], new double[] { e[0] / cell.getA(), e[1] / cell.getB(),
					e[2] / cell.getC() });
		}
		return boxes;
	}

	/** @return the corners of the box from..to in fractions of a cell at the origin, indexed by bits (a, b, c) */
	private static double[][] fractionCorners(MDBox cell, double[] from, double[] to) {
		double[][] corners = new double[8][];
		for (int i = 0; i < 8; i++) {
			corners[i] = cell.toCartesian(new double[] { (i & 1) == 0 ? from[0] : to[0], (i & 2) == 0 ? from[1] : to[1],
					(i & 4) == 0 ? from[2] : to[2] });
		}
		return corners;
	}

	/** @return the corners of n[0] x n[1] x n[2] cells, indexed by bits (a, b, c) */
	private static double[][] cellCorners(MDBox box, int[] n) {
		double[] o = box.getOrigin(true);
		double[][] corners = new double[8][];
		for (int i = 0; i < 8; i++) {
			double[] f = box.toCartesian(new double[] { (i & 1) * Math.max(1, n[0]), ((i >> 1) & 1) * Math.max(1, n[1]),
					((i >> 2) & 1) * Math.max(1, n[2]) });
			corners[i] = new double[] { o[0] + f[0], o[1] + f[1], o[2] + f[2] };
		}
		return corners;
	}

	private void drawDisplayBox(GL2 gl) {
		double[] c = m_displayBoxCenter;
		double[] s = m_displayBoxSize;
		if (c == null || s == null) {
			return;
		}
		double[][] corners = new double[8][];
		for (int i = 0; i < 8; i++) {
			corners[i] = new double[] { c[0] + ((i & 1) - 0.5) * s[0], c[1] + (((i >> 1) & 1) - 0.5) * s[1],
					c[2] + (((i >> 2) & 1) - 0.5) * s[2] };
		}
		gl.glColor4fv(BOX_COLOR, 0);
		gl.glLineWidth(2f);
		drawBoxEdges(gl, corners);
	}

	// ---- surfaces

	/**
	 * @param type a surface type, or null
	 * @return the values whose iso-surfaces a grid of that type shows (atomic units, as grid
	 *         files hold them)
	 */
	static double[] isoValues(SurfaceType type) {
		if (type == null) {
			return new double[] { 0.002 };
		}
		switch (type) {
		case MOLECULAR_ORBITAL:
		case TRANSITION_AMPLITUDE:
			return new double[] { 0.05, -0.05 };
		case SPIN_DENSITY:
			return new double[] { 0.002, -0.002 };
		case ELECTROSTATIC:
			return new double[] { 0.03, -0.03 };
		default:
			return new double[] { 0.002 };
		}
	}

	/**
	 * The colour of a surface value as the surface legend shows it: the negative or positive
	 * colour of the colour table for two-colour surfaces, the band of the colour table holding the
	 * value for cartographic colouring, else the value's place on the continuous scale between the
	 * first and last threshold.
	 */
	static float[] surfaceColor(GraphicsFiles gf, PartRef surface, ColorMappingStyle style, double value) {
		SurfaceType type = gf.getKnownSurfaceType(surface);
		float[][] table = gf.getTableColors(surface);
		double[] thresholds = gf.getTableThreshold(surface);
		if (style == ColorMappingStyle.TWO_COLORS && type != null) {
			int index = value < 0 ? type.getNegativeColorIndex() : type.getPositiveColorIndex();
			return rgba(table[Math.min(index, table.length - 1)]);
		}
		if (style == ColorMappingStyle.CARTOGRAPHIC) {
			int band = 0;
			while (band + 1 < thresholds.length - 1 && value >= thresholds[band + 1]) {
				band++;
			}
			return rgba(table[Math.min(band, table.length - 1)]);
		}
		float[][] scale = gf.getContinuousColors();
		double lo = thresholds[0], hi = thresholds[thresholds.length - 1];
		double t = hi > lo ? (value - lo) / (hi - lo) : 0.5;
		t = Math.max(0, Math.min(1, t)) * (scale.length - 1);
		int i = Math.min(scale.length - 2, (int) t);
		double u = t - i;
		float[] c = new float[3];
		for (int k = 0; k < 3; k++) {
			c[k] = (float) (scale[i][k] + u * (scale[i + 1][k] - scale[i][k]));
		}
		return rgba(c);
	}

	/** The geometry of a surface, read again when its file changed or a reload was asked. */
	private SurfaceGeometry surfaceGeometry(ChemicalSample cs, GraphicsFiles gf, PartRef surface) {
		SurfaceGeometry g = m_surfaceGeometry.get(surface);
		boolean reload = gf.takeReloadRequest(surface);
		if (gf.getPolyData(surface) != null) {
			if (g == null || reload) {
				vtk.vtkPolyData[] pd = gf.getPolyData(surface);
				g = SurfaceGeometry.fromPolyData(pd[0], pd.length > 1 ? pd[1] : null);
				m_surfaceGeometry.put(surface, g);
			}
			return g;
		}
		SampleProperty fileColumn = gf.getProperty(GraphicsFiles.FILENAME);
		String stored = fileColumn != null && fileColumn.isValid(surface) ? fileColumn.getAsString(surface) : null;
		File file = SurfaceGeometry.locate(cs, stored);
		if (file == null) {
			return null;
		}
		double[] iso = isoValues(gf.getKnownSurfaceType(surface));
		if (g == null || reload || !file.equals(g.m_file) || file.lastModified() != g.m_modified
				|| !java.util.Arrays.equals(iso, g.m_isoValues)) {
			try {
				g = SurfaceGeometry.read(file, iso);
			} catch (IOException e) {
				logger.warn("Surface " + gf.getName(surface, true) + " not drawn: " + e.getMessage());
				g = new SurfaceGeometry();
				g.m_file = file;
				g.m_modified = file.lastModified();
				g.m_isoValues = iso;
			}
			m_surfaceGeometry.put(surface, g);
		}
		return g;
	}

	/**
	 * Draws the visible surfaces of the sample in this window with their attributes: shaded (1),
	 * wire frame (2) or dotted (3), front and back faces, transparency, colour mapping and label.
	 * Dot surfaces are drawn as dots in the colours of their atoms.
	 */
	private void drawSurfaces(GL2 gl, Scene s) {
		SamplePart part = s.m_cs.getSamplePart(DataDictionary.GRAPHICSFILESID);
		if (!(part instanceof GraphicsFiles) || part.size() == 0 || !s.m_vs.getShowSurfaces() || m_windowPartRef == null) {
			return;
		}
		GraphicsFiles gf = (GraphicsFiles) part;
		SurfaceView views = s.m_cs.getSurfaceViewTable();
		List<Object[]> labels = new ArrayList<>();
		for (boolean transparentPass : new boolean[] { false, true }) {
			for (int r = 0; r < gf.size(); r++) {
				if (!gf.isValid(r)) {
					continue;
				}
				PartRef surface = gf.getPartRef(r);
				PartRef view = gf.getSurfaceView(surface, m_windowPartRef);
				if (view == null || !views.isVisible(view)) {
					continue;
				}
				boolean transparent = views.getInt(view, SurfaceView.TRANSPARENCY, 0) != 0;
				if (transparent != transparentPass) {
					continue;
				}
				SurfaceGeometry g = surfaceGeometry(s.m_cs, gf, surface);
				if (g == null) {
					continue;
				}
				int style = views.getInt(view, SurfaceView.SURFACE_STYLE, 1);
				SurfaceType type = gf.getKnownSurfaceType(surface);
				ColorMappingStyle mapping = type != null && type.isTwoColorsStyle() ? ColorMappingStyle.TWO_COLORS
						: ColorMappingStyle.forCode(views.getColorMappingStyle(view));
				float alpha = transparent ? 0.45f : 1f;
				gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
				if (transparent) {
					gl.glEnable(GL.GL_BLEND);
					gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
					gl.glDepthMask(false);
				}
				gl.glLightModeli(GL2.GL_LIGHT_MODEL_TWO_SIDE, 1);
				boolean front = views.getInt(view, SurfaceView.SHOW_FRONT, 1) != 0;
				boolean back = views.getInt(view, SurfaceView.SHOW_BACK, 1) != 0;
				if (style == 1 && front != back) {
					gl.glEnable(GL.GL_CULL_FACE);
					gl.glCullFace(front ? GL.GL_BACK : GL.GL_FRONT);
				}
				if (g.m_dots != null) {
					drawDots(gl, s, g, alpha);
				}
				if (style != 1 || front || back) {
					int[] planes = { views.getInt(view, SurfaceView.YZ_PLANES, 0), views.getInt(view, SurfaceView.XZ_PLANES, 0),
							views.getInt(view, SurfaceView.XY_PLANES, 0) };
					drawPieces(gl, gf, surface, g, style, planes, mapping, alpha);
					drawPolygons(gl, gf, surface, g, style, mapping, alpha);
				}
				gl.glPopAttrib();
				if (views.getInt(view, SurfaceView.DISPLAY_LABEL, 0) != 0) {
					double[] c = g.center();
					if (c != null) {
						labels.add(new Object[] { c, gf.getName(surface, true) });
					}
				}
			}
		}
		if (!labels.isEmpty()) {
			gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
			gl.glDisable(GLLightingFunc.GL_LIGHTING);
			gl.glDisable(GL.GL_DEPTH_TEST);
			gl.glColor4fv(s.m_vs.getTextColor(), 0);
			for (Object[] label : labels) {
				double[] w = s.m_vs.project((double[]) label[0], ViewSettings.ScreenYStyle.OPENGL);
				if (w[2] >= 0 && w[2] <= 1) {
					gl.glWindowPos2d(w[0], w[1]);
					m_glut.glutBitmapString(GLUT.BITMAP_HELVETICA_12, (String) label[1]);
				}
			}
			gl.glPopAttrib();
		}
	}

	private static void drawDots(GL2 gl, Scene s, SurfaceGeometry g, float alpha) {
		gl.glDisable(GLLightingFunc.GL_LIGHTING);
		gl.glPointSize(2.5f);
		gl.glBegin(GL.GL_POINTS);
		for (int i = 0; i < g.m_dotAtoms.length; i++) {
			float[] c = null;
			if (g.m_dotAtoms[i] >= 0) {
				PartRef atom = PartRef.getPartRef(DataDictionary.ATOMID, Integer.valueOf(g.m_dotAtoms[i]));
				c = s.m_color.get(atom);
				if (c == null && s.m_atoms.IDtoIndex(atom) >= 0) {
					c = elementColor(s.m_atoms.getAtomicNumber(atom));
				}
			}
			if (c == null) {
				c = new float[] { 0.8f, 0.8f, 0.8f, 1f };
			}
			gl.glColor4f(c[0], c[1], c[2], alpha);
			gl.glVertex3f(g.m_dots[i * 3], g.m_dots[i * 3 + 1], g.m_dots[i * 3 + 2]);
		}
		gl.glEnd();
	}

	/** Spacing (angstrom) of the contour planes of a wire frame. */
	private static final double CONTOUR_SPACING = 0.5;

	/**
	 * Draws the iso-surfaces of a grid: shaded triangles, their edges (wire frame), or their
	 * corners (dotted). A wire frame with planes chosen (planes[axis] != 0: YZ, XZ, XY) is drawn
	 * as the surface's contours on planes across that axis.
	 */
	private static void drawPieces(GL2 gl, GraphicsFiles gf, PartRef surface, SurfaceGeometry g, int style, int[] planes,
			ColorMappingStyle mapping, float alpha) {
		boolean contours = style == 2 && (planes[0] != 0 || planes[1] != 0 || planes[2] != 0);
		for (SurfaceGeometry.Piece piece : g.m_pieces) {
			float[] c = surfaceColor(gf, surface, mapping, piece.m_value);
			gl.glColor4f(c[0], c[1], c[2], alpha);
			float[] v = piece.m_vertices;
			float[] n = piece.m_normals;
			if (contours) {
				gl.glDisable(GLLightingFunc.GL_LIGHTING);
				gl.glBegin(GL.GL_LINES);
				for (int axis = 0; axis < 3; axis++) {
					if (planes[axis] != 0) {
						contourLines(gl, v, axis);
					}
				}
				gl.glEnd();
				continue;
			}
			if (style == 3) {
				gl.glDisable(GLLightingFunc.GL_LIGHTING);
				gl.glPointSize(2f);
				gl.glBegin(GL.GL_POINTS);
			} else {
				gl.glPolygonMode(GL.GL_FRONT_AND_BACK, style == 2 ? GL2.GL_LINE : GL2.GL_FILL);
				gl.glBegin(GL.GL_TRIANGLES);
			}
			for (int i = 0; i + 2 < v.length; i += 3) {
				gl.glNormal3f(n[i], n[i + 1], n[i + 2]);
				gl.glVertex3f(v[i], v[i + 1], v[i + 2]);
			}
			gl.glEnd();
		}
	}

	/** Emits, as line pairs, where the triangles cross the planes across an axis. */
	private static void contourLines(GL2 gl, float[] v, int axis) {
		for (int t = 0; t + 8 < v.length; t += 9) {
			double lo = Math.min(v[t + axis], Math.min(v[t + 3 + axis], v[t + 6 + axis]));
			double hi = Math.max(v[t + axis], Math.max(v[t + 3 + axis], v[t + 6 + axis]));
			for (double level = Math.ceil(lo / CONTOUR_SPACING) * CONTOUR_SPACING; level < hi; level += CONTOUR_SPACING) {
				for (int e = 0; e < 3; e++) {
					int a = t + e * 3, b = t + (e + 1) % 3 * 3;
					double da = v[a + axis] - level, db = v[b + axis] - level;
					if ((da < 0) != (db < 0)) {
						double f = da / (da - db);
						gl.glVertex3d(v[a] + f * (v[b] - v[a]), v[a + 1] + f * (v[b + 1] - v[a + 1]), v[a + 2] + f * (v[b + 2] - v[a + 2]));
					}
				}
			}
		}
	}

	private static void drawPolygons(GL2 gl, GraphicsFiles gf, PartRef surface, SurfaceGeometry g, int style,
			ColorMappingStyle mapping, float alpha) {
		if (g.m_polygons.isEmpty()) {
			return;
		}
		gl.glDisable(GLLightingFunc.GL_LIGHTING);
		gl.glPolygonMode(GL.GL_FRONT_AND_BACK, style == 2 ? GL2.GL_LINE : GL2.GL_FILL);
		for (int p = 0; p < g.m_polygons.size(); p++) {
			double[][] poly = g.m_polygons.get(p);
			double[] values = g.m_polygonValues.get(p);
			gl.glBegin(style == 3 ? GL.GL_POINTS : GL2.GL_POLYGON);
			for (int k = 0; k < poly.length; k++) {
				float[] c = surfaceColor(gf, surface, mapping == ColorMappingStyle.TWO_COLORS ? ColorMappingStyle.CONTINUOUS : mapping, values[k]);
				gl.glColor4f(c[0], c[1], c[2], alpha);
				gl.glVertex3d(poly[k][0], poly[k][1], poly[k][2]);
			}
			gl.glEnd();
		}
	}

	/** Draws the 12 edges of a box given by corners indexed by bits (x, y, z). */
	private static void drawBoxEdges(GL2 gl, double[][] corners) {
		gl.glBegin(GL.GL_LINES);
		for (int i = 0; i < 8; i++) {
			for (int bit = 1; bit < 8; bit <<= 1) {
				if ((i & bit) == 0) {
					double[] p = corners[i];
					double[] q = corners[i | bit];
					gl.glVertex3d(p[0], p[1], p[2]);
					gl.glVertex3d(q[0], q[1], q[2]);
				}
			}
		}
		gl.glEnd();
	}

	// ---- selection and labels

	private void drawSelection(GL2 gl, Scene s, int[] lists) {
		// Previews select every atom for their operations; only a partial selection is marked there.
		if (s.m_selected.isEmpty() || (m_useCase == UseCase.PREVIEW && s.m_selected.size() == s.m_order.size())) {
			return;
		}
		gl.glColor4fv(SELECTION_COLOR, 0);
		gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_LINE);
		gl.glLineWidth(1f);
		for (PartRef atom : s.m_selected) {
			double[] p = s.m_xyz.get(atom);
			double r = Math.max(0.35, s.m_radius.get(atom) * 1.1);
			gl.glPushMatrix();
			gl.glTranslated(p[0], p[1], p[2]);
			gl.glScaled(r, r, r);
			gl.glCallList(lists[1]);
			gl.glPopMatrix();
		}
		gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_FILL);
	}

	private void drawAtomLabels(GL2 gl, Scene s) {
		if (s.m_atomView == null) {
			return;
		}
		float[] textColor = s.m_vs.getTextColor();
		// Labels sit right of the sphere: the camera's right direction in world coordinates.
		Vector3d right = new Matrix4d(s.m_vs.getViewMatrix()).invert().transformDirection(new Vector3d(1, 0, 0))
				.normalize();
		gl.glDisable(GL.GL_DEPTH_TEST);
		for (PartRef atom : s.m_order) {
			PartRef view = s.m_atomView.getEffectiveView(atom, m_windowPartRef);
			String label = atomLabel(s, atom, view);
			if (label.isEmpty()) {
				continue;
			}
			boolean atomColored = s.getInt(view, AtomView.COLOR_LABEL_WITH, 0) == 0;
			gl.glColor4fv(atomColored ? s.m_color.get(atom) : textColor, 0);
			double[] p = s.m_xyz.get(atom);
			double r = Math.max(0.15, s.m_radius.get(atom));
			double[] w = s.m_vs.project(new double[] { p[0] + right.x * r, p[1] + right.y * r, p[2] + right.z * r },
					ViewSettings.ScreenYStyle.OPENGL);
			if (w[2] < 0 || w[2] > 1) {
				continue;
			}
			gl.glWindowPos2d(w[0] + 3, w[1] - 4);
			m_glut.glutBitmapString(GLUT.BITMAP_HELVETICA_12, label);
		}
		gl.glEnable(GL.GL_DEPTH_TEST);
	}

	private static String atomLabel(Scene s, PartRef atom, PartRef view) {
		StringBuilder sb = new StringBuilder();
		Atoms atoms = s.m_atoms;
		for (int i = 0; i < AtomView.LABEL_COLUMNS.length; i++) {
			if (s.getInt(view, AtomView.LABEL_COLUMNS[i], 0) <= 0) {
				continue;
			}
			String part;
			switch (i) {
			case 0:
				part = atoms.getAtomSymbol(atom);
				break;
			case 1:
				part = atoms.getAtomSymbol(atom) + atom.getPartIDasInt();
				break;
			case 2:
				int q = atoms.getFormalCharge(atom);
				part = q == 0 ? "" : (q > 0 ? "+" + q : Integer.toString(q));
				break;
			case 3:
				Double pc = atoms.getPartialCharge(atom);
				part = pc == null ? "" : String.format(Locale.ROOT, "%.3f", pc);
				break;
			case 4:
				Character ch = atoms.getConfiguration(atom);
				part = ch == null ? "" : ch.toString();
				break;
			case 5:
				part = atoms.getHybridizationString(atom);
				break;
			case 6:
				part = atoms.isLocked(atom) ? "L" : "";
				break;
			case 7:
				part = atoms.getAtomName(atom);
				break;
			default:
				part = Integer.toString(atom.getPartIDasInt());
				break;
			}
			if (part != null && !part.isEmpty()) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	private void drawGeometryLabels(GL2 gl, Scene s) {
		GeometryLabel[] tables = { s.m_cs.getDistanceLabelTable(), s.m_cs.getAngleLabelTable(),
				s.m_cs.getDihedralLabelTable() };
		float[] textColor = s.m_vs.getTextColor();
		gl.glEnable(GL2.GL_LINE_STIPPLE);
		gl.glLineStipple(2, (short) 0x3333);
		gl.glLineWidth(1.5f);
		for (int t = 0; t < tables.length; t++) {
			GeometryLabel table = tables[t];
			if (table == null) {
				continue;
			}
			for (int i = 0; i < table.size(); i++) {
				if (!table.isValid(i)) {
					continue;
				}
				PartRef label = table.getPartRef(i);
				PartRef[] atoms = table.getAtoms(label);
				boolean shown = atoms.length >= 2;
				for (PartRef a : atoms) {
					shown &= s.m_xyz.containsKey(a);
				}
				if (!shown) {
					continue;
				}
				gl.glColor4fv(textColor, 0);
				gl.glBegin(GL.GL_LINE_STRIP);
				double[] c = new double[3];
				for (PartRef a : atoms) {
					double[] p = s.m_xyz.get(a);
					gl.glVertex3d(p[0], p[1], p[2]);
					for (int k = 0; k < 3; k++) {
						c[k] += p[k] / atoms.length;
					}
				}
				gl.glEnd();
				double value = table.measureValue(label);
				if (Double.isNaN(value)) {
					continue;
				}
				// Distances in Angstrom, angles in degrees.
				String text = String.format(Locale.ROOT, t == 0 ? "%.3f" : "%.1f", value);
				gl.glDisable(GL.GL_DEPTH_TEST);
				gl.glRasterPos3d(c[0], c[1], c[2]);
				m_glut.glutBitmapString(GLUT.BITMAP_HELVETICA_12, text);
				gl.glEnable(GL.GL_DEPTH_TEST);
			}
		}
		gl.glDisable(GL2.GL_LINE_STIPPLE);
	}

	// ---- 2D overlay

	private void drawOverlay(GL2 gl, ViewSettings vs, Scene s) {
		int[] vp = vs.getViewport();
		gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// AWT window coordinates: y down from the top.
		gl.glOrtho(vp[0], vp[0] + vp[2], vp[1] + vp[3], vp[1], -1, 1);
		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glDisable(GL.GL_DEPTH_TEST);
		float[] textColor = vs.getTextColor();
		ViewSettings.ScreenRange range = vs.getSelectionRange();
		if (range != null) {
			gl.glColor4fv(SELECTION_COLOR, 0);
			gl.glLineWidth(1f);
			gl.glBegin(GL.GL_LINE_LOOP);
			gl.glVertex2d(range.getMinX(), range.getMinY());
			gl.glVertex2d(range.getMaxX(), range.getMinY());
			gl.glVertex2d(range.getMaxX(), range.getMaxY());
			gl.glVertex2d(range.getMinX(), range.getMaxY());
			gl.glEnd();
		}
		ViewSettings.ScreenRange pencil = vs.getPencilLine();
		if (pencil != null) {
			gl.glColor4fv(textColor, 0);
			gl.glLineWidth(2f);
			gl.glBegin(GL.GL_LINES);
			gl.glVertex2d(pencil.getStart().x, pencil.getStart().y);
			gl.glVertex2d(pencil.getEnd().x, pencil.getEnd().y);
			gl.glEnd();
		}
		if (m_customText != null && !m_customText.isEmpty()) {
			gl.glColor4fv(textColor, 0);
			int y = vp[1] + 16;
			for (String line : m_customText.split("\n")) {
				gl.glRasterPos2d(vp[0] + 6, y);
				m_glut.glutBitmapString(GLUT.BITMAP_HELVETICA_12, line);
				y += 14;
			}
		}
		int right = vp[0] + vp[2] - 90;
		for (ColorLegend legend : new ColorLegend[] { s.m_atomLegend, s.m_vectorLegend }) {
			if (legend != null) {
				drawLegend(gl, legend, right, vp[1] + 30, textColor);
				right -= 110;
			}
		}
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glPopMatrix();
		gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
	}

	/**
	 * Draws a colour legend as a bar of its colour steps, low value at the bottom, high at the
	 * top, its quantity above (window coordinates, y down).
	 */
	private void drawLegend(GL2 gl, ColorLegend legend, int x, int top, float[] textColor) {
		int height = 160;
		double step = (double) height / legend.getSteps();
		gl.glBegin(GL2.GL_QUADS);
		for (int i = 0; i < legend.getSteps(); i++) {
			gl.glColor4fv(rgba(legend.getStepColor(i).getRGBColorComponents(null)), 0);
			gl.glVertex2d(x, top + height - i * step);
			gl.glVertex2d(x + 16, top + height - i * step);
			gl.glVertex2d(x + 16, top + height - (i + 1) * step);
			gl.glVertex2d(x, top + height - (i + 1) * step);
		}
		gl.glEnd();
		gl.glColor4fv(textColor, 0);
		gl.glRasterPos2d(x - 30, top - 8);
		m_glut.glutBitmapString(GLUT.BITMAP_HELVETICA_12, legend.getName());
		gl.glRasterPos2d(x + 20, top + 10);
		m_glut.glutBitmapString(GLUT.BITMAP_HELVETICA_12, String.format(Locale.ROOT, "%.4g", legend.getHighLimit()));
		gl.glRasterPos2d(x + 20, top + height);
		m_glut.glutBitmapString(GLUT.BITMAP_HELVETICA_12, String.format(Locale.ROOT, "%.4g", legend.getLowLimit()));
	}
}
