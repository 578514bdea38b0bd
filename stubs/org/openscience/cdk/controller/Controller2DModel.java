/*
 * Stand-in for org.openscience.cdk.controller.Controller2DModel of CDK 1.x / JChemPaint 2 (not in
 * CDK 2, which the build uses: cdk-bundle 2.9). Editing settings of the project's stand-in 2D
 * editor.
 */
package org.openscience.cdk.controller;

/**
 * What a mouse action in the 2D editor does: the element of new atoms, the drawing mode, the length
 * of new bonds and whether implicit hydrogens follow every edit.
 */
public class Controller2DModel {

	/** Drawing modes. */
	public enum DrawMode {
		/** Click: add or re-element an atom; drag: draw a bond; click a bond: raise its order. */
		DRAW,
		/** Click an atom or a bond: delete it. */
		ERASE
	}

	private String m_drawElement = "C";
	private DrawMode m_drawMode = DrawMode.DRAW;
	private double m_bondPointerLength = 1.5;
	private boolean m_autoUpdateImplicitHydrogens = true;

	/** Returns the element symbol of new atoms. */
	public String getDrawElement() {
		return m_drawElement;
	}

	/** Sets the element symbol of new atoms. */
	public void setDrawElement(String symbol) {
		m_drawElement = symbol;
	}

	/** Returns the drawing mode. */
	public DrawMode getDrawMode() {
		return m_drawMode;
	}

	/** Sets the drawing mode. */
	public void setDrawMode(DrawMode mode) {
		m_drawMode = mode;
	}

	/** Returns the length of new bonds, in model units. */
	public double getBondPointerLength() {
		return m_bondPointerLength;
	}

	/** Sets the length of new bonds, in model units. */
	public void setBondPointerLength(double length) {
		m_bondPointerLength = length;
	}

	/** Returns true if implicit hydrogen counts are recomputed after every edit. */
	public boolean getAutoUpdateImplicitHydrogens() {
		return m_autoUpdateImplicitHydrogens;
	}

	/** Sets whether implicit hydrogen counts are recomputed after every edit. */
	public void setAutoUpdateImplicitHydrogens(boolean update) {
		m_autoUpdateImplicitHydrogens = update;
	}
}
