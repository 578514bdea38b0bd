/*
 * Stand-in for org.openscience.cdk.renderer.Renderer2DModel of CDK 1.x / JChemPaint 2 (not in CDK
 * 2, which the build uses: cdk-bundle 2.9). Drawing settings of the project's stand-in 2D editor
 * (JChemPaintEditorPanel).
 */
package org.openscience.cdk.renderer;

import java.awt.Color;
import java.util.HashMap;

import javax.vecmath.Point2d;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * Colours, the selected part and per-atom drawing coordinates (which override the atoms' own 2D
 * points) of the 2D editor, and the view transform from model to screen.
 */
public class Renderer2DModel {
	private Color m_foreColor = Color.BLACK;
	private Color m_backColor = Color.WHITE;
	private IAtomContainer m_selectedPart = null;
	private final HashMap<IAtom, Point2d> m_renderingCoordinates = new HashMap<IAtom, Point2d>();
	private double m_scale = 30;
	private double m_offsetX = 0;
	private double m_offsetY = 0;

	/** Returns the colour of bonds and labels. */
	public Color getForeColor() {
		return m_foreColor;
	}

	/** Sets the colour of bonds and labels. */
	public void setForeColor(Color color) {
		m_foreColor = color;
	}

	/** Returns the background colour. */
	public Color getBackColor() {
		return m_backColor;
	}

	/** Sets the background colour. */
	public void setBackColor(Color color) {
		m_backColor = color;
	}

	/** Returns the selected atoms and bonds (drawn highlighted), or null. */
	public IAtomContainer getSelectedPart() {
		return m_selectedPart;
	}

	/** Sets the selected atoms and bonds. */
	public void setSelectedPart(IAtomContainer part) {
		m_selectedPart = part;
	}

	/** Returns the map of drawing coordinates by atom. */
	public HashMap<IAtom, Point2d> getRenderingCoordinates() {
		return m_renderingCoordinates;
	}

	/** Returns the drawing coordinates of an atom: its entry in the map, else its 2D point. */
	public Point2d getRenderingCoordinate(IAtom atom) {
		Point2d p = m_renderingCoordinates.get(atom);
		return p != null ? p : atom.getPoint2d();
	}

	/** Sets the drawing coordinates of an atom. */
	public void setRenderingCoordinate(IAtom atom, Point2d point) {
		m_renderingCoordinates.put(atom, point);
	}

	/** Returns the pixels per model unit. */
	public double getScale() {
		return m_scale;
	}

	/** Sets the view transform: pixels per unit and the screen position of the model origin. */
	public void setView(double scale, double offsetX, double offsetY) {
		m_scale = scale;
		m_offsetX = offsetX;
		m_offsetY = offsetY;
	}

	/** Converts a model point to screen coordinates (model y points up). */
	public double[] toScreen(Point2d p) {
		return new double[] { m_offsetX + p.x * m_scale, m_offsetY - p.y * m_scale };
	}

	/** Converts screen coordinates to a model point. */
	public Point2d toModel(double sx, double sy) {
		return new Point2d((sx - m_offsetX) / m_scale, (m_offsetY - sy) / m_scale);
	}
}
