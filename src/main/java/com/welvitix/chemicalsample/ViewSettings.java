package com.welvitix.chemicalsample;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.AxisAngle4d;
import org.joml.Matrix4d;
import org.joml.Matrix4dc;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.joml.Vector3f;

import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The runtime display state of one window of a sample: the camera (position, up vector, view
 * and rotation centres), perspective or orthographic projection, viewport, trackball and mouse
 * state, rubber-band and pencil lines, periodic-cell display options, builder choices and the
 * render caches. It also holds the application-wide default display attributes that new
 * windows start from.
 */
public class ViewSettings {

	private static final Logger logger = LogManager.getLogger(ViewSettings.class);

	/** Up vector of a reset view. */
	public static final Vector3dc INITIAL_CAMERA_UP = new Vector3d(0, 1, 0);

	/** Field of view (vertical, degrees) of the perspective projection. */
	private static final double FOVY = 30.0;

	/** How a view is set from a bounding box. */
	public enum ResetViewStyle {
		/** Keep the orientation, centre the box and fit it in the window. */
		FIT,
		/** Return to the initial orientation and fit the box. */
		RESET,
		/** Keep the orientation and distance, only centre the box. */
		CENTER
	}

	/** The coordinate system of a rotation axis. */
	public enum CoordinateSpace {
		/** Axes of the screen (x right, y up, z towards the viewer). */
		VIEW,
		/** Axes of the model. */
		WORLD
	}

	/** Direction of the screen y axis. */
	public enum ScreenYStyle {
		/** y grows downwards from the top (AWT). */
		AWT,
		/** y grows upwards from the bottom (OpenGL). */
		OPENGL
	}

	/** A listener told when the view changes. */
	public interface ViewListener {
		/** Called after the camera or projection changed. */
		void viewChanged();
	}

	/** A rectangle on the screen given by two corner points (AWT coordinates). */
	public static class ScreenRange {
		private final Point m_start;
		private final Point m_end;

		/**
		 * @param start the first corner
		 * @param end the opposite corner
		 */
		public ScreenRange(Point start, Point end) {
			m_start = new Point(start);
			m_end = new Point(end);
		}

		/** @return the first corner */
		public Point getStart() {
			return m_start;
		}

		/** @return the opposite corner */
		public Point getEnd() {
			return m_end;
		}

		/** @return the smallest x */
		public int getMinX() {
			return Math.min(m_start.x, m_end.x);
		}

		/** @return the largest x */
		public int getMaxX() {
			return Math.max(m_start.x, m_end.x);
		}

		/** @return the smallest y */
		public int getMinY() {
			return Math.min(m_start.y, m_end.y);
		}

		/** @return the largest y */
		public int getMaxY() {
			return Math.max(m_start.y, m_end.y);
		}

		/**
		 * @param x screen x
		 * @param y screen y
		 * @return true when the point is inside the rectangle
		 */
		public boolean contains(double x, double y) {
			return x >= getMinX() && x <= getMaxX() && y >= getMinY() && y <= getMaxY();
		}
	}

	private static AtomAttributes s_defaultAtomAttributes = new AtomAttributes();
	private static BondAttributes s_defaultBondAttributes = new BondAttributes();
	private static GroupAttributes s_defaultGroupAttributes = new GroupAttributes();
	private static GeometryLabelAttributes s_defaultGeomLabelAttributes;
	private static SurfaceAttributes s_defaultSurfaceAttributes = new SurfaceAttributes();

	private final ChemicalSample m_chemicalSample;
	private final PartRef m_windowRef;
	private final List<ViewListener> m_listeners = new ArrayList<>();

	private final Vector3d m_cameraPosition = new Vector3d(0, 0, 40);
	private final Vector3d m_cameraUp = new Vector3d(INITIAL_CAMERA_UP);
	private final Vector3d m_viewCenter = new Vector3d();
	private final Vector3d m_rotationCenter = new Vector3d();
	private final Vector3d m_initialCameraPosition = new Vector3d(0, 0, 40);
	private final Vector3d m_initialViewCenter = new Vector3d();
	private double m_sceneRadius = 10.0;

