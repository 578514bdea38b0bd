package com.commonplatform.visualization;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import org.joml.AxisAngle4d;
import org.joml.Matrix4d;
import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

import com.welvitix.chemicalsample.BoundingBox;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;

/**
 * Receives the mouse events of a {@link GLDisplay}, split by button, and names the cursor shown
 * for each kind of event. The static helpers turn mouse motion into camera rotations and
 * translations in a window's {@link ViewSettings}: a rotation returned here is the rotation of the
 * camera about the rotation centre (world axes); turning the atoms about the opposite axis by the
 * same angle gives the same picture.
 */
public interface MouseEventHandler {

	/** Degrees the scene turns for a drag across the full trackball diameter. */
	double TRACKBALL_DEGREES_PER_DIAMETER = 180.0;

	/** @param parent the display @param e the event */
	void onMouseClicked(GLDisplay parent, MouseEvent e);

	/** @param parent the display @param e the event */
	void onMousePressed(GLDisplay parent, MouseEvent e);

	/** @param parent the display @param e the event */
	void onMouseReleased(GLDisplay parent, MouseEvent e);

	/** @param parent the display @param e the event */
	void onMouseRightClicked(GLDisplay parent, MouseEvent e);

	/** @param parent the display @param e the event */
	void onMouseRightPressed(GLDisplay parent, MouseEvent e);

	/** @param parent the display @param e the event */
	void onMouseRightReleased(GLDisplay parent, MouseEvent e);

	/** @param parent the display @param e the event */
	void onMouseMiddleClicked(GLDisplay parent, MouseEvent e);

	/** @param parent the display @param e the event */
	void onMouseMiddlePressed(GLDisplay parent, MouseEvent e);

	/** @param parent the display @param e the event */
	void onMouseMiddleReleased(GLDisplay parent, MouseEvent e);

	/** @param parent the display @param e the event */
	void onMouseEntered(GLDisplay parent, MouseEvent e);

	/** @param parent the display @param e the event */
	void onMouseExited(GLDisplay parent, MouseEvent e);

	/** @param parent the display @param e the event */
	void onMouseDragged(GLDisplay parent, MouseEvent e);

	/** @param parent the display @param e the event */
	void onMouseMoved(GLDisplay parent, MouseEvent e);

	/** @param parent the display @param e the event */
	void onMouseWheelMoved(GLDisplay parent, MouseWheelEvent e);

	/** @return the cursor after a click, or null to keep the current one */
	Cursor getClickedCursor();

	/** @return the cursor while a button is down, or null */
	Cursor getPressedCursor();

	/** @return the cursor after a release, or null */
	Cursor getReleasedCursor();

	/** @return the cursor when the mouse enters, or null */
	Cursor getEnteredCursor();

	/** @return the cursor when the mouse leaves, or null */
	Cursor getExitedCursor();

	/** @return the cursor while dragging, or null */
	Cursor getDraggedCursor();

	/** @return the cursor while moving, or null */
	Cursor getMovedCursor();

	/**
	 * @param e a mouse event
	 * @param viewSet the window
	 * @return true when the event lies inside the trackball circle of the window
	 */
	static boolean isInCircle(MouseEvent e, ViewSettings viewSet) {
		double[] c = viewSet.getTrackBallCenterWindow();
		return Math.hypot(e.getX() - c[0], e.getY() - c[1]) <= viewSet.getTrackBallRadius();
	}

	/**
	 * The trackball rotation for a drag from the previous point to the event point.
	 * @param e the event
	 * @param prevX previous x (AWT)
	 * @param prevY previous y (AWT)
	 * @param viewSet the window
	 * @param box the box being turned (its size does not change the rotation), may be null
	 * @return the camera rotation, axis in world coordinates, angle in radians
	 */
	static AxisAngle4d getRotation(MouseEvent e, int prevX, int prevY, ViewSettings viewSet, BoundingBox box) {
		double[] c = viewSet.getTrackBallCenterWindow();
		double r = Math.max(1.0, viewSet.getTrackBallRadius());
		// Drag vector in view coordinates (y up).
		double dx = (e.getX() - prevX) / r;
		double dy = -(e.getY() - prevY) / r;
		double len = Math.hypot(dx, dy);
		if (len == 0) {
			return new AxisAngle4d(0, 0, 0, 1);
		}
		// Point under the mouse on the trackball sphere; the scene turns about the axis normal to
		// the drag and to that point.
		double px = (e.getX() - c[0]) / r;
		double py = -(e.getY() - c[1]) / r;
		double d2 = px * px + py * py;
		double pz = d2 < 1.0 ? Math.sqrt(1.0 - d2) : 0.0;
		Vector3d p = new Vector3d(px, py, pz);
		if (p.lengthSquared() == 0) {
			p.set(0, 0, 1);
		}
		Vector3d axisView = p.normalize().cross(new Vector3d(dx, dy, 0), new Vector3d());
		if (axisView.lengthSquared() < 1e-12) {
			axisView.set(-dy, dx, 0);
		}
		double angle = Math.toRadians(TRACKBALL_DEGREES_PER_DIAMETER * len / 2.0);
		Vector3d axisWorld = viewToWorld(viewSet, axisView.normalize());
		return new AxisAngle4d(angle, -axisWorld.x, -axisWorld.y, -axisWorld.z);
	}