	private boolean m_ortho;
	private boolean m_fixedOrtho;
	private float m_orthographicScale = 10.0f;
	private int[] m_viewport = { 0, 0, 400, 400 };
	private final Matrix4d m_modelMatrix = new Matrix4d();
	private final Matrix4d m_viewMatrix = new Matrix4d();
	private final Matrix4d m_projectionMatrix = new Matrix4d();

	private boolean m_trackBallActive;
	private double m_trackBallRadius = 200.0;
	private double m_trackBallCenterX = 200.0;
	private double m_trackBallCenterY = 200.0;
	private boolean m_manipulateSelectedActive;
	private MouseMode m_mouseMode = MouseMode.ROTATE;
	private Point m_mouseDragPoint;
	private Point m_lastMousePoint;
	private ScreenRange m_selectionRange;
	private ScreenRange m_pencilLine;
	private Vector3f[] m_cleaveSurface;

	private boolean m_showUnitCellBoundaries = true;
	private boolean m_showLatticeBoundaries;
	private boolean m_showAsymmetricCell;
	private boolean m_wrapCellContent;
	private boolean m_displayPeriodicCell;
	private int[] m_cellCount = { 1, 1, 1 };

	private boolean m_ambientOcclusion;
	private boolean m_showRibbon = true;
	private boolean m_showSurfaces = true;
	private boolean m_graphVisibility = true;
	private boolean m_showDipole;
	private float[] m_backgroundColor = { 0f, 0f, 0f, 1f };
	private float[] m_textColor = { 1f, 1f, 1f, 1f };

	private boolean m_vertexRegenerationNeeded = true;
	private BondMap m_cachedBondMap;
	private PartRef[] m_cachedDisplayableAtoms;

	/**
	 * @param cs the sample
	 * @param windowRef the window row of the sample's WindowView table
	 */
	public ViewSettings(ChemicalSample cs, PartRef windowRef) {
		m_chemicalSample = cs;
		m_windowRef = windowRef;
		updateViewMatrix(false);
	}

	/**
	 * Makes the settings of a window fitted to a box.
	 * @param cs the sample
	 * @param windowRef the window
	 * @param box the box to show, may be null
	 */
	public ViewSettings(ChemicalSample cs, PartRef windowRef, BoundingBox box) {
		this(cs, windowRef);
		if (box != null) {
			setBoundingBox(box, ResetViewStyle.RESET);
		}
	}

	// ---- defaults

	/** @param a the display attributes new atom views start from */
	public static synchronized void setDefaultAtomAttributes(AtomAttributes a) {
		s_defaultAtomAttributes = new AtomAttributes(a);
	}

	/** @param a the display attributes new bond views start from */
	public static synchronized void setDefaultBondAttributes(BondAttributes a) {
		s_defaultBondAttributes = new BondAttributes(a);
	}

	/** @param a the default group display attributes */
	public static synchronized void setDefaultGroupAttributes(GroupAttributes a) {
		s_defaultGroupAttributes = new GroupAttributes(a);
	}

	/** @param a the default geometry label display attributes */
	public static synchronized void setDefaultGeomLabelAttributes(GeometryLabelAttributes a) {
		s_defaultGeomLabelAttributes = a;
	}

	/** @param a the default surface display attributes */
	public static synchronized void setDefaultSurfaceAttributes(SurfaceAttributes a) {
		s_defaultSurfaceAttributes = a;
	}

	/** @return the default atom attributes (shared instance) */
	static synchronized AtomAttributes getStaticDefaultAtomAttributes() {
		return s_defaultAtomAttributes;
	}

	/** @return the default bond attributes (shared instance) */
	static synchronized BondAttributes getStaticDefaultBondAttributes() {
		return s_defaultBondAttributes;
	}

	/** @return a copy of the default atom attributes */
	public AtomAttributes getDefaultAtomAttributes() {
		return new AtomAttributes(getStaticDefaultAtomAttributes());
	}

	/** @return a copy of the default bond attributes */
	public BondAttributes getDefaultBondAttributes() {
		return new BondAttributes(getStaticDefaultBondAttributes());
	}

	/** @return a copy of the default group attributes */
	public static synchronized GroupAttributes getDefaultGroupAttributes() {
		return new GroupAttributes(s_defaultGroupAttributes);
	}

	/** @return the default geometry label attributes, or null when none was set */
	public static synchronized GeometryLabelAttributes getDefaultGeomLabelAttributes() {
		return s_defaultGeomLabelAttributes;
	}

	/** @return the default surface attributes */
	public static synchronized SurfaceAttributes getDefaultSurfaceAttributes() {
		return s_defaultSurfaceAttributes;
	}

	// ---- identity and copies

	/** @return the sample */
	public ChemicalSample getChemicalSample() {
		return m_chemicalSample;
	}

	/** @return the window row of these settings */
	public PartRef getWindowView() {
		return m_windowRef;
	}

	/**
	 * @param target the sample of the copy
	 * @return a copy of every setting, for the same window row of another sample
	 */
	public ViewSettings copyAll(ChemicalSample target) {
		ViewSettings c = new ViewSettings(target, m_windowRef);
		copyOrientationAndRotationSettingsInto(c);
		c.m_initialCameraPosition.set(m_initialCameraPosition);
		c.m_initialViewCenter.set(m_initialViewCenter);
		c.m_sceneRadius = m_sceneRadius;
		c.m_fixedOrtho = m_fixedOrtho;
		c.m_viewport = m_viewport.clone();
		c.m_trackBallRadius = m_trackBallRadius;
		c.m_trackBallCenterX = m_trackBallCenterX;
		c.m_trackBallCenterY = m_trackBallCenterY;
		c.m_mouseMode = m_mouseMode;
		c.m_showUnitCellBoundaries = m_showUnitCellBoundaries;
		c.m_showLatticeBoundaries = m_showLatticeBoundaries;
		c.m_showAsymmetricCell = m_showAsymmetricCell;
		c.m_wrapCellContent = m_wrapCellContent;
		c.m_displayPeriodicCell = m_displayPeriodicCell;
		c.m_cellCount = m_cellCount.clone();
		c.m_ambientOcclusion = m_ambientOcclusion;
		c.m_showRibbon = m_showRibbon;
		c.m_showSurfaces = m_showSurfaces;
		c.m_graphVisibility = m_graphVisibility;
		c.m_showDipole = m_showDipole;
		c.m_backgroundColor = m_backgroundColor.clone();
		c.m_textColor = m_textColor.clone();
		c.updateViewMatrix(false);
		return c;
	}

	/**
	 * Copies the camera, centres and projection into other settings.
	 * @param other the settings to change
	 */
	public void copyOrientationAndRotationSettingsInto(ViewSettings other) {
		other.m_cameraPosition.set(m_cameraPosition);
		other.m_cameraUp.set(m_cameraUp);
		other.m_viewCenter.set(m_viewCenter);
		other.m_rotationCenter.set(m_rotationCenter);
		other.m_ortho = m_ortho;
		other.m_orthographicScale = m_orthographicScale;
		other.updateViewMatrix();
	}

	// ---- listeners

	/** @param l a listener told of view changes */
	public void addViewListener(ViewListener l) {
		if (l != null && !m_listeners.contains(l)) {
			m_listeners.add(l);
		}
	}

	/** @param l a listener to drop */
	public void removeListener(ViewListener l) {
		m_listeners.remove(l);
	}

	private void fireViewChanged() {
		for (ViewListener l : new ArrayList<>(m_listeners)) {
			try {
				l.viewChanged();
			} catch (RuntimeException e) {
				logger.error("View listener failed", e);
			}
		}
	}

	// ---- camera

	/** @return the camera position (live) */
	public Vector3d getCameraPosition() {
		return m_cameraPosition;
	}

	/** @param p the camera position */
	public void setCameraPosition(Vector3dc p) {
		m_cameraPosition.set(p);
	}