	/**
	 * The rotation about the line of sight for a drag outside the trackball circle.
	 * @param e the event
	 * @param prevX previous x (AWT)
	 * @param prevY previous y (AWT)
	 * @param viewSet the window
	 * @return the camera rotation, axis in world coordinates, angle in radians
	 */
	static AxisAngle4d getRotationAroundView(MouseEvent e, int prevX, int prevY, ViewSettings viewSet) {
		double[] c = viewSet.getTrackBallCenterWindow();
		double a0 = Math.atan2(-(prevY - c[1]), prevX - c[0]);
		double a1 = Math.atan2(-(e.getY() - c[1]), e.getX() - c[0]);
		double angle = a1 - a0;
		if (angle > Math.PI) {
			angle -= 2 * Math.PI;
		} else if (angle < -Math.PI) {
			angle += 2 * Math.PI;
		}
		Vector3d axisWorld = viewToWorld(viewSet, new Vector3d(0, 0, 1));
		return new AxisAngle4d(angle, -axisWorld.x, -axisWorld.y, -axisWorld.z);
	}

	/**
	 * Turns the camera (position, view centre and up vector) about the rotation centre. The caller
	 * updates the view matrix.
	 * @param viewSet the window
	 * @param rotation the camera rotation, axis in world coordinates
	 */
	static void applyRotation(ViewSettings viewSet, AxisAngle4d rotation) {
		if (rotation == null || rotation.angle == 0
				|| rotation.x * rotation.x + rotation.y * rotation.y + rotation.z * rotation.z == 0) {
			return;
		}
		Quaterniond q = new Quaterniond(new AxisAngle4d(rotation).normalize());
		Vector3dc origin = new Vector3d(viewSet.getRotationCenter());
		viewSet.setCameraPosition(rotatePointAroundOrigin(q, viewSet.getCameraPosition(), origin));
		Vector3d center = rotatePointAroundOrigin(q, viewSet.getViewCenter(), origin);
		viewSet.getViewCenter().set(center);
		viewSet.setCameraUp(new Vector3d(viewSet.getCameraUp()).rotate(q));
	}

	/**
	 * Trackball rotation of the view for a drag inside the circle.
	 * @param e the event
	 * @param prevX previous x
	 * @param prevY previous y
	 * @param viewSet the window
	 */
	static void mouseDraggedInCircle(MouseEvent e, int prevX, int prevY, ViewSettings viewSet) {
		applyRotation(viewSet, getRotation(e, prevX, prevY, viewSet, null));
	}

	/**
	 * Rotation of the view about the line of sight for a drag outside the circle.
	 * @param e the event
	 * @param prevX previous x
	 * @param prevY previous y
	 * @param viewSet the window
	 */
	static void mouseDraggedOutOfCircle(MouseEvent e, int prevX, int prevY, ViewSettings viewSet) {
		applyRotation(viewSet, getRotationAroundView(e, prevX, prevY, viewSet));
	}

	/**
	 * The camera displacement that makes the scene follow the mouse from the previous point to the
	 * event point, measured at the depth of the box centre (or of the rotation centre).
	 * @param e the event
	 * @param prevX previous x (AWT)
	 * @param prevY previous y (AWT)
	 * @param viewSet the window
	 * @param box the box being moved, may be null
	 * @return the camera displacement in world coordinates
	 */
	static Vector3dc getTranslateVector(MouseEvent e, int prevX, int prevY, ViewSettings viewSet, BoundingBox box) {
		double[] anchor;
		if (box != null) {
			anchor = box.getCenter();
		} else {
			Vector3d rc = viewSet.getRotationCenter();
			anchor = new double[] { rc.x, rc.y, rc.z };
		}
		double depth = viewSet.project(anchor, ViewSettings.ScreenYStyle.AWT)[2];
		double[] w0 = viewSet.unproject(new double[] { prevX, prevY, depth }, ViewSettings.ScreenYStyle.AWT);
		double[] w1 = viewSet.unproject(new double[] { e.getX(), e.getY(), depth }, ViewSettings.ScreenYStyle.AWT);
		return new Vector3d(w0[0] - w1[0], w0[1] - w1[1], w0[2] - w1[2]);
	}

	/**
	 * Moves the camera, view centre and rotation centre by a vector and updates the view.
	 * @param cs the sample (its display caches are kept)
	 * @param vector the displacement
	 * @param viewSet the window
	 */
	static void translate(ChemicalSample cs, Vector3dc vector, ViewSettings viewSet) {
		viewSet.setCameraPosition(new Vector3d(viewSet.getCameraPosition()).add(vector));
		viewSet.getViewCenter().add(vector);
		viewSet.getRotationCenter().add(vector);
		viewSet.updateViewMatrix();
	}

	/**
	 * @param q a rotation
	 * @param point a point (not changed)
	 * @param origin the centre of rotation
	 * @return the point turned about the origin
	 */
	static Vector3d rotatePointAroundOrigin(Quaterniondc q, Vector3dc point, Vector3dc origin) {
		return new Vector3d(point).sub(origin).rotate(q).add(origin);
	}

	/**
	 * @param viewSet a window
	 * @param v a direction in view coordinates
	 * @return the direction in world coordinates
	 */
	private static Vector3d viewToWorld(ViewSettings viewSet, Vector3d v) {
		Matrix4d inv = new Matrix4d(viewSet.getViewMatrix()).invert();
		return inv.transformDirection(new Vector3d(v)).normalize();
	}
}