	/**
	 * @param x camera x
	 * @param y camera y
	 * @param z camera z
	 */
	public void setCameraPosition(double x, double y, double z) {
		m_cameraPosition.set(x, y, z);
	}

	/** @return the camera up vector (live) */
	public Vector3d getCameraUp() {
		return m_cameraUp;
	}

	/** @param up the camera up vector */
	public void setCameraUp(Vector3dc up) {
		m_cameraUp.set(up);
	}

	/**
	 * @param x up x
	 * @param y up y
	 * @param z up z
	 */
	public void setCameraUp(double x, double y, double z) {
		m_cameraUp.set(x, y, z);
	}

	/** @return the point the camera looks at (live) */
	public Vector3d getViewCenter() {
		return m_viewCenter;
	}

	/** @param c the point the camera looks at; the rotation centre follows */
	public void setViewCenter(Vector3dc c) {
		m_viewCenter.set(c);
		m_rotationCenter.set(c);
	}

	/**
	 * @param x centre x
	 * @param y centre y
	 * @param z centre z
	 */
	public void setViewCenter(double x, double y, double z) {
		setViewCenter(new Vector3d(x, y, z));
	}

	/** @return the point rotations turn around (live) */
	public Vector3d getRotationCenter() {
		return m_rotationCenter;
	}

	/** @param c the point rotations turn around */
	public void setRotationCenter(Vector3dc c) {
		m_rotationCenter.set(c);
	}

	/** @return the camera position of the last reset */
	public Vector3d getInitialCameraPosition() {
		return m_initialCameraPosition;
	}

	/** @return the view centre of the last reset */
	public Vector3d getInitialViewCenter() {
		return m_initialViewCenter;
	}

	/**
	 * Rotates a point about an origin, in place.
	 * @param q the rotation
	 * @param point the point, changed
	 * @param origin the centre of rotation
	 * @return the rotated point
	 */
	public static Vector3d rotatePointAroundOrigin(Quaterniondc q, Vector3d point, Vector3dc origin) {
		return point.sub(origin).rotate(q).add(origin);
	}

	/**
	 * Turns the camera about the rotation centre, so that the model appears turned by the angle
	 * about the axis.
	 * @param axis the axis
	 * @param space the axis' coordinate system
	 * @param degrees the angle
	 */
	public void rotateCamera(double[] axis, CoordinateSpace space, double degrees) {
		Vector3d a = new Vector3d(axis[0], axis[1], axis[2]);
		if (a.lengthSquared() == 0) {
			return;
		}
		if (space == CoordinateSpace.VIEW) {
			Matrix4d inv = new Matrix4d(getViewMatrix()).invert();
			inv.transformDirection(a);
		}
		a.normalize();
		Quaterniond q = new Quaterniond(new AxisAngle4d(Math.toRadians(-degrees), a));
		rotatePointAroundOrigin(q, m_cameraPosition, m_rotationCenter);
		rotatePointAroundOrigin(q, m_viewCenter, m_rotationCenter);
		m_cameraUp.rotate(q);
		updateViewMatrix();
	}

	/**
	 * Moves the camera along its line of sight (perspective) or changes the orthographic scale.
	 * @param factor positive moves away, negative closer; 0 only refreshes the matrices
	 */
	public void zoom(float factor) {
		double f = Math.exp(factor);
		if (m_ortho) {
			m_orthographicScale = (float) Math.max(1e-3, m_orthographicScale * f);
		} else {
			Vector3d eye = new Vector3d(m_cameraPosition).sub(m_viewCenter);
			double d = Math.max(1e-3, eye.length() * f);
			if (eye.lengthSquared() == 0) {
				eye.set(0, 0, 1);
			}
			eye.normalize(d);
			m_cameraPosition.set(m_viewCenter).add(eye);
		}
		updateViewMatrix();
	}

	/**
	 * Sets the view from a box.
	 * @param box the box
	 * @param style how the view changes
	 */
	public void setBoundingBox(BoundingBox box, ResetViewStyle style) {
		double[] c = box.getCenter();
		Vector3d center = new Vector3d(c[0], c[1], c[2]);
		m_sceneRadius = Math.max(box.getDiagonal() / 2.0, 1.0);
		double fitDistance = m_sceneRadius * 1.15 / Math.sin(Math.toRadians(FOVY / 2.0));
		Vector3d eye = new Vector3d(m_cameraPosition).sub(m_viewCenter);
		switch (style) {
		case RESET:
			m_cameraUp.set(INITIAL_CAMERA_UP);
			m_cameraPosition.set(center).add(0, 0, fitDistance);
			m_orthographicScale = (float) (m_sceneRadius * 1.15);
			m_initialCameraPosition.set(m_cameraPosition);
			m_initialViewCenter.set(center);
			break;
		case FIT:
			if (eye.lengthSquared() == 0) {
				eye.set(0, 0, 1);
			}
			m_cameraPosition.set(center).add(eye.normalize(fitDistance));
			m_orthographicScale = (float) (m_sceneRadius * 1.15);
			break;
		case CENTER:
		default:
			m_cameraPosition.set(center).add(eye);
			break;
		}
		m_viewCenter.set(center);
		m_rotationCenter.set(center);
		updateViewMatrix();
	}

	/** Recomputes the matrices and tells the listeners. */
	public void updateViewMatrix() {
		updateViewMatrix(true);
	}

	/**
	 * Recomputes the view and projection matrices.
	 * @param notify true to tell the view listeners
	 */
	public void updateViewMatrix(boolean notify) {
		if (new Vector3d(m_cameraPosition).sub(m_viewCenter).lengthSquared() < 1e-12) {
			m_cameraPosition.set(m_viewCenter).add(0, 0, 1);
		}
		m_viewMatrix.setLookAt(m_cameraPosition, m_viewCenter, m_cameraUp);
		updateProjection();
		if (notify) {
			fireViewChanged();
		}
	}

	private void updateProjection() {
		double w = Math.max(1, m_viewport[2]);
		double h = Math.max(1, m_viewport[3]);
		double aspect = w / h;
		double dist = new Vector3d(m_cameraPosition).sub(m_viewCenter).length();
		double far = dist + 4.0 * m_sceneRadius + 10.0;
		double near = Math.max(0.01, Math.min(dist - 4.0 * m_sceneRadius, dist * 0.5));
		if (m_ortho) {
			double hh = m_orthographicScale;
			m_projectionMatrix.setOrtho(-hh * aspect, hh * aspect, -hh, hh, Math.max(-far, -1e4), far + dist);
		} else {
			m_projectionMatrix.setPerspective(Math.toRadians(FOVY), aspect, near, far);
		}
	}

	/** @return the model matrix (identity: the model is in world coordinates) */
	public Matrix4dc getModelMatrix() {
		return m_modelMatrix;
	}

	/** @return the view matrix */
	public Matrix4dc getViewMatrix() {
		return m_viewMatrix;
	}

	/** @return the model-view matrix as the renderer loads it: 16 values, column by column */
	public double[] getModelViewMatrix() {
		return new Matrix4d(m_viewMatrix).mul(m_modelMatrix).get(new double[16]);
	}

	/** @return the projection matrix */
	public Matrix4dc getProjectionMatrix() {
		return m_projectionMatrix;
	}

	private Matrix4d getMVP() {
		return new Matrix4d(m_projectionMatrix).mul(m_viewMatrix).mul(m_modelMatrix);
	}

	/**
	 * @param world a point
	 * @param style the screen y direction
	 * @return window x, y and depth (0 near to 1 far)
	 */
	public double[] project(double[] world, ScreenYStyle style) {
		Vector3d out = new Vector3d();
		getMVP().project(world[0], world[1], world[2], m_viewport, out);
		if (style == ScreenYStyle.AWT) {
			out.y = m_viewport[1] + m_viewport[3] - (out.y - m_viewport[1]);
		}
		return new double[] { out.x, out.y, out.z };
	}

	/**
	 * @param world a point
	 * @param style the screen y direction
	 * @return window x, y and depth
	 */
	public double[] project(Vector3dc world, ScreenYStyle style) {
		return project(new double[] { world.x(), world.y(), world.z() }, style);
	}

	/**
	 * @param screen window x, y and depth
	 * @param style the screen y direction of x, y
	 * @return the world point
	 */
	public double[] unproject(double[] screen, ScreenYStyle style) {
		double y = screen[1];
		if (style == ScreenYStyle.AWT) {
			y = m_viewport[1] + m_viewport[3] - (y - m_viewport[1]);
		}
		Vector3d out = new Vector3d();
		getMVP().unproject(screen[0], y, screen[2], m_viewport, out);
		return new double[] { out.x, out.y, out.z };
	}

	/**
	 * @param point a window point
	 * @param style its y direction
	 * @return the world point under it at the depth of the view centre
	 */
	public double[] getWorldCoordinatesFromPoint(Point point, ScreenYStyle style) {
		double depth = project(m_viewCenter, ScreenYStyle.OPENGL)[2];
		return unproject(new double[] { point.x, point.y, depth }, style);
	}

	// ---- projection and window

	/** @return true for an orthographic projection */
	public boolean isOrtho() {
		return m_ortho;
	}

	/** @param ortho true for an orthographic projection (ignored when fixed) */
	public void setOrtho(boolean ortho) {
		if (!m_fixedOrtho) {
			m_ortho = ortho;
			updateViewMatrix();
		}
	}

	/** Makes the projection orthographic for good (graph windows). */
	public void setFixedOrtho() {
		m_ortho = true;
		m_fixedOrtho = true;
		updateViewMatrix(false);
	}

	/** @return half the height of the orthographic view, in world units */
	public float getOrthographicScale() {
		return m_orthographicScale;
	}

	/** @param scale half the height of the orthographic view */
	public void setOrthographicScale(float scale) {
		m_orthographicScale = scale;
	}

	/** @return the viewport x, y, width, height */
	public int[] getViewport() {
		return m_viewport.clone();
	}

	/** @param viewport x, y, width, height */
	public void updateViewport(int[] viewport) {
		m_viewport = viewport.clone();
		updateViewMatrix(false);
	}

	/**
	 * @param x viewport x
	 * @param y viewport y
	 * @param width viewport width
	 * @param height viewport height
	 */
	public void setWindowSize(int x, int y, int width, int height) {
		updateViewport(new int[] { x, y, width, height });
	}

	/** @return the window width */
	public int getWinWidth() {
		return m_viewport[2];
	}

	/** @return the window height */
	public int getWinHeight() {
		return m_viewport[3];
	}

	// ---- trackball and mouse

	/** @return true while the trackball rotates the view */
	public boolean isTrackballActive() {
		return m_trackBallActive;
	}

	/** @param active true while the trackball rotates the view */
	public void setTrackBallActive(boolean active) {
		m_trackBallActive = active;
	}

	/** @param radius trackball radius in pixels */
	public void setTrackBallRadius(double radius) {
		m_trackBallRadius = radius;
	}

	/** @return trackball radius in pixels */
	public double getTrackBallRadius() {
		return m_trackBallRadius;
	}

	/**
	 * @param x trackball centre x in pixels
	 * @param y trackball centre y in pixels
	 */
	public void setTrackBallCenterWindow(double x, double y) {
		m_trackBallCenterX = x;
		m_trackBallCenterY = y;
	}

	/** @return trackball centre x, y in pixels */
	public double[] getTrackBallCenterWindow() {
		return new double[] { m_trackBallCenterX, m_trackBallCenterY };
	}

	/** @return true when mouse tools move the selected atoms rather than the view */
	public boolean isManipulateSelectedActive() {
		return m_manipulateSelectedActive;
	}

	/** @param active true when mouse tools move the selected atoms */
	public void setManipulateSelectedActive(boolean active) {
		m_manipulateSelectedActive = active;
	}

	/** @return the mouse mode */
	public MouseMode getMouseMode() {
		return m_mouseMode;
	}

	/** @param mode the mouse mode */
	public void setMouseMode(MouseMode mode) {
		m_mouseMode = mode;
	}

	/** @return the point the current drag has reached (the last mouse point stays at its press), or null */
	public Point getMouseDragPoint() {
		return m_mouseDragPoint;
	}

	/** @param p the point a drag has reached, or null when it ended */
	public void setMouseDragPoint(Point p) {
		m_mouseDragPoint = p;
	}

	/** @return the last mouse point recorded */
	public Point getLastMousePoint() {
		return m_lastMousePoint;
	}

	/** @param p the last mouse point */
	public void setLastMousePoint(Point p) {
		m_lastMousePoint = p;
	}

	/** @return the rubber-band rectangle, or null */
	public ScreenRange getSelectionRange() {
		return m_selectionRange;
	}

	/** @param range the rubber-band rectangle, or null */
	public void setSelectionRange(ScreenRange range) {
		m_selectionRange = range;
	}

	/** @return the pencil line, or null */
	public ScreenRange getPencilLine() {
		return m_pencilLine;
	}

	/** @param line the pencil line, or null */
	public void setPencilLine(ScreenRange line) {
		m_pencilLine = line;
	}

	/** @return the corners of the cleave plane shown, or null */
	public Vector3f[] getCleaveSurface() {
		return m_cleaveSurface;
	}

	/** @param corners the corners of the cleave plane, or null */
	public void setCleaveSurface(Vector3f[] corners) {
		m_cleaveSurface = corners;
	}

	// ---- cell display

	/** @return true when the unit cell edges are drawn */
	public boolean isShowUnitCellBoundaries() {
		return m_showUnitCellBoundaries;
	}

	/** @param show true to draw the unit cell edges */
	public void setShowUnitCellBoundaries(boolean show) {
		m_showUnitCellBoundaries = show;
	}

	/** @return true when the lattice box edges are drawn */
	public boolean isShowLatticeBoundaries() {
		return m_showLatticeBoundaries;
	}

	/** @param show true to draw the lattice box edges */
	public void setShowLatticeBoundaries(boolean show) {
		m_showLatticeBoundaries = show;
	}

	/** @return true when the asymmetric cell is drawn */
	public boolean isShowAsymmetricCell() {
		return m_showAsymmetricCell;
	}

	/** @param show true to draw the asymmetric cell */
	public void setShowAsymmetricCell(boolean show) {
		m_showAsymmetricCell = show;
	}

	/** @return true when atoms outside the cell are drawn wrapped into it */
	public boolean isWrapCellContent() {
		return m_wrapCellContent;
	}

	/** @param wrap true to wrap atoms into the cell */
	public void setWrapCellContent(boolean wrap) {
		m_wrapCellContent = wrap;
	}

	/** @return true when periodic images are drawn */
	public boolean isDisplayPeriodicCell() {
		return m_displayPeriodicCell;
	}

	/** @param display true to draw periodic images */
	public void setDisplayPeriodicCell(boolean display) {
		m_displayPeriodicCell = display;
	}

	/** @return the number of cells drawn along a, b, c */
	public int[] getCellCount() {
		return m_cellCount.clone();
	}

	/** @param count the number of cells drawn along a, b, c */
	public void setCellCount(int[] count) {
		m_cellCount = count.clone();
	}

	// ---- display options

	/** @return true when ambient occlusion is used */
	public boolean isAmbientOcclusion() {
		return m_ambientOcclusion;
	}

	/** @param on true to use ambient occlusion */
	public void setAmbientOcclusion(boolean on) {
		m_ambientOcclusion = on;
	}

	/** @return true when the property ribbon is shown */
	public boolean getShowRibbon() {
		return m_showRibbon;
	}

	/** @param show true to show the property ribbon */
	public void setShowRibbon(boolean show) {
		m_showRibbon = show;
	}

	/** @return true when surfaces are drawn */
	public boolean getShowSurfaces() {
		return m_showSurfaces;
	}

	/** @param show true to draw surfaces */
	public void setShowSurfaces(boolean show) {
		m_showSurfaces = show;
	}

	/** @return true when the graph of a map window is shown */
	public boolean getGraphVisibility() {
		return m_graphVisibility;
	}

	/** @param visible true to show the graph */
	public void setGraphVisibility(boolean visible) {
		m_graphVisibility = visible;
	}

	/** @return true when the dipole is drawn */
	public boolean getShowDipole() {
		return m_chemicalSample != null ? m_chemicalSample.getShowDipole(m_windowRef) : m_showDipole;
	}

	/** @param show true to draw the dipole */
	public void setShowDipole(boolean show) {
		m_showDipole = show;
		if (m_chemicalSample != null) {
			m_chemicalSample.setShowDipole(m_windowRef, show);
		}
	}

	/** @return the background colour, RGBA 0..1 */
	public float[] getBackgroundColor() {
		return m_backgroundColor.clone();
	}

	/** @return the text colour, RGBA 0..1 */
	public float[] getTextColor() {
		return m_textColor.clone();
	}

	/**
	 * @param background background colour, RGB(A) 0..1
	 * @param text text colour, RGB(A) 0..1
	 */
	public void setSpecialColors(float[] background, float[] text) {
		if (background != null) {
			m_backgroundColor = rgba(background);
		}
		if (text != null) {
			m_textColor = rgba(text);
		}
	}

	private static float[] rgba(float[] c) {
		return new float[] { c[0], c[1], c[2], c.length > 3 ? c[3] : 1f };
	}

	// ---- builder choices

	/** @return the element the pencil draws, as the window's element box set it in the sample */
	public int getCurrentElement() {
		return m_chemicalSample.getCurrentElement(m_windowRef);
	}

	/** @return the symbol of the element the pencil draws, as the window's element box set it in the sample */
	public String getCurrentSymbol() {
		return m_chemicalSample.getCurrentSymbol(m_windowRef);
	}

	/** @return the charge of the atoms the pencil draws, as the window's ribbon set it in the sample */
	public int getCurrentCharge() {
		return m_chemicalSample.getCurrentCharge(m_windowRef);
	}

	/** @return the hybridization of the atoms the pencil draws, as the window's ribbon set it in the sample */
	public NameID getCurrentHybridization() {
		return m_chemicalSample.getCurrentHybridization(m_windowRef);
	}

	/** @return the window's MoleculeView row, made and connected when missing */
	public PartRef getOrMakeMoleculeViewPartRef() {
		return m_chemicalSample.getMoleculeViewTable().getOrMake(m_windowRef);
	}

	// ---- caches

	/** @param needed true when the renderer must rebuild its vertices */
	public void setVertexRegenerationNeeded(boolean needed) {
		m_vertexRegenerationNeeded = needed;
		if (needed) {
			m_cachedDisplayableAtoms = null;
		}
	}

	/** @return true when the renderer must rebuild its vertices */
	public boolean isVertexRegenerationNeeded() {
		return m_vertexRegenerationNeeded;
	}

	/** Drops the cached bond map and displayable atoms. */
	public void clearCaches() {
		m_cachedBondMap = null;
		m_cachedDisplayableAtoms = null;
		m_vertexRegenerationNeeded = true;
	}

	/** @return the bonds between atoms of the sample, cached until {@link #clearCaches()} */
	public BondMap getCachedBondMap() {
		if (m_cachedBondMap == null) {
			m_cachedBondMap = new BondMap(m_chemicalSample);
		}
		return m_cachedBondMap;
	}

	/** @return the atoms visible in this window, cached until the caches are cleared */
	public PartRef[] getCachedDisplayableAtoms() {
		if (m_cachedDisplayableAtoms == null) {
			Atoms atoms = m_chemicalSample.getAtomsTable();
			AtomView view = m_chemicalSample.getAtomViewTable();
			List<PartRef> list = new ArrayList<>();
			for (int i = 0; i < atoms.size(); i++) {
				PartRef a = atoms.getPartRef(i);
				if (view == null || view.isVisible(view.getEffectiveView(a, m_windowRef))) {
					list.add(a);
				}
			}
			m_cachedDisplayableAtoms = list.toArray(new PartRef[0]);
		}
		return m_cachedDisplayableAtoms;
	}
}
